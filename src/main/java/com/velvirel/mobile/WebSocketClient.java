/*
 * Maps WebSocket events onto UI messages for the activity, all with code 1090 and first argument
 * 2. The second argument is 0 for open, 1 for close, 2 for an error with its message, and 3 for
 * each text message received. Draft_6455 selects the RFC 6455 protocol.
 */
package com.velvirel.mobile;

import java.net.URI;

import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

final class WebSocketClient extends org.java_websocket.client.WebSocketClient {

	final BaseActivity activity;
	
	public WebSocketClient(BaseActivity activity, URI serverUri) {
		super(serverUri, new Draft_6455());
		this.activity = activity;
	}

	@Override
	public final void onOpen(ServerHandshake handshake) {
		activity.sendUiMessage(1090, 2, 0, "");
	}

	@Override
	public final void onError(Exception ex) {
		ex.printStackTrace();
		activity.sendUiMessage(1090, 2, 2, ex.getLocalizedMessage());
	}

	@Override
	public final void onMessage(String message) {
		activity.sendUiMessage(1090, 2, 3, message);
	}

	@Override
	public final void onClose(int code, String reason, boolean remote) {
		activity.sendUiMessage(1090, 2, 1, "");
	}
}
