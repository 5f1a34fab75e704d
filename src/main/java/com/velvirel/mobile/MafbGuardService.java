package com.velvirel.mobile;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class MafbGuardService extends Service {
	
	/**
	 * Replaced by each successful startPush and left unset until the first one, after which
	 * disconnectClient only closes it and never nulls it.
	 */
	PushWebSocketClient pushClient = null;
	String serverUrl = null;
	/**
	 * Post-incremented per notification, so each posted notification gets a new id from 1000 up
	 * and none replaces an earlier one.
	 */
	int notificationId = 1000;
	
	public static final BaseActivity baseActivity_ = null;
	
	/**
	 * Built at field initialization with this service, so onCreate can register it immediately.
	 */
	private BroadcastReceiver controlReceiver = new PushControlReceiver(this);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("PushService", "Starting PushService...");
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.velvirel.push.start");
		intentFilter.addAction("com.velvirel.push.stop");
		intentFilter.addAction("com.velvirel.push.state");
		registerReceiver(controlReceiver, intentFilter);
	}

    @Override
    public void onDestroy() {
    	// The receiver is removed before stopping, so no start or state broadcast can reach this
    	// service while it shuts down.
    	unregisterReceiver(controlReceiver);
    	stopPush();
    	super.onDestroy();
    }
    
    // DISCONNECT CLIENT =======================================================================================================================================================================
	
	final void disconnectClient() {
		// Any exception from close is swallowed, so stopping or restarting goes on even when the
		// socket is already broken.
		if (pushClient != null) { try { pushClient.close(); } catch (Exception e) { } }
	}
	
	// STOP PUSH ===============================================================================================================================================================================
	final void stopPush() {
		// also stops the 30 s state alarm set in startPush, which would connect again
		((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(this, 0, new Intent("com.velvirel.push.state"), PendingIntent.FLAG_UPDATE_CURRENT));
		disconnectClient();
	}
	
	// START PUSH ==============================================================================================================================================================================
	final void startPush(String url) {
		// Closing the old client first keeps at most one connection per service.
		disconnectClient();
		// check the connection state every 30 seconds
		Intent stateIntent = new Intent("com.velvirel.push.state");
		((AlarmManager) getSystemService(Context.ALARM_SERVICE))
				.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 5L, 30000L, PendingIntent.getBroadcast(this, 0, stateIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		// replace the first seven characters of the URL with the ws:// scheme
		serverUrl = "ws://" + url.trim().substring(7);
		try {
			pushClient = new PushWebSocketClient(this, new URI(serverUrl));
			pushClient.connect();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}
	
	// SEND BROADCAST ==========================================================================================================================================================================
	final void sendStateBroadcast(String action) {
		// Sends the given action as a plain intent with no extras.
		sendBroadcast(new Intent(action));
	}
	
	// SHOW NOTIFICATION =======================================================================================================================================================================
	final void showNotification(String json) {
		// Expects a root object whose "message" field is itself a JSON string, parsed a second
		// time, for example {"message":"{\"title\":\"Hi\",\"sound\":true}"}. Missing keys keep the
		// defaults. If parsing fails partway, values read before the failure stay set and
		// soundFile becomes empty.
		String title = "";
		String message = "";
		boolean sound = false;
		boolean led = false;
		boolean vibrate = false;
		String soundFile;
		try {
			JSONObject root = new JSONObject(json);
			JSONObject content = new JSONObject(root.getString("message"));
			if (content.has("title")) { title = content.getString("title"); }
			if (content.has("message")) { message = content.getString("message"); }
			if (content.has("led")) { led = content.getBoolean("led"); } else { led = false; }
			if (content.has("sound")) { sound = content.getBoolean("sound"); } else { sound = false; }
			if (content.has("vibrate")) { vibrate = content.getBoolean("vibrate"); } else { vibrate = false; }
			if (content.has("soundFile")) { soundFile = content.getString("soundFile"); } else { soundFile = ""; }
		} catch (JSONException e) {
			e.printStackTrace();
			soundFile = "";
		}
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = getApplication().getApplicationInfo().icon;
		long when = System.currentTimeMillis();
		Notification notification = new Notification();
		notification.icon = icon;
		notification.tickerText = title;
		notification.when = when;
		// Auto-cancel dismisses the notification when the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		if (sound) {
			notification.defaults |= Notification.DEFAULT_SOUND;
			// A custom sound URI is used only when sound is on and soundFile is non-empty, and
			// otherwise only the default sound plays.
			if (!soundFile.equals("")) { notification.sound = Uri.parse(soundFile); }
		}
		if (vibrate) { notification.defaults |= Notification.DEFAULT_VIBRATE; }
		if (led) {
			notification.defaults |= Notification.DEFAULT_LIGHTS;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		}
		getApplicationContext();
		// Tapping the notification opens MainActivity through request code 0 with no flags.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);
		notification.setLatestEventInfo(this, title, message, contentIntent);
		notification.contentIntent = contentIntent;
		notificationManager.notify(notificationId++, notification);
	}
	
	// SEND MESSAGE ========================================================================================================================================================
	public final boolean sendMessage(String message) {
		boolean result = false;
		if (pushClient != null && pushClient.isOpen()) {
			try { pushClient.send(message); result = true; } catch (Exception e) { disconnectClient(); e.printStackTrace(); }
		}
		return result;
	}
}
