/*
 * Redraws the owning MafbGifView through MafbGifView.showFrame for every message it gets, whatever
 * its what code, on the thread whose looper it was built on.
 */
package com.velvirel.exts;

import android.os.Handler;
import android.os.Message;

final class GifHandler extends Handler {

	final MafbGifView owner;

	GifHandler(MafbGifView view) {
		owner = view;
	}

	@Override
	public final void handleMessage(Message msg) {
		MafbGifView.showFrame(owner);
	}
}
