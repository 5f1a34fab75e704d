/*
 * Each test calls a page command through Page, then picks up the activity that the main activity
 * started for a result, checks its request code and builds it with Robolectric. close hands the
 * window's result back, so the page callback can be checked through Page.lastScript. Outcomes are
 * read from Robolectric shadow state of the WebView, VideoView and views.
 */
package com.velvirel.mobile;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import com.velvirel.testing.AppRobolectricRunner;
import com.velvirel.testing.Page;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Pattern;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** The windows the page opens: browser, video player, handwriting board, crop. */
@RunWith(AppRobolectricRunner.class)
public class BrowserActivitiesTest {
    private static final String URL = "http://127.0.0.1/a.html";
    private MainActivity main;
    /**
     * Set by open and read by close, so each close answers the window opened most recently.
     */
    private ShadowActivity.IntentForResult request;

    @Before
    public void start() {
        main = Page.start().get();
    }

    /** Plays the activity that the last command started for a result. */
    private <T extends Activity> ActivityController<T> open(Class<T> cls, int requestCode) {
        // Consumes the next start-for-result, so a second open in the same test sees the next
        // started window.
        request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(cls.getName(), request.intent.getComponent().getClassName());
        assertEquals(requestCode, request.requestCode);
        // setup takes the activity through create, start and resume.
        return Robolectric.buildActivity(cls, request.intent).setup();
    }

    /** Hands the finished window's result back to the main activity. */
    private void close(Activity window) {
        assertTrue(window.isFinishing());
        shadowOf(main).receiveResult(request.intent, shadowOf(window).getResultCode(), shadowOf(window).getResultIntent());
        Page.idle();
    }

    /**
     * The activity's webView is not the Android WebView itself; getView returns the view the
     * shadows work on.
     */
    private static WebView view(WebBrowserActivity w) {
        return (WebView) w.webView.getView();
    }

    @Test
    public void openUrlWithToolbarLoadsPageAndButtonsDriveIt() {
        // In openUrl, the first flag shows the toolbar and the second clears the cache, as this
        // test and the next one show; both open with request code 108.
        Page.call("openUrl/true/false", URL);
        WebBrowserActivity w = open(WebBrowserActivity.class, 108).get();
        assertSame(w, main.webBrowser);
        assertEquals(View.VISIBLE, w.findViewById(R.id.web_tool_bar).getVisibility());
        ShadowWebView sv = shadowOf(view(w));
        assertEquals(URL, sv.getLastLoadedUrl());
        assertFalse(sv.wasClearCacheCalled());
        // Firing the client's page callbacks by hand first shows and then hides the loading
        // layout.
        sv.getWebViewClient().onPageStarted(view(w), URL, null);
        assertEquals(View.VISIBLE, w.loadingLayout.getVisibility());
        sv.getWebViewClient().onPageFinished(view(w), URL);
        assertEquals(View.GONE, w.loadingLayout.getVisibility());
        // Two history entries give back and forward somewhere to go; the shadow only counts the
        // calls.
        sv.pushEntryToHistory(URL);
        sv.pushEntryToHistory("http://127.0.0.1/b.html");
        w.findViewById(R.id.web_refresh_btn).performClick();
        w.findViewById(R.id.web_back_btn).performClick();
        w.findViewById(R.id.web_forward_btn).performClick();
        assertEquals(1, sv.getReloadInvocations());
        assertEquals(1, sv.getGoBackInvocations());
        assertEquals(1, sv.getGoForwardInvocations());
        // The return button finishes the window, and once its result reaches the main activity,
        // the page's onWebBrowserClose runs.
        w.findViewById(R.id.web_return_btn).performClick();
        close(w);
        assertEquals("javascript:application.onWebBrowserClose();", Page.lastScript());
    }

    @Test
    public void openUrlWithoutToolbarClearsCache() {
        Page.call("openUrl/false/true", URL);
        WebBrowserActivity w = open(WebBrowserActivity.class, 108).get();
        assertEquals(View.GONE, w.findViewById(R.id.web_tool_bar).getVisibility());
        assertTrue(shadowOf(view(w)).wasClearCacheCalled());
        assertEquals(URL, shadowOf(view(w)).getLastLoadedUrl());
    }

