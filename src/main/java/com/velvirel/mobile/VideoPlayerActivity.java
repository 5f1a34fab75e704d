/*
 * Plays the URL from the "url" extra fullscreen in landscape, with a MediaController, starting as
 * soon as the activity is created. A ProgressCheckRunnable, given this activity, is posted 250 ms
 * after creation on the activity's Handler and removed again on destroy or on a playback error.
 * The back key finishes with RESULT_CANCELED.
 */
package com.velvirel.mobile;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoPlayerActivity extends Activity implements MediaPlayer.OnErrorListener {

	VideoView videoView;
	/**
	 * Created during field initialization, so it is bound to the thread that builds the activity,
	 * and progressChecker runs there.
	 */
	Handler handler = new Handler();
	Runnable progressChecker = null;
	FrameLayout bufferFrame = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		setContentView(R.layout.activity_videoplayer);
		videoView = (VideoView) findViewById(R.id.video_surface_view);
		bufferFrame = (FrameLayout)findViewById(R.id.videoplayerBufferFrame);
		String url = getIntent().getExtras().getString("url");
		videoView.setVideoURI(Uri.parse(url));
		videoView.setOnErrorListener(this);
		
		MediaController mc = new MediaController(this);
		videoView.setMediaController(mc);
		videoView.start();
		
		progressChecker = new ProgressCheckRunnable(this);
		handler.postDelayed(progressChecker, 250);
	}

	@Override
	protected void onDestroy() {
		// Removing the pending post here keeps the checker from running after the activity is
		// gone.
		handler.removeCallbacks(progressChecker);
		super.onDestroy();
	}
	
    /**
     * Handles media playback errors by stopping the progress checks.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        handler.removeCallbacks(progressChecker);
        // Returning false leaves the error to VideoView's default handling after the checks are
        // stopped.
        return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key, so none gets default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { setResult(RESULT_CANCELED, new Intent()); finish(); }
		return true;
	}
}
