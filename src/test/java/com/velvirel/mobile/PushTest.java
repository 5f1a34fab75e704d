/*
 * Checks the push, notice and location bridge commands by sending them as page prompts through
 * Page and reading back the javascript: callbacks that the app loads. Each test gets a new local
 * WebSocket server on a free port. The server's threads record incoming text in received and count
 * handshakes in opened. The tests poll these values and the recorded scripts with
 * TransferTest.await, which keeps idling the main looper so that callbacks posted from other
 * threads get to run. With the socket in the activity, broadcasts become page callbacks; with it
 * in MafbGuardService, they become notifications, and a repeating alarm reconnects the socket.
 */
package com.velvirel.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import com.velvirel.testing.AppRobolectricRunner;
import com.velvirel.testing.Page;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

/** Push (in the activity and through MafbGuardService), showNotice and location. */
@RunWith(AppRobolectricRunner.class)
public class PushTest {
    /**
     * CONNECT and CLOSE are the exact scripts loaded when a push socket opens or closes. The tests
     * count them, so each reconnect raises the expected count by one (1, 2, 3).
     */
    private static final String CONNECT = "javascript:application.$push_onConnect();";
    private static final String CLOSE = "javascript:application.$push_onClose();";
    /**
     * Copy-on-write because server threads add to it while the test thread reads it.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();
    /**
     * Counts handshakes the server really accepted, so a reconnect is proven on both ends and not
     * only by the page callback.
     */
    private final AtomicInteger opened = new AtomicInteger();
    private WebSocketServer server;
    private String url;
    private BaseActivity activity;

