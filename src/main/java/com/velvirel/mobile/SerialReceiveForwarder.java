/*
 * Receives serial port data and re-posts each callback to the activity's UI thread as a
 * SerialReceiveRunnable, which then calls the page.
 */
package com.velvirel.mobile;

import com.velvirel.exts.DataListener;

final class SerialReceiveForwarder implements DataListener {
	final BaseActivity activity;
	
	SerialReceiveForwarder(BaseActivity bridge){
		this.activity = bridge;
	}
	
	@Override
	public final void onData(String portName, String text,String arrayStr) {
		activity.runOnUiThread( new SerialReceiveRunnable(this, portName, text, arrayStr) );		
	}
	
}
