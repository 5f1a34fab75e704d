/*
 * Drives the page bridge of MainActivity under Robolectric. Each test sends a command path and a
 * body through Page.call, the way the web page would. It then checks one of four things: the
 * string that comes back, the intent the activity started, the dialog or view it changed, or the
 * script it pushed back into the page, which lastScript reads. A fresh activity is started before
 * each test and kept in controller and a, and the helpers below read started intents and dialogs.
 * Answers from other activities are fed back with receiveResult, which is how the picker, camera
 * and speech tests reach their callback scripts.
 */
package com.velvirel.mobile;

import static com.velvirel.testing.Page.call;
import static com.velvirel.testing.Page.lastScript;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.velvirel.testing.AppRobolectricRunner;
import com.velvirel.testing.Page;
import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppRobolectricRunner.class)
public class CoreBridgeTest {
    /**
     * Kept next to the activity so a test can drive its lifecycle, as the pause and resume in
     * backKeyAndActiveFromBackground do.
     */
    ActivityController<MainActivity> controller;
    MainActivity a;

    @Before
    public void start() {
        // Page.start builds and brings up a new activity, so no test sees the stored data, dialogs
        // or views of another.
        controller = Page.start();
        a = controller.get();
    }

    /**
     * Consumes the next intent passed to startActivity, or gives null when none is queued. Two
     * calls therefore read two different intents, which apps relies on between its commands.
     */
    Intent started() {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Whatever dialog was shown last by any code, so it must be read right after the bridge call
     * expected to show it.
     */
    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static void click(AlertDialog d, int button) {
        // The idle that follows lets the button's handler and anything it posts to the looper run
        // before the caller asserts.
        d.getButton(button).performClick();
        Page.idle();
    }

    /**
     * Turns System.exit inside r into a SecurityException so the JVM keeps running. It passes only
     * for status 0 and fails with "no exit" when r returns normally. The finally step removes the
     * manager even when an assertion fails, so later tests run without it.
     */
    static void assertExits(Runnable r) {
        System.setSecurityManager(new SecurityManager() {
            // Every other permission check is let through, so installing this manager and the rest
            // of r's work are not blocked; only exit throws.
            @Override public void checkPermission(Permission p) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            r.run();
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
    }

    @Test
    public void platformAndDeviceIds() {
        // Bridge results come back as strings, booleans included, as "true" or "false".
        assertEquals("android", call("platform", ""));
        assertEquals("false", call("isVirtualDevice", ""));
        assertEquals("", call("getDeviceId", "")); // none on this device
        // Once the telephony shadow has an id, the same call returns it, so the id is read on each
        // call rather than at start.
        shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("355");
        assertEquals("355", call("getDeviceId", ""));
        // Only checked to be non-empty; the test fixes no value for it.
        assertTrue(call("getDeviceIdA", "").length() > 0);
        // A missing core is reported as null, not as an empty string.
        assertNull(call("getWebViewCore", ""));
        // The true segment asks for the keyboard to be hidden, which shows up as
        // SOFT_INPUT_STATE_ALWAYS_HIDDEN on the window.
        call("hideKeybord/true", "");
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN, a.getWindow().getAttributes().softInputMode);
    }

    @Test
    public void sendMessageOpensScanner() {
        // Per the assertions, the true segment becomes the flashlight extra 1 and the 3 becomes
        // barcodeType; the body "0" is not checked.
        call("sendMessage/true/3", "0");
        Intent i = started();
        assertEquals("com.velvirel.exts.barcode.CaptureActivity", i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra("flashlight", 0));
        assertEquals(3, i.getIntExtra("barcodeType", 0));
    }

    @Test
    public void homeStartsLauncher() {
        call("home", "");
        assertTrue(started().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void exitAsksWhenMessageSet() {
        // With an empty message the activity exits at once with status 0.
        assertExits(() -> call("exit", ""));
        // A non-empty message shows a dialog instead of exiting. Its neutral button only dismisses
        // it, while the positive button exits.
        call("exit", "Quit?");
        AlertDialog d = dialog();
        assertEquals("Quit?", shadowOf(d).getMessage());
        click(d, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(d.isShowing());
        // A new dialog is needed because the first was dismissed by the neutral click.
        call("exit", "Quit?");
        assertExits(() -> click(dialog(), DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void callTelAndSendSms() {
        // The body is prefixed with tel: and sent as ACTION_CALL.
        call("callTel", "10086");
        Intent i = started();
        assertEquals(Intent.ACTION_CALL, i.getAction());
        assertEquals("tel:10086", i.getDataString());
        // An empty body is refused with "false". With "hello" the message goes to the number from
        // the path segment, which the SMS shadow records.
        assertEquals("false", call("sendSms/10010", ""));
        assertEquals("true", call("sendSms/10010", "hello"));
        assertEquals("10010", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
    }

    @Test
    public void textCodecs() {
        // The digest comes back as 32 lowercase hex digits.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", call("md5", "abc"));
        // The result must differ from the input, and decrypting with the same key must restore it,
        // non-ASCII characters included.
        String rc4 = call("rc4/encry/k1", "中文 text");
        assertNotEquals("中文 text", rc4);
        assertEquals("中文 text", call("rc4/decry/k1", rc4));
        // Encode and decode are inverse on the same pair, and the text goes through as its UTF-8
        // bytes.
        assertEquals("5Lit", call("base64/encode", "中"));
        assertEquals("中", call("base64/decode", "5Lit"));
        // Each char of the body is taken as one byte and the bytes are reread as UTF-8. Here three
        // chars become the single char the assertion expects.
        assertEquals("中", call("ascii2utf8", "\u00e4\u00b8\u00ad"));
        // AES-128 ECB of "abc" with the key "1234567890123456" (as openssl gives it)
        assertEquals("Iig1Q00eW0x+EAlVOUTDNw==", call("aes_128/encrypt_0/1234567890123456", "abc"));
    }

    @Test
    public void aesModesRoundTripAndRefuseBadInput() {
        // Modes 0 to 3 each round-trip with the key "short", which is under 16 bytes. Decrypting
        // with another key must not return the plaintext.
        for (int mode = 0; mode < 4; mode++) {
            String enc = call("aes_128/encrypt_" + mode + "/short", "数据 data");
            assertNotEquals("", enc);
            assertEquals("数据 data", call("aes_128/decrypt_" + mode + "/short", enc));
            assertNotEquals("数据 data", call("aes_128/decrypt_" + mode + "/other", enc));
        }
        // For the same key and data, modes 0 and 1 give different output.
        assertNotEquals(call("aes_128/encrypt_0/k", "x"), call("aes_128/encrypt_1/k", "x"));
        // Input that is not Base64 and a mode outside 0 to 3 both yield "" instead of an
        // exception.
        assertEquals("", call("aes_128/decrypt_0/k", "not base64!"));
        assertEquals("", call("aes_128/encrypt_9/k", "x"));
    }

    @Test
    public void memoryData() {
        // The entry is keyed by the segment n. In getData, the trailing false leaves the entry and
        // true removes it after reading, so hasData turns false again only after the true read.
        assertEquals("false", call("hasData/n", ""));
        call("saveData/n", "v1");
        assertEquals("true", call("hasData/n", ""));
        assertEquals("v1", call("getData/n/false", ""));
        assertEquals("v1", call("getData/n/true", ""));
        assertEquals("false", call("hasData/n", ""));
    }

    @Test
    public void selectFileAndResult() {
        // The body is type|title. The activity starts, for a result, a chooser whose wrapped
        // intent is an ACTION_PICK.
        call("selectFile", "image|Pick");
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // An OK result carrying a file URI makes the activity store that file's path under
        // selectFilePath and call selectFileResult in the page.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.jpg")));
        assertEquals("javascript:application.selectFileResult();", lastScript());
        // The stored value is the URI's path without the file: scheme. The true flag removes it as
        // it is read.
        assertEquals("/sdcard/a.jpg", call("getData/selectFilePath/true", ""));
        call("selectFile", "audio"); // a type without a chooser title
        Intent audio = shadowOf(a).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/*", audio.getType());
    }

    @Test
    public void selectImagePopupButtons() {
        // Registers the test Provider under the authority media, so media queries and calls made
        // by the activity get its canned answers.
        Robolectric.setupContentProvider(Provider.class, "media");
        // selectImage opens a popup, and each of its buttons closes it before starting an intent.
        // Pick starts a chooser through startActivity, so started() finds it, and take starts
        // ACTION_IMAGE_CAPTURE.
        call("selectImage", "");
        assertTrue(a.popupWindow.isShowing());
        a.popupWindow.getContentView().findViewById(R.id.btn_pick_photo).performClick();
        assertFalse(a.popupWindow.isShowing());
        Intent pick = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Reopened, because the first click closed it.
        call("selectImage", "");
        a.popupWindow.getContentView().findViewById(R.id.btn_take_photo).performClick();
        assertFalse(a.popupWindow.isShowing());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started().getAction());
    }

    @Test
    public void capturePhotoSavesJpeg() throws Exception {
        Robolectric.setupContentProvider(Provider.class, "media");
        call("capturePhoto/60", "p.jpg");
        Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // No camera runs, so the test writes an image to a.photoFilePath itself. The result comes
        // back with null data, so the activity has to find the photo through that stored path.
        try (FileOutputStream out = new FileOutputStream(a.photoFilePath)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals("javascript:application.selectFileResult();", lastScript());
        // The saved file takes its name from the body and is non-empty, so the activity wrote the
        // image out under that name.
        File saved = new File(call("getData/selectFilePath/true", ""));
        assertEquals("p.jpg", saved.getName());
        assertTrue(saved.length() > 0);
    }

    @Test
    public void selectDateAndTime() {
        // selectDate/<callback>/<kind>: date shows datePicker, time shows timePicker, and datetime
        // shows both in turn. The body gives the starting value, and the done button sends the
        // chosen value to javascript:<callback>("...").
        call("selectDate/onDate/date", "2020-01-02");
        a.datePicker.getView().findViewById(com.fourmob.datetimepicker.R.id.done).performClick();
        assertEquals("javascript:onDate(\"2020-01-02\");", lastScript());
        call("selectDate/onTime/time", "08:30");
        a.timePicker.getView().findViewById(com.fourmob.datetimepicker.R.id.done_button).performClick();
        assertEquals("javascript:onTime(\"08:30\");", lastScript());
        // For datetime, finishing the date alone sends nothing. The last script is still the
        // earlier onTime until the time picker is done, and then onAt gets the joined "2021-03-04
        // 05:06".
        call("selectDate/onAt/datetime", "2021-03-04 05:06");
        a.datePicker.getView().findViewById(com.fourmob.datetimepicker.R.id.done).performClick();
        // Idling lets the time picker, opened after the date step, be set up before its button is
        // clicked.
        Page.idle();
        assertEquals("javascript:onTime(\"08:30\");", lastScript());
        a.timePicker.getView().findViewById(com.fourmob.datetimepicker.R.id.done_button).performClick();
        assertEquals("javascript:onAt(\"2021-03-04 05:06\");", lastScript());
    }

    @Test
    public void apps() {
        String me = a.getPackageName();
        call("installApk", "/sdcard/a.apk");
        // installApk starts an intent typed as an Android package archive for the path in the
        // body.
        assertEquals("application/vnd.android.package-archive", started().getType());
        call("uninstallApk", "com.other");
        Intent i = started();
        assertEquals(Intent.ACTION_DELETE, i.getAction());
        assertEquals("package:com.other", i.getDataString());
        // Checked against the package manager, so the test's own package is installed and
        // com.other is not.
        assertEquals("true", call("isInstalledApk/" + me, ""));
        assertEquals("false", call("isInstalledApk/com.other", ""));
        // startApp/<package>/<class> targets that component. Each JSON key becomes a string extra,
        // except data, which becomes the intent's data URI.
        call("startApp/" + me + "/com.velvirel.mobile.MainActivity", "{\"k\":\"v\",\"data\":\"x:y\"}");
        i = started();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("v", i.getStringExtra("k"));
        assertEquals("x:y", i.getDataString());
        // runApp uses the body as data for the package's start intent.
        call("runApp/" + me, "x:z");
        assertEquals("x:z", started().getDataString());
        // The action comes from the path and the JSON keys become extras; the application's latest
        // broadcast is read.
        call("sendBroadcast/my.ACTION", "{\"k\":\"v\"}");
        java.util.List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        i = sent.get(sent.size() - 1);
        assertEquals("my.ACTION", i.getAction());
        assertEquals("v", i.getStringExtra("k"));
        // A plain URL is started with the URL as its data.
        call("shellOpen/true", "http://h/");
        assertEquals("http://h/", started().getDataString());
        call("shellOpen/true", "intent://h/#Intent;scheme=http;end");
        assertNull(started()); // started once, by startActivityIfNeeded, which Robolectric doesn't record
    }

    @Test
    public void loadingDialog() {
        // Shows loadingFrame with the body as its text; hiding sets it to GONE rather than
        // INVISIBLE.
        call("showLoadingDialog", "Wait");
        View frame = a.findViewById(R.id.loadingFrame);
        assertEquals(View.VISIBLE, frame.getVisibility());
        assertEquals("Wait", ((TextView) a.findViewById(R.id.textLoading)).getText().toString());
        call("hideLoadingDialog", "");
        assertEquals(View.GONE, frame.getVisibility());
    }

    /** Stands for the contacts and media providers of a device. */
    public static class Provider extends ContentProvider {
        /**
         * Returning true makes the provider usable as soon as it is registered.
         */
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores every argument and returns one row with the columns _id, display_name and data1.
         * Any query to an authority this class is registered under, contacts or media, sees that
         * same row.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] args, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "display_name", "data1"});
            c.addRow(new Object[] {"7", "Ann", "10086"});
            return c;
        }
        /**
         * Whatever the method, answers with a bundle whose EXTRA_STREAM is a fixed media image
         * URI.
         */
        @Override public Bundle call(String m, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }
        /**
         * The remaining operations do nothing and report null or zero.
         */
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] args) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] args) { return 0; }
    }

    @Test
    public void networkAndContacts() {
        // Before any change, the connectivity shadow reports a connected network, so both checks
        // answer "true".
        assertEquals("true", call("getNetworkAvailable", ""));
        assertEquals("true", call("getNetworkConnected", ""));
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
        // getNetworkType returns the active network's type name, so the field is set directly to
        // give it a known value.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        cm.setActiveNetworkInfo(wifi);
        assertEquals("WIFI", call("getNetworkType", ""));
        // With no active network, the activity reports "false" for connected and "" for the type.
        cm.setActiveNetworkInfo(null);
        assertEquals("false", call("getNetworkConnected", ""));
        assertEquals("", call("getNetworkType", ""));
        TelephonyManager tm = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setLine1Number("13800138000");
        shadowOf(tm).setSubscriberId("460001");
        assertEquals("13800138000", call("getPhoneNumber1", ""));
        assertEquals("460001", call("getSubscriberId", ""));
        // Without a contacts provider the result is an empty JSON array. Once Provider is
        // registered, its one row maps _id to id, display_name to name and data1 to phones.
        assertEquals("[]", call("getContacts", ""));
        Robolectric.setupContentProvider(Provider.class, "com.android.contacts");
        assertEquals("[{\"id\":\"7\",\"name\":\"Ann\",\"phones\":\"10086\"}]", call("getContacts", ""));
    }

    @Test
    public void speechRecoAndPlay() {
        // speed/Reco starts speech recognition for a result. The single string in the answer goes
        // back to speedTextResult.
        call("speed/Reco", "");
        Intent reco = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, reco.getAction());
        shadowOf(a).receiveResult(reco, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("hi"))));
        assertEquals("javascript:application.speedTextResult(\"hi\");", lastScript());
        // speed/Play first starts the voice data check. Only after the check passes, the engine's
        // onInit reports SUCCESS and the looper idles is the body spoken.
        call("speed/Play", "hello");
        Intent check = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        ShadowTextToSpeech tts = shadowOf(a.textToSpeech);
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        Page.idle();
        assertEquals("hello", tts.getLastSpokenText());
    }

    @Test
    public void tabBarAndPopMenu() {
        // Each JSON item becomes one radio button. Clicking the second sends that item's JSON,
        // starting with its caption B, to onBarItemSelected.
        call("sysNavBar/create", "{\"items\":[{\"caption\":\"A\",\"image\":\"images/logo.png\"},"
                + "{\"caption\":\"B\",\"image\":\"images/logo.png\",\"id\":2}],\"color\":\"#ff0000\","
                + "\"background\":\"res/loading.png\",\"activeBackground\":\"res/loading.png\"}");
        RadioGroup bar = a.findViewById(R.id.main_radiogroup);
        assertEquals(2, bar.getChildCount());
        bar.getChildAt(1).performClick();
        assertTrue(lastScript().startsWith("javascript:application.onBarItemSelected({\"caption\":\"B\""));
        // hide and show switch the bar between GONE and VISIBLE.
        call("sysNavBar/hide", "");
        assertEquals(View.GONE, bar.getVisibility());
        call("sysNavBar/show", "");
        assertEquals(View.VISIBLE, bar.getVisibility());

        // showPopMenu sets up a context menu on mainFrameLayout, which the test builds itself with
        // createContextMenu. Items keep their JSON order, and selecting one sends its JSON back to
        // the page.
        call("showPopMenu", "{\"title\":\"T\",\"items\":[{\"caption\":\"X\"},{\"caption\":\"Y\",\"itemId\":\"9\"}]}");
        ContextMenuBuilder menu = new ContextMenuBuilder(a);
        a.findViewById(R.id.mainFrameLayout).createContextMenu(menu);
        assertEquals("Y", menu.getItem(1).getTitle().toString());
        a.onMenuItemSelected(0, menu.getItem(1));
        assertEquals("javascript:application.onMenuItemSelected({\"caption\":\"Y\",\"itemId\":\"9\"});", lastScript());
    }

    @Test
    public void backKeyAndActiveFromBackground() {
        // The back key is consumed, since onKeyDown returns true, and reported to the page as
        // "back".
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("javascript:application.onFunctionKeyPress(\"back\");", lastScript());
        // Pausing and resuming is what sends onActiveFromBackground. Only the end of the script is
        // checked.
        controller.pause().resume();
        assertTrue(lastScript().endsWith("application.onActiveFromBackground();"));
    }

    @Test
    public void pageDialogs() {
        // The WebChromeClient hooks are called directly, as the WebView would call them.
        android.webkit.WebChromeClient client = shadowOf(Page.view()).getWebChromeClient();
        boolean[] done = new boolean[1];
        // The alert shows the message and completes its JsResult at once, without any button
        // click, which sets done.
        JsResult alert = new JsResult(r -> done[0] = true);
        client.onJsAlert(Page.view(), "", "hello", alert);
        assertEquals("hello", shadowOf(dialog()).getMessage());
        assertTrue(done[0]);

        JsResult confirm = new JsResult(r -> { });
        // A confirm message may be JSON with text, btn_ok and btn_cancel. The cancel label goes on
        // the neutral button, and the positive click confirms.
        client.onJsConfirm(Page.view(), "", "{\"text\":\"Sure?\",\"btn_ok\":\"Yes\",\"btn_cancel\":\"No\"}", confirm);
        AlertDialog d = dialog();
        assertEquals("Sure?", shadowOf(d).getMessage());
        assertEquals("No", d.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        click(d, DialogInterface.BUTTON_POSITIVE);
        assertTrue(confirm.getResult());

        JsPromptResult prompt = new JsPromptResult(r -> { });
        // Text before the slash picks the input kind, and fmt_number gives input type 2, the
        // number class. Text after the slash is the message, and the positive click returns what
        // was typed.
        client.onJsPrompt(Page.view(), "", "fmt_number/Age?", "3", prompt);
        d = dialog();
        EditText input = (EditText) shadowOf(d).getView();
        assertEquals(2, input.getInputType());
        assertEquals("Age?", shadowOf(d).getMessage());
        input.setText("42");
        click(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals("42", prompt.getStringResult());
        client.onJsPrompt(Page.view(), "", "fmt_number", "", new JsPromptResult(r -> { })); // no "/": a plain prompt
        assertEquals("fmt_number", shadowOf(dialog()).getMessage());
    }

    @Test
    public void pageFileInputGetsThePickedFile() throws Exception {
        android.webkit.WebChromeClient client = shadowOf(Page.view()).getWebChromeClient();
        Uri[] picked = new Uri[1];
        android.webkit.ValueCallback<Uri> input = uri -> picked[0] = uri;
        // The three-argument openFileChooser is looked up and invoked on the client by reflection.
        // The chooser it starts is answered with a file URI, which must reach the page's
        // ValueCallback unchanged.
        android.webkit.WebChromeClient.class.getMethod("openFileChooser", android.webkit.ValueCallback.class, String.class, String.class)
                .invoke(client, input, "image/*", "");
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/b.png")));
        assertEquals(Uri.parse("file:///sdcard/b.png"), picked[0]);
        // a web view inflated from a layout is set up as one made in code
        android.webkit.WebView inflated = (android.webkit.WebView) new com.velvirel.exts.MafbWebViewo(a, null).getView();
        assertTrue(inflated.getSettings().getJavaScriptEnabled());
        assertNotNull(shadowOf(inflated).getWebChromeClient());
    }
}
