package com.velvirel.exts.barcode.a;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Receives the camera's auto-focus result and passes it on to the registered
 * handler after a short delay. The handler is used only once.
 * 
 */
final class AutoFocusCallbackHandler implements Camera.AutoFocusCallback {

	private static final String TAG = AutoFocusCallbackHandler.class
			.getSimpleName();

	private int messageId;
	private Handler handler;


	/**
	 * Registers the handler and message id for the next auto-focus result; passing null, as
	 * stopPreview does, makes a late result only log.
	 */
	final void setHandler(Handler handler, int messageId) {
		this.handler = handler;
		this.messageId = messageId;
	}


	@Override
	public final void onAutoFocus(boolean success, Camera camera) {
		if (handler != null) {
			Message message = handler.obtainMessage(messageId, Boolean.valueOf(success));
			// Delay 1.5 seconds before submitting a new message to the handler,
			// so that focusing does not take too much CPU time.
			handler.sendMessageDelayed(message, 1500);
			// Clearing the handler makes each registration deliver at most one message, so callers
			// must re-register for every focus cycle.
			handler = null;
		} else {
			Log.d(TAG, "Got auto-focus callback, but no handler for it");
		}
	}

}