    @Test
    public void openUrlCallRunsInWindowAndCloseUrlClosesIt() {
        Page.call("openUrl/false/false", URL);
        ActivityController<WebBrowserActivity> c = open(WebBrowserActivity.class, 108);
        WebBrowserActivity w = c.get();
        // Leaving and returning must keep the window that the main activity holds for openUrlCall.
        c.pause().stop().restart().resume(); // the user leaves the window and comes back
        // openUrlCall loads the script in the window's WebView as a javascript: URL and answers
        // null.
        assertNull(Page.call("openUrlCall", "document.title='x'"));
        assertEquals("javascript:document.title='x'", shadowOf(view(w)).getLastLoadedUrl());
        Page.call("closeUrl", "");
        // closeUrl clears main.webBrowser at once, before the window's result comes back.
        assertNull(main.webBrowser);
        close(w);
        assertEquals("javascript:application.onWebBrowserClose();", Page.lastScript());
        c.pause().stop().destroy();
        // With no window held, the script goes nowhere, so the last loaded URL stays the earlier
        // one.
        Page.call("openUrlCall", "y()"); // no window: nothing runs
        assertEquals("javascript:document.title='x'", shadowOf(view(w)).getLastLoadedUrl());
    }

    @Test
    public void blankLinkFromMainPageOpensWindowWithoutToolbar() {
        WebViewClient client = shadowOf(Page.view()).getWebViewClient();
        // A blank| prefix makes the main view open the rest of the URL in a new browser window
        // without a toolbar, and returns true to consume the link.
        assertTrue(client.shouldOverrideUrlLoading(Page.view(), "blank|" + URL));
        Intent intent = shadowOf(main).getNextStartedActivity();
        WebBrowserActivity w = Robolectric.buildActivity(WebBrowserActivity.class, intent).setup().get();
        assertEquals(URL, shadowOf(view(w)).getLastLoadedUrl());
        assertEquals(View.GONE, w.findViewById(R.id.web_tool_bar).getVisibility());
        // a plain link stays in its view; inside the window a blank| link opens no further window
        client.shouldOverrideUrlLoading(Page.view(), "http://127.0.0.1/c.html");
        assertEquals("http://127.0.0.1/c.html", shadowOf(Page.view()).getLastLoadedUrl());
        // Inside the browser window, a blank| link is loaded as it stands.
        shadowOf(view(w)).getWebViewClient().shouldOverrideUrlLoading(view(w), "blank|" + URL);
        assertNull(shadowOf(w).getNextStartedActivity());
        assertEquals("blank|" + URL, shadowOf(view(w)).getLastLoadedUrl());
    }

    @Test
    public void playVideoWithSystemPlayer() {
        Page.call("playVideo/true", "http://127.0.0.1/v.mp4");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://127.0.0.1/v.mp4", intent.getDataString());
        assertEquals("video/*", intent.getType());
    }

    @Test
    public void playVideoBuiltInShowsBufferFrameUntilPlaying() {
        Page.call("playVideo/false", "http://127.0.0.1/v.mp4");
        // playVideo/false opens the built-in player instead, with request code 0.
        ActivityController<VideoPlayerActivity> c = open(VideoPlayerActivity.class, 0);
        VideoPlayerActivity v = c.get();
        assertEquals("http://127.0.0.1/v.mp4", shadowOf(v.videoView).getVideoURIString());
        v.videoView.pause();
        // Idling 250 ms runs one pass of the progress checker, which reposts itself at that
        // interval.
        ShadowLooper.idleMainLooper(250, MILLISECONDS);
        assertEquals(View.VISIBLE, v.bufferFrame.getVisibility());
        v.videoView.start();
        ShadowLooper.idleMainLooper(250, MILLISECONDS);
        assertEquals(View.GONE, v.bufferFrame.getVisibility());
        shadowOf(v.videoView).getOnErrorListener().onError(null, 1, 0); // a playback error stops the checks
        assertFalse(v.handler.hasCallbacks(v.progressChecker));
        // Destroying the activity must also leave no checker posted.
        c.pause().stop().destroy();
        assertFalse(v.handler.hasCallbacks(v.progressChecker));
    }

