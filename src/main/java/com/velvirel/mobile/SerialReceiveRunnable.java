package com.velvirel.mobile;

import org.json.JSONObject;

final class SerialReceiveRunnable implements Runnable {
	final SerialReceiveForwarder bridge;
	
	private final String port;
	private final String name;
	private final String data;
	
	SerialReceiveRunnable(SerialReceiveForwarder forwarder, String port, String name, String data){
		this.bridge = forwarder;
		this.port = port;
		this.name = name;
		this.data = data;
	}
	
	@Override
	public final void run() {
		bridge.activity.runJavascript("javascript:application.serialPortReceive(\"" + port + "\"," + JSONObject.quote(name) + ",[" + data + "]);");
	}
	
}
