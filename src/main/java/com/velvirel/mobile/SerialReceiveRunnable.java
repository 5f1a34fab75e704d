/*
 * Delivers one serial port reading to application.serialPortReceive on the UI thread, reaching the
 * activity through the forwarder that created it.
 */
package com.velvirel.mobile;

import org.json.JSONObject;

final class SerialReceiveRunnable implements Runnable {
	final SerialReceiveForwarder forwarder;
	
	private final String port;
	private final String text;
	private final String data;
	
	SerialReceiveRunnable(SerialReceiveForwarder forwarder, String port, String text, String data){
		this.forwarder = forwarder;
		this.port = port;
		this.text = text;
		this.data = data;
	}
	
	@Override
	public final void run() {
		// The port name is wrapped in quotes as given, and text is escaped with JSONObject.quote.
		// The data is placed inside brackets unchanged, so a data string of 0x41,0x42 becomes the
		// array [0x41,0x42].
		forwarder.activity.runJavascript("javascript:application.serialPortReceive(\"" + port + "\"," + JSONObject.quote(text) + ",[" + data + "]);");
	}
	
}
