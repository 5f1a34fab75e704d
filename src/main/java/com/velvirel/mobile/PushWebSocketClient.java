/*
 * Keeps the service's WebSocket connection using the RFC 6455 draft. Opening and closing are
 * reported back as the connected and closed state broadcasts, each text message is shown as a
 * notification, and errors are only printed.
 */
package com.velvirel.mobile;

import java.net.URI;

import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

final class PushWebSocketClient extends org.java_websocket.client.WebSocketClient {

	final MafbGuardService service;

	PushWebSocketClient(MafbGuardService service, URI serverUri) {
		super(serverUri, new Draft_6455());
		this.service = service;
	}

	@Override
	public final void onOpen(ServerHandshake handshake) {
		service.sendStateBroadcast("com.velvirel.push.connected");
	}

	@Override
	public final void onError(Exception ex) {
		ex.printStackTrace();
	}

	@Override
	public final void onMessage(String message) {
		service.showNotification(message);
	}

	@Override
	public final void onClose(int code, String reason, boolean remote) {
		service.sendStateBroadcast("com.velvirel.push.closed");
	}
}
