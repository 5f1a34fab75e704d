/*
 * Turns push-connection broadcasts into UI messages on the activity. The connected action sends
 * message 1090 with arguments 2 and 0, and the closed action sends the same with 1. Other actions
 * are ignored.
 */
package com.velvirel.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PushStateReceiver extends BroadcastReceiver {
	final BaseActivity activity;
	PushStateReceiver(BaseActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("com.velvirel.push.connected")) {
			activity.sendUiMessage(1090, 2, 0, "");
		} else if ((action.equals("com.velvirel.push.closed"))) {
			activity.sendUiMessage(1090, 2, 1, "");
		}
	}
}
