/*
 * Every 250 ms, shows the video's buffering frame while playback is stopped and hides it while the
 * video plays, then reposts itself on the activity's handler.
 */
package com.velvirel.mobile;

import android.view.View;

final class ProgressCheckRunnable implements Runnable {
	final VideoPlayerActivity activity;
	
	ProgressCheckRunnable(VideoPlayerActivity activity){
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		activity.bufferFrame.setVisibility(activity.videoView.isPlaying() ? View.GONE : View.VISIBLE);
		activity.handler.postDelayed(this, 250);
	}
}
