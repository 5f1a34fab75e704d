package com.velvirel.exts.barcode;

import android.os.Handler;
import android.os.Message;

import com.google.zxing.Result;
import com.velvirel.mobile.R;

/**
 * The scanner's main-thread handler: keeps focusing, asks for the next frame after a frame
 * without a code (R.id.decode) and hands a decoded result on (R.id.return_scan_result).
 */
final class CaptureHandler extends Handler {

	final CaptureActivity owner;

	CaptureHandler(CaptureActivity owner) {
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == R.id.auto_focus) {
			owner.cameraManager.requestAutoFocus(this);
		} else if (msg.what == R.id.decode) {
			owner.cameraManager.requestPreviewFrame(owner.decodeHandler);
		} else if (msg.what == R.id.return_scan_result) {
			owner.handleDecode((Result) msg.obj);
		}
	}
}
