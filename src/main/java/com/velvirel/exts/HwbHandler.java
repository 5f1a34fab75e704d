/*
 * Redraws its MafbHwbView on each message by invalidating it; the message's contents are ignored.
 */
package com.velvirel.exts;

import android.os.Handler;
import android.os.Message;

final class HwbHandler extends Handler {
	final MafbHwbView view;
	
	HwbHandler(MafbHwbView view){
		this.view = view;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		view.invalidate();
	}
}
