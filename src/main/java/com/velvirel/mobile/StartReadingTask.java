/*
 * Wraps connection.startReading in a Runnable, so reading starts on whatever thread or handler
 * runs it.
 */
package com.velvirel.mobile;

import com.velvirel.exts.SerialPortConnection;

final class StartReadingTask implements Runnable {
	final BaseActivity activity;
	private final SerialPortConnection connection;
	
	StartReadingTask(BaseActivity activity, SerialPortConnection connection){
		this.activity = activity;
		this.connection = connection;
	}
	
	@Override
	public final void run() {
		connection.startReading();
	}		
}
