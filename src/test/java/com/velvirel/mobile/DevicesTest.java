/*
 * Tests the Bluetooth, serial port, NFC and flashlight commands. They use Page.call on a started
 * activity, or drive BluetoothService directly with a recording handler. The services work on
 * background threads and post results to the main looper, so await polls a condition while
 * sleeping and idling the looper between checks. Shadow sockets hand the test both ends of a
 * Bluetooth stream, and a temporary file named like a serial device is written and read as a port.
 */
package com.velvirel.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import com.velvirel.testing.AppRobolectricRunner;
import com.velvirel.testing.Page;
import java.io.DataInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppRobolectricRunner.class)
public class DevicesTest {
    /**
     * Runs at most 500 rounds of 10 ms, about five seconds in all. Each round idles the main
     * looper so messages posted by worker threads are handled. The final assert fails the test if
     * the condition never became true.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            Page.idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void bluetoothConnectWriteReceiveClose() throws Exception {
        MainActivity activity = Page.start().get();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // One bonded device named Printer. The socket shadow for its address and
        // BluetoothService.uuid gives the test the output the service writes to and the input it
        // reads from.
        BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(printer).setName("Printer");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        ShadowBluetoothSocket socket = shadowOf(printer.createRfcommSocketToServiceRecord(BluetoothService.uuid));

        // The adapter is off when connect is called, so an enable request is started. Enabling the
        // adapter and answering it with OK makes the activity list the bonded devices in a dialog.
        Page.call("bluetooth/connect", "{\"title\":\"Devices\"}");
        shadowOf(adapter).setEnabled(true);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Printer", menu.getAdapter().getItem(0).toString());
        // Choosing the device connects in the background. The page is told status 2 and then 3,
        // and the device name is kept in bluetoothDeviceName.
        menu.clickOnItem(0);
        await(() -> Page.scripts().contains("javascript:BluetoothDevice.onStatus(3);"));
        assertTrue(Page.scripts().contains("javascript:BluetoothDevice.onStatus(2);"));
        assertEquals("Printer", activity.bluetoothDeviceName);

        // write takes a JSON array of byte values, where 255 becomes the signed byte -1, or plain
        // text, which goes out as the bytes the assertion lists. Together the two writes make five
        // bytes.
        Page.call("bluetooth/write", "[1,2,255]");
        Page.call("bluetooth/write", "中");
        byte[] sent = new byte[5];
        new DataInputStream(socket.getOutputStreamSink()).readFully(sent);
        assertArrayEquals(new byte[] {1, 2, -1, (byte) 0xd6, (byte) 0xd0}, sent);

        // Bytes fed to the socket reach the page as onBluetoothReceive with the text and a hex
        // list: "OK" gives 0x4f,0x4b.
        socket.getInputStreamFeeder().write("OK".getBytes());
        await(() -> Page.lastScript().contains("onBluetoothReceive"));
        assertEquals("javascript:application.onBluetoothReceive(\"OK\",[0x4f,0x4b]);", Page.lastScript());

        // Closing reports status 0 before the call returns, so it is the last script right away.
        Page.call("bluetooth/close", "");
        assertEquals("javascript:BluetoothDevice.onStatus(0);", Page.lastScript());
        // Closing the feeder ends the input stream the service's reader is blocked on.
        socket.getInputStreamFeeder().close();
    }

    @Test
    public void lostConnectionListensAgainAndWriteNeedsConnection() throws Exception {
        List<Integer> states = new ArrayList<>();
        // states as they are reported (message 1), the device name (message 4) as -4
        BluetoothService service = new BluetoothService(new Handler(Looper.getMainLooper(), m -> states.add(m.what == 1 ? m.arg1 : -m.what)));
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
        ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(BluetoothService.uuid));
        // A write before any connection sends nothing; the sink is still empty at the end.
        service.write(new byte[] {9});
        service.connect(device);
        // Connecting reports 2, then the name, then 3. Closing the input counts as a lost
        // connection, and the service goes back to state 1, which is also reported.
        await(() -> service.getState() == 3);
        socket.getInputStreamFeeder().close();
        await(() -> service.getState() == 1);
        // A write in state 1 is dropped as well, which leaves the list at 2, -4, 3, 1 and the sink
        // at zero bytes.
        service.write(new byte[] {9});
        Page.idle();
        assertEquals(Arrays.asList(2, -4, 3, 1), states);
        assertEquals(0, socket.getOutputStreamSink().available());
        // Stops the service's threads so none outlive the test.
        service.stop();
    }

    @Test
    public void serialPortSendReceiveClose() throws Exception {
        File dir = Files.createTempDirectory("tty").toFile();
        File tty = new File(dir, "ttyS3");
        tty.createNewFile();
        // Points the bridge at the temporary directory, which holds only ttyS3, before the
        // activity starts.
        System.setProperty("serialport.dir", dir.getPath());
        Page.start();
        String config = "{\"speed\":9600,\"bits\":8,\"stopBits\":1}";
        // create refuses the name usb. com9 is created but cannot be opened, while com3 creates
        // and opens.
        assertEquals("false", Page.call("serialPort/create/usb", config));
        Page.call("serialPort/create/com9", config);
        assertEquals("false", Page.call("serialPort/open/com9", ""));

        assertEquals("true", Page.call("serialPort/create/com3", config));
        assertEquals("true", Page.call("serialPort/open/com3", ""));
        Page.call("serialPort/send/com3", "[65,66]");
        Page.call("serialPort/send/com3", "中");
        // Sends are written to the file in order, array bytes as given and text as the two bytes
        // shown.
        assertArrayEquals(new byte[] {65, 66, (byte) 0xd6, (byte) 0xd0}, Files.readAllBytes(tty.toPath()));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Data appended to the file is read back and reported with the upper-case name COM3, the
        // text and a hex list.
        Files.write(tty.toPath(), "OK".getBytes(), StandardOpenOption.APPEND);
        await(() -> "javascript:application.serialPortReceive(\"COM3\",\"OK\",[0x4f,0x4b]);".equals(Page.lastScript()));

        Page.call("serialPort/close/com3", "");
        Page.call("serialPort/send/com3", "[1]");
        // Six bytes: two from the array, two from the text and two appended "OK". The send after
        // close added nothing.
        assertEquals(6, tty.length());
        // A closed port can be opened again.
        assertEquals("true", Page.call("serialPort/open/com3", ""));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void nfcStartWithAndWithoutAdapter() {
        MainActivity activity = Page.start().get();
        ShadowNfcAdapter.setNfcHardwareExists(false);
        // Without NFC hardware, start answers "false". With hardware, the feature and an enabled
        // adapter, it answers "true", enables dispatch for this activity with a tech list of
        // MifareClassic alone, and stop disables it.
        assertEquals("false", Page.call("nfc/start", ""));
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter adapter = shadowOf(NfcAdapter.getDefaultAdapter(activity));
        adapter.setEnabled(true);
        assertEquals("true", Page.call("nfc/start", ""));
        assertSame(activity, adapter.getEnabledActivity());
        assertArrayEquals(new String[][] {{MifareClassic.class.getName()}}, adapter.getTechLists());
        Page.call("nfc/stop", "");
        assertSame(activity, adapter.getDisabledActivity());
    }

    @Test
    public void tagTouchSendsTagJson() {
        ActivityController<MainActivity> controller = Page.start();
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 0x08);
        nfcA.putByteArray("atqa", new byte[] {4, 0});
        // A mock tag carrying NfcA and MifareClassic, with NfcA extras for sak and atqa. Its id
        // bytes 1 and 0x2a appear in the JSON as the lowercase hex "012a".
        Tag tag = Tag.createMockTag(new byte[] {1, 0x2a}, new int[] {TagTechnology.NFC_A, TagTechnology.MIFARE_CLASSIC},
                new Bundle[] {nfcA, new Bundle()}, 0);
        // The tag intent is delivered through newIntent and handled on the following resume. Its
        // JSON is the first script the page receives.
        controller.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        controller.pause().resume();
        assertEquals("javascript:NfcDevice.onTouch({\"ndef\":{},\"tagId\":\"012a\",\"tagSize\":1024,"
                + "\"techList\":[\"android.nfc.tech.NfcA\",\"android.nfc.tech.MifareClassic\"],"
                + "\"sectorCount\":16,\"tagType\":\"TYPE_CLASSIC\"});", Page.scripts().get(0));
    }

    @Test
    public void flashlightTorchOnAndOff() {
        Page.start();
        Page.call("flashlight", "true");
        // Turning the light on opens a camera, keeps it in the static field flashCamera and sets
        // torch mode. Turning it off sets the mode to off, releases the camera and clears the
        // field.
        Camera camera = ReflectionHelpers.getStaticField(MobileBridge.class, "flashCamera");
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        Page.call("flashlight", "false");
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isReleased());
        assertNull(ReflectionHelpers.getStaticField(MobileBridge.class, "flashCamera"));
    }
}
