/*
 * Locks the scanner upright, builds the camera manager and waits for the preview surface before
 * opening the camera. The camera is opened in initCamera, reached from SurfaceCallback when the
 * surface first appears or from onResume when it already exists. initCamera starts a fresh decode
 * thread, starts the preview and asks for a single frame plus autofocus; later frames are
 * requested only after a frame yields no code. onPause ends the decode thread and releases the
 * camera, so each resume rebuilds both.
 */
package com.velvirel.exts.barcode;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.HandlerThread;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.Result;
import com.velvirel.exts.barcode.a.CameraManager;
import com.velvirel.exts.barcode.b.ResultHandlerFactory;
import com.velvirel.mobile.R;

/**
 * The camera barcode scanner. Frames are decoded one at a time on a background thread until one
 * holds a code, whose text goes back in the extra "BarCode" with the result code
 * R.id.return_scan_result; back finishes with RESULT_CANCELED.
 */
public final class CaptureActivity extends Activity {

	CameraManager cameraManager;
	final CaptureHandler handler = new CaptureHandler(this);
	DecodeHandler decodeHandler;
	/**
	 * Set and cleared by SurfaceCallback; onResume relies on it because surfaceCreated does not
	 * fire again for a surface that survived the pause.
	 */
	boolean hasSurface;
	private HandlerThread decodeThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Upright lock matches DecodeHandler, which rotates each landscape frame before decoding.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_capture);
		cameraManager = new CameraManager(this, false);
		SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		// Push buffers are required for camera preview surfaces on older Android versions.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		holder.addCallback(new SurfaceCallback(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On first resume the surface does not exist yet, so opening waits for surfaceCreated.
		if (hasSurface) {
			initCamera(((SurfaceView) findViewById(R.id.preview_view)).getHolder());
		}
	}

	@Override
	protected void onPause() {
		// The decode thread is stopped before the camera is closed.
		if (decodeThread != null) {
			decodeThread.quit();
			decodeThread = null;
		}
		cameraManager.stopPreview();
		cameraManager.closeDriver();
		super.onPause();
	}

	final void initCamera(SurfaceHolder holder) {
		try {
			cameraManager.openDriver(holder);
		} catch (Exception e) {
			// no camera to scan with
			finish();
			return;
		}
		// A new thread each time, since onPause quits the previous one.
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new DecodeHandler(this, decodeThread.getLooper());
		cameraManager.startPreview();
		// Asks for one preview frame only; CaptureHandler asks for the next after a frame with no
		// code.
		cameraManager.requestPreviewFrame(decodeHandler);
		cameraManager.requestAutoFocus(handler);
	}

	final void handleDecode(Result rawResult) {
		Intent intent = new Intent();
		// The returned text is the result handler's display form of the code, not necessarily the
		// raw text.
		intent.putExtra("BarCode", ResultHandlerFactory.createResultHandler(this, rawResult)
				.getDisplayContents().toString());
		// The callers' onActivityResult must test for this id as the result code, not RESULT_OK.
		setResult(R.id.return_scan_result, intent);
		finish();
	}
}
