/*
 * Robolectric tests for the page's barcode commands. They run through the Page helper, which calls
 * commands as the web page would and records the JavaScript they run. A scan result arrives in two
 * steps: the command runs application.scanBarCodeResult(), then the page fetches the code text
 * with getData/BarCode/false. The cases cover a QR code written and then read back from its file,
 * images with no code or no file, the camera capture window fed synthetic preview frames, the
 * c5000 scan device without its service, and the share panel.
 */
package com.velvirel.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.GridView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.velvirel.exts.barcode.CaptureActivity;
import com.velvirel.testing.AppRobolectricRunner;
import com.velvirel.testing.Page;
import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppRobolectricRunner.class)
public class BarcodeTest {
    /**
     * Polls up to 500 times, about five seconds. Each round runs step, sleeps 10 ms and idles the
     * looper, so work finished on background threads gets delivered. The test fails if done still
     * does not hold.
     */
    private static void await(BooleanSupplier done, Runnable step) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            step.run();
            Thread.sleep(10);
            Page.idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** scanBarCodeFromImage as the page calls it: waits for scanBarCodeResult, answers the BarCode data. */
    private static String scan(String path) throws InterruptedException {
        // Counts the scripts run so far, so the wait below ends only on a script this call caused.
        int before = Page.scripts().size();
        Page.call("scanBarCodeFromImage", path);
        // The scan finishes on its own, so the empty step only lets await sleep and idle between
        // checks.
        await(() -> Page.scripts().size() > before, () -> { });
        assertEquals("javascript:application.scanBarCodeResult();", Page.lastScript());
        return Page.call("getData/BarCode/false", "");
    }

    @Test
    public void createdQrCodeScansBackFromItsFile() throws Exception {
        Page.start();
        String url = Page.call("createQRCode", "{\"barText\":\"hello 你好\",\"barImage\":\"\"}");
        // The returned URL is the images/qrcode.jpg path plus a t query of 17 digits. Cutting at ?
        // gives the file path to scan.
        assertTrue(url, url.matches(".*/images/qrcode\\.jpg\\?t=\\d{17}"));
        assertEquals("hello 你好", scan(url.substring(0, url.indexOf('?'))));
    }

    @Test
    public void imageWithoutCodeOrNoImageAnswersEmpty() throws Exception {
        Page.start();
        File blank = new File(RuntimeEnvironment.getApplication().getCacheDir(), "blank.jpg");
        // An all-white 100x100 matrix saved as JPEG holds no code. The second scan names a file
        // that does not exist, and both scans must answer empty text.
        com.velvirel.exts.barcode.BarcodeImageWriter.writeJpeg(new BitMatrix(100, 100), blank);
        assertEquals("", scan(blank.getPath()));
        assertEquals("", scan(blank.getPath() + ".missing"));
    }

    @Test
    public void cameraScannerReturnsTheCodeInAPreviewFrame() throws Exception {
        MainActivity main = Page.start().get();
        // This command opens the camera scanner for a result, with request code 103.
        Page.call("sendMessage/true/0", "0");
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(103, started.requestCode);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) capture.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        // Each surface callback is called by hand on the fake holder, which starts the camera
        // preview.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Reads the scanner's camera through its private cameraManager field, to check that the
        // torch is on and the preview is running.
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(capture, "cameraManager"), "camera");
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isPreviewing());
        // landscape camera frame (320x240 fits the 320x470 screen best), the code in its middle
        Camera.Size size = camera.getParameters().getPreviewSize();
        assertEquals(Arrays.asList(320, 240), Arrays.asList(size.width, size.height));
        // A frame in the default NV21 preview layout holds width*height luminance bytes plus half
        // that again for chroma: 320*240*3/2 = 115200 bytes. Filling it with 255 makes it white.
        byte[] blank = new byte[320 * 240 * 3 / 2];
        Arrays.fill(blank, (byte) 255);
        byte[] frame = blank.clone();
        BitMatrix qr = new MultiFormatWriter().encode("http://127.0.0.1/scan", BarcodeFormat.QR_CODE, 150, 150);
        for (int y = 0; y < 150; y++) {
            for (int x = 0; x < 150; x++) {
                // Only the luminance plane is written. The 150x150 code starts at row 45 and
                // column 85, which centers it because (240-150)/2 = 45 and (320-150)/2 = 85. Dark
                // modules are written as 0.
                frame[(45 + y) * 320 + 85 + x] = qr.get(x, y) ? 0 : (byte) 255;
            }
        }
        // a frame without a code first: the scanner must ask for the next one
        shadowOf(camera).invokePreviewCallback(blank);
        // Keeps feeding the frame with the code until the capture activity finishes.
        await(capture::isFinishing, () -> shadowOf(camera).invokePreviewCallback(frame));
        assertEquals(R.id.return_scan_result, shadowOf(capture).getResultCode());
        // Hands the capture result to the main activity as the system would, so that it runs the
        // page callback.
        shadowOf(main).receiveResult(started.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        Page.idle();
        assertEquals("javascript:application.scanBarCodeResult();", Page.lastScript());
        assertEquals("http://127.0.0.1/scan", Page.call("getData/BarCode/false", ""));
    }

    @Test
    public void scanC5000WithoutScanServiceAnswersError() throws Exception {
        Page.start();
        // Without a scan service, scan_c5000 answers a JSON object with success false and an error
        // message.
        assertEquals("{\"success\":false,\"error\":\"未检测到扫描服务\"}", Page.call("scan_c5000", "{\"scandevice\":\"on\"}"));
    }

    @Test
    public void shareItListsAppsTakingTheContentAndSendsOnTap() throws Exception {
        MainActivity main = Page.start().get();
        ComponentName text = new ComponentName("org.text", "org.text.Send");
        ComponentName image = new ComponentName("org.image", "org.image.Send");
        // Registers two share targets, one taking text/plain and one taking image/jpeg, each with
        // an ACTION_SEND filter in the default category.
        for (ComponentName app : Arrays.asList(text, image)) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType(app == text ? "text/plain" : "image/jpeg");
            shadowOf(main.getPackageManager()).addActivityIfNotPresent(app);
            shadowOf(main.getPackageManager()).addIntentFilterForActivity(app, filter);
        }
        Page.call("shareIt/text", "");
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        GridView grid = (GridView) ((ViewGroup) panel.findViewById(android.R.id.content)).getChildAt(0);
        // Sharing text lists only the text/plain app: one item in a four-column grid.
        assertEquals(4, grid.getNumColumns());
        assertEquals(1, grid.getAdapter().getCount());
        // Tapping the only item sends to that app and dismisses the panel.
        grid.performItemClick(null, 0, 0);
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(text, sent.getComponent());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // With an empty argument, the sent text is still this image URL.
        assertEquals("http://www.baidu.com/img/bd_logo1.png", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(panel.isShowing());
    }
}
