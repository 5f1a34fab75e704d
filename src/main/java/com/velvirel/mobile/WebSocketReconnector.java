/*
 * Checks the push WebSocket and reconnects it when it is closed, then schedules
 * activity.reconnectRunnable again after 7000 ms.
 */
package com.velvirel.mobile;

import java.net.URI;

final class WebSocketReconnector implements Runnable {	
	final BaseActivity activity;
	private URI uri = null;
	
	WebSocketReconnector(BaseActivity activity){
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		if(activity.webSocketClient != null && activity.webSocketClient.isClosed()){
			try {
				// The client is cleared first, so if the URI is invalid or the constructor throws
				// it stays null, and the check below stops rescheduling.
				activity.webSocketClient = null;
	    		activity.webSocketClient = new WebSocketClient(activity, new URI(activity.webSocketUrl));
	    		activity.webSocketClient.connect();
			} 
			catch (Exception e) {
				e.printStackTrace();
			} 
		}
		// Rescheduling continues only while a client exists; setting webSocketClient to null ends
		// the chain.
		if(activity.webSocketClient != null){
			activity.handler.postDelayed(activity.reconnectRunnable, 7000);
		}
	}	
}
