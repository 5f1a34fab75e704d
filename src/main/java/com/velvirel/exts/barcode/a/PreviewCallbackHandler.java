package com.velvirel.exts.barcode.a;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;

/**
 * Receives a camera preview frame and passes it, together with the camera
 * resolution, to the registered handler. The handler is used only once.
 * 
 */
final class PreviewCallbackHandler implements Camera.PreviewCallback {

	private static final String TAG = PreviewCallbackHandler.class
			.getSimpleName();

	private final ConfigManager configManager;
	private Handler handler;
	private int messageId;

	PreviewCallbackHandler(ConfigManager configManager) {
		this.configManager = configManager;
	}

	/**
	 * Set for each frame request; passing null makes a late frame only log.
	 */
	final void setHandler(Handler handler, int messageId) {
		this.handler = handler;
		this.messageId = messageId;
	}

	@Override
	public final void onPreviewFrame(byte[] data, Camera camera) {
		// The resolution is sent in arg1 and arg2 so the receiver can interpret the raw frame
		// bytes carried in obj.
		Point cameraResolution = configManager.getCameraResolution();
		Handler handler = this.handler;
		if (handler != null) {
			handler.obtainMessage(messageId, cameraResolution.x,
					cameraResolution.y, data).sendToTarget();
			// One message per registration; a later frame needs a new setHandler call.
			this.handler = null;
		} else {
			Log.d(TAG, "Got preview callback, but no handler for it");
		}
	}

}
