package com.velvirel.mobile;

import com.velvirel.exts.SerialPortConnection;

final class CloseTask implements Runnable {
	final BaseActivity activity;
	private final SerialPortConnection task;
	
	CloseTask(BaseActivity activity, SerialPortConnection connection){
		this.activity = activity;
		this.task = connection;
	}
	
	@Override
	public final void run() {
		task.startReading();
	}		
}
