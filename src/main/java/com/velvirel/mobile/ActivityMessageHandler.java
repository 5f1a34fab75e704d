/*
 * Turns numbered Message requests into work on the owning BaseActivity, on the thread of this
 * handler's Looper. The message's what picks the feature, and arg1, arg2 and obj carry the
 * sub-command and its payload. Some features instead read values the sender left on the activity
 * beforehand, such as filePickerArgs or extraData. Each case calls a BaseActivity helper, starts
 * an activity with a fixed request code, or calls back into page JavaScript through runJavascript.
 * A code with no case does nothing, but the message still reaches super.handleMessage at the end.
 */
package com.velvirel.mobile;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.velvirel.exts.barcode.CaptureActivity;

import java.util.Collections;

import org.json.JSONObject;

final class ActivityMessageHandler extends Handler {
	/**
	 * Activity whose views, fields and static helpers every case works on; set once in the
	 * constructor.
	 */
	final BaseActivity activity;
	
	ActivityMessageHandler(BaseActivity activity){
		this.activity = activity;
	}
	
	/**
	 * Dispatches on msg.what. The obj field is cast to String or JSONObject depending on the case,
	 * so a sender must put in the type that case expects.
	 */
	public final void handleMessage(Message msg){
		switch (msg.what) {
		case -1:
			// The welcome frame is hidden first, and then the download path is set, both on the
			// same -1 signal.
			activity.findViewById(R.id.welcomeFrame).setVisibility(View.GONE);
			BaseActivity.setDownloadPath(activity);
			break;
		case -3:
			BaseActivity.goHome(activity);
			break;
		case -2:
			BaseActivity.exitApp(activity);
			break;
			
		// select a file
		case 100:
			BaseActivity.selectFile(activity);
			break;
		case 101:
			BaseActivity.showPhotoPopup(activity);
			break;
		case 102:
			BaseActivity.showLoading(activity);
			break;
		case 103:
			// close loading dialog
			if(activity.loadingFrame != null){
				activity.loadingFrame.setVisibility(View.GONE);
			}
			break;
		case 104: // take photo
			// The name and quality are stored on the activity first, so they are already set when
			// takePhoto is called.
			activity.pendingPhotoName = (String)msg.obj;
			activity.photoQuality = msg.arg1;
			BaseActivity.takePhoto(activity);
			break;
		case 106: // date/time picker
			// filePickerArgs holds text the sender set earlier; arg1 and obj are passed through
			// unchanged.
			BaseActivity.showDateTimePicker(activity, activity.filePickerArgs, msg.arg1, (String)msg.obj);
			break;
		case 1051:
			// The transfer codes take their argument from activity.extraData, not from the
			// message.
			BaseActivity.uploadFile(activity, activity.extraData);
			break;
		case 1052:
			BaseActivity.downloadFile(activity, activity.extraData);
			break;
		case 1053:
			BaseActivity.callAjax(activity, (String)msg.obj);
			break;
		case 1100:
			// arg1 1 speaks the text in obj and arg1 0 starts recognition; any other value does
			// nothing.
			if(msg.arg1 == 1){
				BaseActivity.speak(activity, (String)msg.obj);
			}
			else if(msg.arg1 == 0){
				BaseActivity.startSpeechRecognition(activity);			
			}
			break;
			
		// arg1: 0 start location, 1 stop location
		case 1080:
			if(msg.arg1 == 0){
				BaseActivity.startLocation(activity, (String)msg.obj);
			}
			else if(msg.arg1 == 1){
				BaseActivity.stopLocation(activity);
			}
			break;

		// push connection
		/**
		 * arg1 = {0 start; 1 stop; 2 callback; 3 send message}
		 * obj = url
		 */
        case 1090: 
        	if(msg.arg1 == 0){
        		// With arg2 1 the start request goes out as a broadcast carrying the url. This
        		// break leaves the whole outer switch, so connectWebSocket below is skipped.
        		if(msg.arg2 == 1){
        			// broadcast to service
    				Intent serviceIntent = new Intent("com.velvirel.push.start", null);
    				serviceIntent.putExtra("url", (String)msg.obj);
    				activity.sendBroadcast(serviceIntent);
    				break;
        		}
    			BaseActivity.connectWebSocket(activity, (String) msg.obj);
        	}
        	else if(msg.arg1 == 1){
        		// Stopping splits the same way: arg2 1 broadcasts a stop action, and otherwise the
        		// activity cancels its own pending connect.
        		if(msg.arg2 == 1){
        			// broadcast to service
    				Intent serviceIntent = new Intent("com.velvirel.push.stop", null);
    				activity.sendBroadcast(serviceIntent);
    				break;
        		}
        		activity.cancelPendingConnect();
        	}
        	else if(msg.arg1 == 2){
        		
				// arg2 picks which page callback fires; the breaks inside only leave this inner
				// switch.
				switch(msg.arg2){
				case 0: // on connected                	  	
					activity.runJavascript("javascript:application.$push_onConnect();");
					break;
				case 1: // on closed
					activity.runJavascript("javascript:application.$push_onClose();");
					break;
				case 2: // on error
					String text = (String)msg.obj;
					// The error text is placed inside double quotes as given.
					activity.runJavascript("javascript:application.$push_onError(\"" + text + "\");");
					break;
				case 3: // on message
					JSONObject jsonData = null;
					String data = (String)msg.obj;
					try{            					
	    				  // Text that looks like a JSON object is parsed as it is, and anything
	    				  // else is wrapped. For example, hello becomes {"message":"hello"}, while
	    				  // {bad} fails to parse and the catch wraps it into {"message":"{bad}"}.
	    				  if(data.startsWith("{") && data.endsWith("}")){
	    					  jsonData = new JSONObject(data);
	  	    			}
	    				  else{
	    					  jsonData = new JSONObject();
	    					  jsonData.put("message", data);    					  
	    				  }
    				}catch(Exception err){
    					jsonData = new JSONObject(Collections.singletonMap("message", data));
    				}
					activity.runJavascript("javascript:application.$push_onMessage(" + jsonData.toString() + ");");
					break;
				}
        	}
        	else if(msg.arg1 == 3){
        		// arg1 3 sends obj over the activity's socket; any other arg1 value does nothing.
        		activity.sendSocketMessage((String)msg.obj);
        	}
			break;
		case 1091:
			BaseActivity.showNotification(activity, (String)msg.obj);
			break;
        
        case 1101:
        	// arg1 1 opens obj as a URL; any other value treats it as a file.
        	if(msg.arg1 == 1){
        		BaseActivity.openUrl(activity, (String)msg.obj);
            }
            else{
            	BaseActivity.openFile(activity, (String)msg.obj);
            }
            break;
        case 1102:
        	// arg1: 0 = create the tab bar, else show (1) or hide it
        	if(msg.arg1 == 0){
        		BaseActivity.createTabBar(activity, (String)msg.obj);
        	}
        	else{
        		BaseActivity.setTabBarVisible(activity, msg.arg1 == 1, (String)msg.obj);
        	}
        	break;
        case 1103:
        	BaseActivity.showContextMenu(activity, (String)msg.obj);
        	break;
        case 1104:
        	// arg1 selects open (0, obj is the device address), stop (1), write (2, obj is the
        	// data) or status (3); other values do nothing.
        	if(msg.arg1 == 0){
        		String btAddress = (String)msg.obj;
            	BaseActivity.openBluetooth(activity, btAddress);
            }
            else if(msg.arg1 == 1){
            	BaseActivity.stopBluetooth(activity);
            }
            else if(msg.arg1 == 2){
            	String writeData = (String)msg.obj;
            	activity.writeBluetoothData(writeData);
            }
            else if(msg.arg1 == 3){
            	// BluetoothMessageHandler sends code 3 on a connection state change, so arg2 is
            	// that state number, passed straight to the page.
            	activity.runJavascript("javascript:BluetoothDevice.onStatus(" + msg.arg2 + ");");
            }
            break;
            
		/**
		 * record audio, result code 100
		 */
		case 1070:
			Intent recordIntent = new Intent(android.provider.MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        	activity.startActivityForResult(recordIntent, 100);
			break;
		
		// play audio
		case 1071:
			// Posted as a task instead of run inline; AudioPlayTask reads the source path from
			// activity.filePickerArgs.
			activity.handler.post(new AudioPlayTask(this));
			break;
		
		// release audio player
		case 1072:
			// The player is released and set to null, so the next play request creates a fresh
			// one.
			if(activity.mediaPlayer != null){
				activity.mediaPlayer.release();
				activity.mediaPlayer = null;
			}
			break;
		
		case 1076:
			Intent intent = null;
			if(msg.arg1 == 1){ 
				// use system player
				intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("oneshot",0);
				intent.putExtra("configchange",0);
				Uri uri = Uri.parse((String)msg.obj);
				intent.setDataAndType(uri, "video/*");
				activity.startActivity(intent);
			}
			else{
				// use built-in player
				intent = new Intent();
				intent.setClass(activity, VideoPlayerActivity.class);
				intent.putExtra("url", (String)msg.obj);
				activity.startActivityForResult(intent, 0);
			}			
        	break;
		
		case 1105:
			Intent boardIntent = new Intent();
			boardIntent.setClass(activity, HandwritingBoardActivity.class);
			boardIntent.putExtra("imagePath", activity.imageDir); 
			// Optional fields are copied from the JSONObject in obj, and a missing key is stored
			// as a null extra. Any exception, including obj not being a JSONObject, leaves only
			// imagePath set. The board then starts under request code 106.
			if(msg.obj != null){
	    		try{
	    			JSONObject parameters = (JSONObject) msg.obj;
	    			String fileName = null;
	    			String btnClearCaption = null;
	    			String btnOkCaption = null;
	         	    	if(parameters.has("fileName")){
	    				fileName = parameters.getString("fileName");
	    			}
	         	    	if(parameters.has("btnClearCaption")){
	         	    		btnClearCaption = parameters.getString("btnClearCaption");
	    			}
	         	    	if(parameters.has("btnOkCaption")){
	         	    		btnOkCaption = parameters.getString("btnOkCaption");
	         	    	}
	         	    	boardIntent.putExtra("fileName", fileName);
	         	    	boardIntent.putExtra("btnClearCaption", btnClearCaption);
	         	    	boardIntent.putExtra("btnOkCaption", btnOkCaption);
	    		}catch(Exception err){}
			}
			activity.startActivityForResult(boardIntent, 106);
			break;

		case 1011:
			String imagePath = (String)msg.obj;
			// arg1 and arg2 are passed to cropImage together with the path.
			activity.cropImage(imagePath, msg.arg1, msg.arg2);
        	break;
        case 1061:
        	BaseActivity.installApk(activity, activity.filePickerArgs);
        	break;
        case 1062:
        	BaseActivity.uninstallApp(activity, activity.filePickerArgs);
        	break;
        case 105:
        	// Each flag is true only when its arg equals 1.
        	BaseActivity.openWebBrowser(activity, activity.filePickerArgs, msg.arg1 == 1, msg.arg2 == 1);
        	break;
        case 20:{
        	// Only arg1 5000 reaches the scanner; other values are ignored.
        	if(msg.arg1 == 5000){
        		activity.controlScanner((String)msg.obj);
        	}
        	break;
        }
        case 0:{
        	// open barcode scanner
        	Intent captureIntent = new Intent();
        	captureIntent.setClass(activity, CaptureActivity.class);
        	// The flashlight and barcode-type values come straight from arg1 and arg2, and the
        	// scan result comes back under request code 103.
        	captureIntent.putExtra("flashlight", msg.arg1);
        	captureIntent.putExtra("barcodeType", msg.arg2);
        	activity.startActivityForResult(captureIntent, 103);
        	break;
        }
        // phone calls
		case 1:{
			String number = (String)msg.obj;
			// obj is appended to tel: unchanged, and ACTION_CALL places the call.
			Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
			activity.startActivity(callIntent);
			break;
		}
		case 2:{
			// args: path
			String path = (String)msg.obj;
			activity.decodeBarcodeImage(path);
			break;
		}
		}        
        // Runs for every message, whether a case handled it or not.
        super.handleMessage(msg);
	}
}