    /**
     * Draws a horizontal line at y=40 from x=20 to x=120 in 10-pixel steps, so the point (70,40)
     * lies on it and (70,80) does not.
     */
    private static void stroke(View board) {
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 40, 0));
        for (int x = 30; x <= 120; x += 10) {
            board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 40, 0));
        }
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 120, 40, 0));
    }

    private static Bitmap decode(String path) throws Exception {
        byte[] data = Files.readAllBytes(Paths.get(path));
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Reads only the red channel. The tests treat values under 100 as stroke and values over 200
     * as blank board.
     */
    private static int brightness(String jpeg, int x, int y) throws Exception {
        Bitmap image = decode(jpeg);
        return Color.red(image.getPixel(x, y));
    }

    @Test
    public void hwboardStrokeThenOkSendsJpegWithStroke() throws Exception {
        // fileName names the JPEG saved under main.imageDir, and btnOkCaption relabels the OK
        // button; the request code is 106.
        Page.call("hwboard", "{\"fileName\":\"sign.jpg\",\"btnOkCaption\":\"Done\"}");
        HandwritingBoardActivity b = open(HandwritingBoardActivity.class, 106).get();
        Button ok = b.findViewById(R.id.hwb_button_ok);
        assertEquals("Done", ok.getText().toString());
        stroke(b.hwbView);
        ok.performClick();
        close(b);
        String path = main.imageDir + "sign.jpg";
        // The page receives the saved path through hwbResult, quoted as a JavaScript string.
        assertEquals("javascript:application.hwbResult(" + JSONObject.quote(path) + ");", Page.lastScript());
        assertTrue(brightness(path, 70, 40) < 100);
        assertTrue(brightness(path, 70, 80) > 200);
    }

    @Test
    public void hwboardClearWipesBoardAndRedraws() throws Exception {
        // With no fileName, the saved file is named hw_ plus a 17-digit stamp under imageDir,
        // which the end of this test checks.
        Page.call("hwboard", "{}");
        HandwritingBoardActivity b = open(HandwritingBoardActivity.class, 106).get();
        stroke(b.hwbView);
        // Resets the invalidation flag, so the check below sees only the redraw that Clear posts.
        shadowOf(b.hwbView).clearWasInvalidated();
        b.findViewById(R.id.hwb_button_clear).performClick();
        Page.idle();
        assertTrue(shadowOf(b.hwbView).wasInvalidated());
        // A board built in code must also redraw on postRedraw, not only the one inflated from the
        // layout.
        com.velvirel.exts.MafbHwbView made = new com.velvirel.exts.MafbHwbView(b); // a board made in code
        made.postRedraw();
        Page.idle();
        assertTrue(shadowOf(made).wasInvalidated());
        b.findViewById(R.id.hwb_button_ok).performClick();
        String path = shadowOf(b).getResultIntent().getStringExtra("selectFilePath");
        assertTrue(path, path.matches(Pattern.quote(main.imageDir) + "hw_\\d{17}\\.jpg"));
        // Clear wiped the stroke, so (70,40) reads white in the saved file.
        assertTrue(brightness(path, 70, 40) > 200);
    }

    @Test
    public void cropImageRotatesAndCropsIntoSelectFileResult() throws Exception {
        // A solid red 200x100 PNG, so any crop of it is still red.
        File src = new File(main.tempDir, "src.png");
        Bitmap image = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(src)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The request carries the 150 default as its height; the request code is 110.
        Page.call("cropImage//", src.getPath()); // empty width/height: the 150 default
        CroperActivity c = open(CroperActivity.class, 110).get();
        assertEquals(150, request.intent.getIntExtra("height", 0));
        View crop = c.findViewById(R.id.CropImageView);
        // Rotate right turns the view by 90 degrees; two left turns from there reach -90.
        c.findViewById(R.id.cooper_rotate_right).performClick();
        assertEquals(90f, crop.getRotation(), 0f);
        c.findViewById(R.id.cooper_rotate_left).performClick();
        c.findViewById(R.id.cooper_rotate_left).performClick();
        assertEquals(-90f, crop.getRotation(), 0f);
        c.findViewById(R.id.Button_crop).performClick();
        close(c);
        // A successful crop is reported like a file pick: selectFileResult runs, and
        // getData/selectFilePath returns a corpimg file in tempDir.
        assertEquals("javascript:application.selectFileResult();", Page.lastScript());
        String path = Page.call("getData/selectFilePath/false", "");
        assertTrue(path, path.startsWith(main.tempDir + "corpimg"));
        Bitmap cropped = decode(path);
        // The crop is narrower than the 200-pixel source and still red at its corner.
        assertTrue(cropped.getWidth() < 200 && Color.red(cropped.getPixel(0, 0)) > 200);

        main.tempDir = main.tempDir + "gone/"; // the crop can't be written: no result
        Page.call("cropImage//", src.getPath());
        c = open(CroperActivity.class, 110).get();
        c.findViewById(R.id.Button_crop).performClick();
        close(c);
        // The earlier path is still the stored selectFilePath, so the failed crop set nothing.
        assertEquals(path, Page.call("getData/selectFilePath/false", ""));
    }
}
