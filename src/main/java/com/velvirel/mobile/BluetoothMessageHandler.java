/*
 * Turns messages about a Bluetooth connection into page callbacks. A state change is re-sent to
 * activity.handler as what 1104 with arg1 3, and a device name is saved on the activity. Received
 * bytes go to application.onBluetoothReceive both as text and as a hex array.
 */
package com.velvirel.mobile;

import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

final class BluetoothMessageHandler extends Handler {
	final BaseActivity activity;
	
	BluetoothMessageHandler(BaseActivity activity){
		this.activity = activity;
	}
	
	public final void handleMessage(Message msg) {			
        switch (msg.what) {
        case 1:
        	// forward the connection state to the page
        	Message callMsg = Message.obtain();
        	callMsg.what = 1104;
        	callMsg.arg1 = 3;
        	// The state arrives in this message's arg1 and is carried onward in arg2.
        	callMsg.arg2 = msg.arg1;
        	activity.handler.sendMessage(callMsg);
            break;
        case 4:
            // save the device name
            activity.bluetoothDeviceName = msg.getData().getString("device_name");            
            break;
        case 2:
    		byte[] readBuf = (byte[])msg.obj;
            // Only the first arg1 bytes of the buffer hold data, and they are decoded with the
            // platform default charset.
            String readMessage = new String(readBuf, 0, msg.arg1);
            String dataStream = "[";
            for(int i = 0; i < msg.arg1; i++){
            	if(i > 0){
            		dataStream += ",";
            	}
            	// The & 0xff mask keeps the byte unsigned, so -1 prints as 0xff rather than
            	// 0xffffffff. There is no zero padding, so the bytes {0x41, 0x05} give [0x41,0x5].
            	dataStream += "0x" + Integer.toHexString(readBuf[i] & 0xff);
            }
            dataStream += "]";
            activity.runJavascript("javascript:application.onBluetoothReceive(" + JSONObject.quote(readMessage) + "," + dataStream + ");");
            break;
        }
	}
}