    @Before
    public void setUp() throws Exception {
        // Counted down in onStart, once the server is listening. Before that, getPort on a server
        // bound to port 0 gives 0 rather than the real port.
        CountDownLatch started = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, so tests never depend on a fixed one.
        server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override public void onOpen(WebSocket conn, ClientHandshake handshake) { opened.incrementAndGet(); }
            @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) { }
            @Override public void onMessage(WebSocket conn, String message) { received.add(message); }
            @Override public void onError(WebSocket conn, Exception ex) { }
            @Override public void onStart() { started.countDown(); }
        };
        server.start();
        // Fails the setup after five seconds instead of hanging when the server cannot bind.
        assertTrue(started.await(5, TimeUnit.SECONDS));
        url = "http://127.0.0.1:" + server.getPort() + "/";
        // Started after the server, and Page.start clears the recorded URLs, so every counted
        // script comes from this test.
        activity = Page.start().get();
    }

    @After
    public void tearDown() throws Exception {
        // Waits up to 1000 ms for open connections to close before the server thread ends.
        server.stop(1000);
    }

    private NotificationManager notifications() {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Counts exact matches among all scripts since start, so a repeated callback is visible, not
     * just its presence.
     */
    private static int count(String script) {
        return Collections.frequency(Page.scripts(), script);
    }

    @Test
    public void pushServiceInTheActivity() throws Exception {
        // The "page" variant keeps the socket in the activity, and its events go straight to page
        // callbacks.
        Page.call("pushService/start/page", url);
        TransferTest.await(() -> count(CONNECT) == 1);
        // send answers "true" while connected. The server gets the text on its own thread, so the
        // test waits for it.
        assertEquals("true", Page.call("pushService/send/page", "ping"));
        TransferTest.await(() -> received.contains("ping"));
        server.broadcast("hello");
        // Plain text that is not JSON is handed to the page wrapped as the message field of an
        // object.
        TransferTest.await(() -> Page.scripts().contains("javascript:application.$push_onMessage({\"message\":\"hello\"});"));
        server.broadcast("{hello}"); // braces but no JSON: a plain message too
        TransferTest.await(() -> Page.scripts().contains("javascript:application.$push_onMessage({\"message\":\"{hello}\"});"));
        Page.call("pushService/stop/page", "");
        TransferTest.await(() -> count(CLOSE) == 1);
        // Once stopped, send answers "false" and nothing is sent.
        assertEquals("false", Page.call("pushService/send/page", "late"));
    }

    @Test
    public void pushServiceThroughTheGuardService() throws Exception {
        // Only create() is run, so onCreate has happened; the controller is kept for the destroy
        // at the end.
        ServiceController<MafbGuardService> service = Robolectric.buildService(MafbGuardService.class).create();
        Page.call("pushService/start/service", url);
        TransferTest.await(() -> count(CONNECT) == 1);
        // The outer JSON carries a message field whose value is itself a JSON string with title T
        // and message M. In service mode, that inner object becomes a notification.
        server.broadcast("{\"message\":\"{\\\"title\\\":\\\"T\\\",\\\"message\\\":\\\"M\\\"}\"}");
        TransferTest.await(() -> shadowOf(notifications()).size() == 1);
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("T", notification.tickerText);
        assertEquals("M", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // the server drops the client: the 30 s state alarm connects again to the same address
        for (WebSocket conn : server.getConnections()) {
            conn.close();
        }
        // Waits for the close callback so that the reconnect alarm is in place before it is read.
        TransferTest.await(() -> count(CLOSE) == 1);
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The alarm repeats every 30000 ms (30 s).
        assertEquals(30000L, alarm.interval);
        // Robolectric does not advance time, so the alarm's PendingIntent is sent by hand to
        // trigger the reconnect to the same address.
        alarm.operation.send();
        // Both the page callback and the server's handshake count must reach 2.
        TransferTest.await(() -> count(CONNECT) == 2 && opened.get() == 2);

        Page.call("pushService/stop/service", "");
        TransferTest.await(() -> count(CLOSE) == 2);
        // Stopping the service-mode socket also cancels the repeating alarm.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        // destroying the service ends its connection, its alarm and its receiver
        Page.call("pushService/start/service", url);
        TransferTest.await(() -> count(CONNECT) == 3);
        service.destroy();
        TransferTest.await(() -> count(CLOSE) == 3);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        // After destroy, no receiver is left for the start action that the alarm uses.
        assertFalse(shadowOf(activity.getApplication()).hasReceiverForIntent(new Intent("com.velvirel.push.start")));
    }

    @Test
    public void showNotice() {
        // With led true, the notification must carry FLAG_SHOW_LIGHTS.
        Page.call("showNotice", "{title:'Hi',message:'There',led:true,sound:false,vibrate:false,soundFile:''}");
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Hi", notification.tickerText);
        assertEquals("There", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((notification.flags & Notification.FLAG_SHOW_LIGHTS) != 0);
    }

    /**
     * Puts a fix with fixed coordinates on the shadow location manager, runs location/start until
     * a new script appears, stops, and returns the JSON argument of the last callback.
     */
    private static JSONObject locate(Location fix, boolean gps) throws Exception {
        LocationManager manager = (LocationManager) Page.view().getContext().getSystemService(Context.LOCATION_SERVICE);
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);
        shadowOf(manager).simulateLocation(fix);
        // Script count before the call, so the wait ends on the first new callback.
        int before = Page.scripts().size();
        // scanSpan 0 asks for a single delivery, with no repeats while started.
        Page.call("location/start", "{accessKey:'k',openGps:" + gps + ",coorType:'bd09ll',prodName:'p',scanSpan:0,poiEnable:false}");
        TransferTest.await(() -> Page.scripts().size() > before);
        Page.call("location/stop", "");
        String script = Page.lastScript();
        assertTrue(script, script.startsWith("javascript:application.onLocationCallback("));
        // The text between the first '(' and the last ')' is the callback's JSON argument.
        return new JSONObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')));
    }

    @Test
    public void locationWithANetworkThenAGpsFix() throws Exception {
        // Only a network fix exists yet, so the result is typed 161. The later GPS fix takes
        // precedence, giving 61 with longitude 121.5.
        JSONObject network = locate(new Location(LocationManager.NETWORK_PROVIDER), false);
        assertTrue(network.getBoolean("success"));
        assertEquals(161, network.getJSONObject("location").getInt("locType"));
        assertEquals(31.25, network.getJSONObject("location").getDouble("latitude"), 1e-9);
        // With openGps false, the result has no mapInfo; with it true, mapInfo has status -1.
        assertFalse(network.has("mapInfo"));
        JSONObject gps = locate(new Location(LocationManager.GPS_PROVIDER), true);
        assertEquals(61, gps.getJSONObject("location").getInt("locType"));
        assertEquals(121.5, gps.getJSONObject("location").getDouble("longitude"), 1e-9);
        assertEquals(-1, gps.getJSONObject("mapInfo").getInt("status"));
    }
}
