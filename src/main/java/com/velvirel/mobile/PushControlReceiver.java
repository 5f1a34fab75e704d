/*
 * Turns push control broadcasts into actions on MafbGuardService. A start broadcast passes its url
 * extra to startPush, a stop broadcast calls stopPush, and a state broadcast reconnects a client
 * that has closed.
 */
package com.velvirel.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.net.URI;
import java.net.URISyntaxException;

final class PushControlReceiver extends BroadcastReceiver {
	final MafbGuardService service;
	PushControlReceiver(MafbGuardService service) {
		this.service = service;
	}
	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("com.velvirel.push.start")) {
			service.startPush(intent.getStringExtra("url"));
		} else if (action.equals("com.velvirel.push.stop")) {
			service.stopPush();
		} else if (action.equals("com.velvirel.push.state")) {
			// serverUrl already holds the ws:// address, so startPush is not called again
			if (service.pushClient != null && service.pushClient.isClosed()) {
				try {
					// A fresh client is built from the stored serverUrl instead of reconnecting
					// the closed one.
					service.pushClient = new PushWebSocketClient(service, new URI(service.serverUrl));
					service.pushClient.connect();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
