/*
 * Forwards a scanner broadcast to the page: the Scan_context and Scan_type extras become the data
 * and type fields of the object passed to application.onDeviceScanCallback.
 */
package com.velvirel.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

final class ScanResultReceiver extends BroadcastReceiver {
	final BaseActivity activity;
	
	ScanResultReceiver(BaseActivity activity){
		this.activity = activity;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		
		JSONObject json = new JSONObject();
		try {
			// In org.json, put with a null value removes the key, so a missing extra simply leaves
			// that field out.
			json.put("data", intent.getStringExtra("Scan_context"));
			json.put("type", intent.getStringExtra("Scan_type"));
			activity.runJavascript("javascript:application.onDeviceScanCallback(" + json.toString() + ");");			
		} 
		catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
