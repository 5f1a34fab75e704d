/*
 * Hosts a web page and gives it access to device features: date and time pickers, file transfer,
 * camera, contacts, location, notifications, speech, Bluetooth, serial ports, NFC and MIFARE
 * cards, a barcode scan service and a WebSocket. Page requests arrive through the static helpers
 * and the public final methods. Results go back by building "javascript:application..." strings
 * for runJavascript, which is empty here so that a subclass can deliver them, and sometimes by
 * first placing values in resultMap for the page to read. Camera, picker, speech and
 * Bluetooth-enable requests go through startActivityForResult, and onActivityResult routes each
 * request code (100 to 110) back to the page. onCreate must run first, since it creates the
 * storage folders, handler, web view, location client and device id that the helpers depend on.
 */
package com.velvirel.mobile;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.velvirel.exts.MafbRadioButton;
import com.velvirel.exts.MafbWebViewo;
import com.velvirel.exts.MavExtends;
import com.velvirel.exts.SerialPortConnection;
import com.velvirel.exts.StringPair;
import com.velvirel.exts.transfer.HttpUtil;
import com.velvirel.exts.transfer.UploadPopup;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends FragmentActivity implements TextToSpeech.OnInitListener {

    /**
     * Created in onCreate as an ActivityMessageHandler. sendUiMessage, postLater, startScanService
     * and the WebSocket reconnect scheduling all post to it, so none of them may run before
     * onCreate has assigned it.
     */
    public Handler handler = null;
    private Runnable pendingRunnable = null;

    private Properties properties = new Properties();
    /**
     * Values the page reads after a callback script fires, such as "selectFilePath" from file,
     * photo and crop results, and "BarCode" from a scan. A key keeps its last value until it is
     * overwritten.
     */
    public final HashMap resultMap = new HashMap();

    /**
     * Built in onCreate. It persists the generated device id under "_sys_deviceId" so that the id
     * stays stable across launches.
     */
    public PrefsStore deviceStore = null;

    /**
     * Set by onPause and cleared by onResume, so that onResume can tell the page it came back from
     * the background instead of starting fresh.
     */
    private Boolean paused = false;

    private String appName = "";

    /**
     * Read from deviceStore in onCreate, or generated and stored there when it is missing or
     * empty.
     */
    private String deviceId = "";

    /**
     * Base folder for app files, set in onCreate to a folder named after appName on external
     * storage, or under /system when external storage is missing. imageDir and tempDir are set
     * from it, each with a trailing slash, so callers append bare file names.
     */
    String dataDir = "";
    String imageDir = "";
    String tempDir = "";

    /**
     * When non-empty, takePhoto saves the photo under this name instead of a millisecond timestamp
     * name.
     */
    String pendingPhotoName = "";

    /**
     * Each picker is a single reused instance that showDateTimePicker re-initialises with fresh
     * values and listeners before every show.
     */
    final com.fourmob.datetimepicker.date.DatePickerDialog datePicker =
            new com.fourmob.datetimepicker.date.DatePickerDialog();

    final com.sleepbot.datetimepicker.time.TimePickerDialog timePicker =
            new com.sleepbot.datetimepicker.time.TimePickerDialog();

    /**
     * Looked up lazily on the first showLoading call and cached together with loadingText. The
     * default text is replaced through setLoadingMessage.
     */
    View loadingFrame = null;
    TextView loadingText = null;
    String loadingMessage = "数据加载中...";

    String confirmMessage = "";

    /**
     * takePhoto has the camera write to photoFilePath, a fixed "photo" file in tempDir. Request
     * 102 then turns it into photoSavePath: with photoQuality at 8 or less it is scaled, and above
     * 8 it is compressed. The default of 1 therefore takes the scaling path.
     */
    String photoFilePath = "";
    String photoSavePath = "";
    int photoQuality = 1;

    String extraData = "";

    /**
     * Set through setFilePickerArgs and read by selectFile as "type|chooserTitle".
     */
    String filePickerArgs = "";

    MediaPlayer mediaPlayer = null;
    UploadPopup popupWindow = null;

    /**
     * Created in onCreate with an empty key and a BaiduLocationListener. startLocation supplies
     * the real key and options before starting it.
     */
    LocationClient locationClient = null;

    /**
     * Stored by startLocation and reused by reverseGeocode as the "ak" request parameter.
     */
    String accessKey = null;
    WebSocketClient webSocketClient = null;
    String webSocketUrl = null;

    /**
     * A WebSocketReconnector created in onCreate. connectWebSocket posts it 5000 ms ahead,
     * cancelPendingConnect removes it, and onResume runs it directly when the client exists but is
     * not open.
     */
    Runnable reconnectRunnable = null;

    /**
     * Post-incremented for every notification, so each notify call uses a new id and does not
     * replace an earlier notification.
     */
    int notificationId = 1;

    /**
     * Created only after request 105 reports that the speech data check passed. pendingSpeech
     * holds the text so that onInit can forward it once the engine is ready.
     */
    TextToSpeech textToSpeech = null;
    String pendingSpeech = null;

    /**
     * Filled by enableNfcForeground. mifareTag is set in onResume from each discovered tag and is
     * used by the MIFARE read, write, connect and close methods.
     */
    private NfcAdapter nfcAdapter = null;
    private PendingIntent nfcPendingIntent = null;
    private MifareClassic mifareTag = null;

    /**
     * Sends one HTTP GET with "location" set to "latitude,longitude" from Double.toString, so 31.2
     * and 121.5 become "31.2,121.5", plus JSON output and the stored access key. It returns the
     * response body as-is, or the literal "{status:-1}" when HttpUtil gives null, so callers
     * always receive a non-null string.
     */
    static String reverseGeocode(BaseActivity activity, double latitude, double longitude) {
        List params = new LinkedList();
        params.add(new BasicNameValuePair("location", Double.toString(latitude) + "," + Double.toString(longitude)));
        params.add(new BasicNameValuePair("output", "json"));
        params.add(new BasicNameValuePair("ak", activity.accessKey));
        String response = HttpUtil.httpGet("http://api.map.baidu.com/geocoder/v2/", params);
        return response == null ? "{status:-1}" : response;
    }

    /**
     * Reads only the first record of the first NDEF message in the intent, decoding its type and
     * payload as UTF-8 and adding its TNF. With no messages it returns an empty object. A decoding
     * failure is logged and leaves whatever fields were already put.
     */
    private static JSONObject parseNdefIntent(Intent intent) {
        JSONObject result = new JSONObject();
        Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if(rawMsgs != null && rawMsgs.length > 0) {
            NdefMessage msg = (NdefMessage) rawMsgs[0];
            NdefRecord record = msg.getRecords()[0];
            if(record != null) {
                try {
                    result.put("type", new String(record.getType(), "UTF-8"));
                    result.put("tnf", record.getTnf());
                    result.put("payload", new String(record.getPayload(), "UTF-8"));
                }
                catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Tag from the most recent tech-discovered intent, used by writeNfcTag. mifareTag is derived
     * from it in onResume.
     */
    private Tag currentTag;
    /**
     * Built once in enableNfcForeground and reused by onResume to re-enable foreground dispatch
     * with the same filters.
     */
    private IntentFilter[] techFilters;
    private String[][] techLists;

    public WebBrowserActivity webBrowser = null;

    /**
     * Starts the scan service by its action string. It then schedules a WelcomeDismissTask on
     * handler after delayMillis: 6000 when onCreate managed to show a welcome image, 0 otherwise.
     */
    private void startScanService(long delayMillis) {
        Intent intent = new Intent("com.android.scanservice.ScanService");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startService(intent);

        WelcomeDismissTask task = new WelcomeDismissTask(this);
        handler.postDelayed(task, delayMillis);
    }

    /*
     * mode 0 shows a date picker, mode 1 a time picker, mode 2 the date picker and then the time picker.
     */
    static void showDateTimePicker(BaseActivity activity, String callback, int mode, String value) {
        // Stays at the current time when value fails to parse, so an empty or malformed value
        // opens the picker on now.
        Date date = new Date();
        switch (mode) {
            case 0:
            case 2: {
                // Mode 2 parses and later formats with both date and time, so one value string
                // such as "yyyy-MM-dd HH:mm" round-trips through both pickers.
                SimpleDateFormat format = new SimpleDateFormat(mode == 2 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd");
                try {
                    date = format.parse(value);
                } catch (Exception ex) {
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                // In mode 2 the time listener is chained behind the date listener so that choosing
                // a date leads on to the time. Mode 0 passes null and stops after the date.
                TimeSetListener next = mode == 2 ? new TimeSetListener(activity, calendar, format, callback) : null;
                DateSetListener listener = new DateSetListener(activity, calendar, format, callback, next);
                // Calendar.MONTH is zero-based, so January reaches the picker as 0.
                activity.datePicker.initialize(listener, year, month, day, false);
                activity.datePicker.show(activity.getSupportFragmentManager(), "datepicker");
                break;
            }
            case 1: {
                // Only hour and minute are parsed, so the calendar's date part comes from the
                // epoch default of SimpleDateFormat when parsing succeeds, or from now when it
                // fails.
                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                try {
                    date = format.parse(value);
                } catch (Exception ex) {
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                calendar.get(Calendar.SECOND);
                TimeSetListener listener = new TimeSetListener(activity, calendar, format, callback);
                activity.timePicker.initialize(listener, hour, minute, true, false);
                activity.timePicker.show(activity.getSupportFragmentManager(), "timepicker");
                break;
            }
            default:
                break;
        }
    }

    /**
     * Uses request code 108. onActivityResult calls application.onWebBrowserClose() for that code
     * whatever the result was.
     */
    static void openWebBrowser(BaseActivity activity, String url, boolean showToolbar, boolean clearCache) {
        Intent intent = new Intent();
        intent.setClass(activity, WebBrowserActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("showToolbar", showToolbar);
        intent.putExtra("clearCache", clearCache);
        activity.startActivityForResult(intent, 108);
    }

    /**
     * An empty selectedIndex only changes visibility. Otherwise it must parse as an integer. A
     * negative value selects nothing, and a value of zero or more must be below the group's child
     * count, because performClick is called on that child directly.
     */
    static void setTabBarVisible(BaseActivity activity, boolean visible, String selectedIndex) {
        RadioGroup group = (RadioGroup) activity.findViewById(R.id.main_radiogroup);
        group.setVisibility(visible ? View.VISIBLE : View.GONE);
        if(!selectedIndex.equals("")) {
            int index = Integer.parseInt(selectedIndex);
            if(index >= 0) {
                group.getChildAt(index).performClick();
            }
        }
    }

    /**
     * Copies the location's fields into a flat JSON object for the page. "poi" holds the
     * location's POI data when present and an empty string otherwise. A JSONException is logged
     * and the fields added so far are still returned.
     */
    static JSONObject locationToJson(BDLocation location) {
        JSONObject result = new JSONObject();
        try {
            result.put("locType", location.getLocType());
            result.put("time", location.getTime());
            result.put("latitude", location.getLatitude());
            result.put("longitude", location.getLongitude());
            result.put("altitude", location.getAltitude());
            result.put("radius", location.getRadius());
            result.put("floor", location.getFloor());
            result.put("speed", location.getSpeed());
            result.put("satelliteNumber", location.getSatelliteNumber());
            result.put("addrStr", location.getAddrStr());
            result.put("province", location.getProvince());
            result.put("city", location.getCity());
            result.put("cityCode", location.getCityCode());
            result.put("district", location.getDistrict());
            result.put("street", location.getStreet());
            if(location.hasPoi()) {
                result.put("poi", location.getPoi());
            }
            else {
                result.put("poi", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Shows the part of the payload before the first "|" as the dialog message and hands the whole
     * payload to FileUploadTask. The dialog cannot be cancelled by the user and is passed to the
     * task along with the payload.
     */
    static void uploadFile(BaseActivity activity, String payload) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setTitle("文件上传中...");
        dialog.setMessage(payload.split("\\|")[0]);
        dialog.setProgress(0);
        dialog.setIndeterminate(false);
        dialog.setCancelable(false);
        dialog.show();
        new FileUploadTask(activity, dialog, payload).execute(new String[0]);
    }

    /*
     * payload: "url|fileName"; the file name defaults to the last part of the url.
     */
    static void downloadFile(BaseActivity activity, String payload) {
        // The file name defaults to the text after the url's last "/" and is replaced by a second
        // "|" field. For "a/b/report.pdf" the name is "report.pdf", for "a/b/report.pdf|copy.pdf"
        // it is "copy.pdf", and a url ending in "/" without a second field gives an empty name.
        String[] parts = payload.split("\\|");
        String url = parts[0];
        String fileName = "";
        if(!url.endsWith("/")) {
            fileName = url.substring(url.lastIndexOf("/") + 1);
        }
        if(parts.length > 1) {
            fileName = parts[1];
        }
        // Files land in dataDir/download/, the same folder setDownloadPath tells the page about.
        // The folder is created on demand.
        String downloadDir = activity.dataDir + "/download/";
        File folder = new File(downloadDir);
        if(!folder.exists()) {
            folder.mkdirs();
        }
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setTitle("文件下载中...");
        dialog.setMessage(fileName);
        dialog.setProgress(0);
        dialog.setIndeterminate(false);
        dialog.setCancelable(false);
        dialog.show();
        new FileDownloadTask(activity, dialog, url, downloadDir, fileName).execute(new String[0]);
    }

    /**
     * Brings up the launcher, leaving this activity in the background rather than finishing it.
     */
    static void goHome(BaseActivity activity) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        activity.startActivity(intent);
    }

    /**
     * Only the string value "false" under "async" selects the blocking path. Any other value, or
     * no key, runs AjaxRequestTask with the raw payload.
     */
    static void callAjax(BaseActivity activity, String payload) {
        try {
            JSONObject config = new JSONObject(payload);
            HashMap map = new HashMap();
            if(config.has("async") && "false".equals(config.getString("async"))) {
                // synchronous request: wait until the worker thread has filled the map
                CountDownLatch latch = new CountDownLatch(1);
                new Thread(new AjaxRequestRunnable(activity, config, map, latch)).start();
                // Blocks the calling thread until AjaxRequestRunnable counts the latch down.
                // responseText is then spliced into the script unquoted, so it must already be a
                // JavaScript literal, while requestId is wrapped in single quotes.
                latch.await();
                activity.runJavascript("javascript:application.callAjaxResult('" + map.get("requestId") + "',"
                        + map.get("responseText") + ");");
            }
            else {
                new AjaxRequestTask(activity, payload).execute(new String[0]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-blank confirmMessage shows an OK/Cancel dialog whose listeners decide what happens
     * next. A null or blank one ends the process at once with System.exit(0).
     */
    static void exitApp(BaseActivity activity) {
        if(activity.confirmMessage != null && !activity.confirmMessage.trim().equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.title_question).setMessage(activity.confirmMessage)
                    .setPositiveButton(R.string.button_ok, new ExitConfirmListener(activity))
                    .setNeutralButton(R.string.button_cancel, new ExitCancelListener(activity));
            builder.create().show();
        }
        else {
            try {
                activity.finalize();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            System.exit(0);
        }
    }

    /**
     * Hands the file to the system package installer through a VIEW intent with the APK MIME type.
     */
    static void installApk(BaseActivity activity, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }

    static void setDownloadPath(BaseActivity activity) {
        activity.runJavascript("javascript:application.downloadPath=\"file://" + activity.dataDir + "/download/\";");
    }

    /**
     * An empty packageName targets this app's own package.
     */
    static void uninstallApp(BaseActivity activity, String packageName) {
        Uri uri = Uri.parse("package:" + (packageName.equals("") ? activity.getPackageName() : packageName));
        activity.startActivity(new Intent(Intent.ACTION_DELETE, uri));
    }

    /*
     * filePickerArgs: "type|chooserTitle".
     */
    static void selectFile(BaseActivity activity) {
        // The -1 limit keeps trailing empty fields, so "image|" yields type "image" and an empty
        // title, which then falls back to the default. The type is lower-cased before any
        // comparison.
        String[] args = activity.filePickerArgs.split("\\|", -1);
        String mimeType = "*/*";
        String type = args[0].toLowerCase();
        String title = args.length > 1 ? args[1] : "";
        if(title.equals("")) {
            title = "选择文件";
        }
        if(!"audio".equals(type) && !"video".equals(type)) {
            if("audio/amr".equals(type)) {
                mimeType = type;
            }
        }
        else {
            mimeType = type + "/*";
        }
        Intent intent = new Intent();
        intent.setType(mimeType);
        if("image".equals(type)) {
            intent.setAction(Intent.ACTION_PICK);
            intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        else if("audio/amr".equals(type)) {
            // For "audio/amr" the intent is replaced by a sound-recording intent, so the MIME type
            // set above does not carry over.
            intent = new Intent("android.provider.MediaStore.RECORD_SOUND");
        }
        else {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        }
        try {
            // Request 100 comes back to onActivityResult, which resolves the chosen URI through
            // MobileBridge.getFilePath, stores it as "selectFilePath" and calls
            // selectFileResult().
            activity.startActivityForResult(Intent.createChooser(intent, title), 100);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "请先安装一个文件管理器.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The popup is created on first use and reused afterwards. It is shown at the bottom centre
     * over the frameLayout view.
     */
    static void showPhotoPopup(BaseActivity activity) {
        if(activity.popupWindow == null) {
            activity.popupWindow = new UploadPopup(activity, new UploadPopupListener(activity));
        }
        activity.popupWindow.showAtLocation((View) activity.findViewById(R.id.frameLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * The payload must carry accessKey, openGps, coorType, prodName, scanSpan and poiEnable, plus
     * poiNumber, poiDistance and poiExtraInfo when poiEnable is true. A missing key throws
     * JSONException, which is logged, and the client is not started. Fixes arrive through the
     * BaiduLocationListener registered in onCreate.
     */
    static void startLocation(BaseActivity activity, String payload) {
        try {
            JSONObject config = AppUtils.parseJson(payload);
            activity.accessKey = config.getString("accessKey");
            activity.locationClient.setAK(activity.accessKey);
            LocationClientOption option = new LocationClientOption();
            option.setServiceName("com.baidu.location.service_v2.9");
            option.setOpenGps(config.getBoolean("openGps"));
            option.setCoorType(config.getString("coorType"));
            option.setAddrType("all");
            if(config.getBoolean("openGps")) {
                option.setPriority(1);
            }
            else {
                option.setPriority(2);
            }
            option.setProdName(config.getString("prodName"));
            option.setScanSpan(config.getInt("scanSpan"));
            option.disableCache(true);
            if(config.getBoolean("poiEnable")) {
                option.setPoiNumber(config.getInt("poiNumber"));
                option.setPoiDistance(config.getInt("poiDistance"));
                option.setPoiExtraInfo(config.getBoolean("poiExtraInfo"));
            }
            activity.locationClient.setLocOption(option);
            activity.locationClient.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes any queued reconnect and closes the current client, ignoring close errors, so that
     * connectWebSocket never leaves two clients or two reconnect timers running.
     */
    final void cancelPendingConnect() {
        if(reconnectRunnable != null) {
            handler.removeCallbacks(reconnectRunnable);
        }
        if(webSocketClient != null) {
            try {
                webSocketClient.close();
            }
            catch(Exception ex) {

            }
        }
    }

    /**
     * Sets the text again on every call, so a message changed through setLoadingMessage appears
     * the next time the frame is shown.
     */
    static void showLoading(BaseActivity activity) {
        if(activity.loadingFrame == null) {
            activity.loadingFrame = activity.findViewById(R.id.loadingFrame);
            activity.loadingText = (TextView) activity.findViewById(R.id.textLoading);
        }
        activity.loadingText.setText(activity.loadingMessage);
        activity.loadingFrame.setVisibility(View.VISIBLE);
    }

    static void connectWebSocket(BaseActivity activity, String url) {
        activity.cancelPendingConnect();
        // replaces the 7-character scheme prefix of the url with "ws://"
        activity.webSocketUrl = "ws://" + url.trim().substring(7);
        try {
            // The reconnector is posted before the URI is parsed, so it stays scheduled even when
            // URISyntaxException stops the client from being created.
            activity.handler.postDelayed(activity.reconnectRunnable, 5000L);
            activity.webSocketClient = new WebSocketClient(activity, new URI(activity.webSocketUrl));
            activity.webSocketClient.connect();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fields are read in order until the first missing or invalid key. For example, without
     * "vibrate", title, message, led and sound keep their parsed values while vibrate stays false
     * and soundFile becomes "", so no custom sound is set.
     */
    static void showNotification(BaseActivity activity, String payload) {
        String title = "";
        String message = "";
        boolean sound = false;
        boolean led = false;
        boolean vibrate = false;
        String soundFile;
        try {
            JSONObject config = new JSONObject(payload);
            title = config.getString("title");
            message = config.getString("message");
            led = config.getBoolean("led");
            sound = config.getBoolean("sound");
            vibrate = config.getBoolean("vibrate");
            soundFile = config.getString("soundFile");
        } catch (JSONException e) {
            e.printStackTrace();
            soundFile = "";
        }
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        int icon = activity.getApplication().getApplicationInfo().icon;
        long when = System.currentTimeMillis();
        Notification notification = new Notification();
        notification.icon = icon;
        notification.tickerText = title;
        notification.when = when;
        // Auto-cancel removes the notification when tapped. The content intent then opens
        // MainActivity.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        if(sound) {
            notification.defaults |= Notification.DEFAULT_SOUND;
            // A custom sound URI is used only when sound is on and soundFile is non-empty.
            // Otherwise the default sound flag alone applies.
            if(!soundFile.equals("")) {
                notification.sound = Uri.parse(soundFile);
            }
        }
        if(vibrate) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        if(led) {
            notification.defaults |= Notification.DEFAULT_LIGHTS;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        }
        Context applicationContext = activity.getApplicationContext();
        PendingIntent contentIntent = PendingIntent.getActivity(activity, 0, new Intent(activity, MainActivity.class), 0);
        notification.setLatestEventInfo(applicationContext, title, message, contentIntent);
        notification.contentIntent = contentIntent;
        manager.notify(activity.notificationId++, notification);
    }

    /**
     * The save name defaults to a millisecond timestamp with ".jpg", for example pattern
     * yyyyMMddHHmmssSSS plus the extension, under imageDir. The camera output always goes to the
     * same temp file, which the next photo overwrites.
     */
    static void takePhoto(BaseActivity activity) {
        String defaultName = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".jpg";
        String fileName = activity.pendingPhotoName != null && !activity.pendingPhotoName.equals("")
                ? activity.pendingPhotoName : defaultName;
        activity.photoSavePath = activity.imageDir + fileName;
        activity.photoFilePath = activity.tempDir + "photo";
        Uri uri = Uri.fromFile(new File(activity.photoFilePath));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        activity.startActivityForResult(intent, 102);
    }

    /**
     * The first call only starts the speech-data check (request 105). onActivityResult then
     * creates the engine, and onInit forwards pendingSpeech as message 1100. Once the engine
     * exists, non-empty text is spoken at once and flushes anything still queued.
     */
    static void speak(BaseActivity activity, String text) {
        activity.pendingSpeech = text;
        if(activity.textToSpeech == null) {
            Intent intent = new Intent();
            intent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            activity.startActivityForResult(intent, 105);
        }
        else if(activity.pendingSpeech != null && activity.pendingSpeech.length() > 0) {
            activity.textToSpeech.speak(activity.pendingSpeech, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    static void openFile(BaseActivity activity, String path) {
        String ext = path.substring(path.lastIndexOf(".") + 1, path.length()).toLowerCase();
        Intent intent;
        if(ext.equals("m4a") || ext.equals("mp3") || ext.equals("mid") || ext.equals("xmf") || ext.equals("ogg")
                || ext.equals("wav")) {
            // Audio and video intents use CLEAR_TOP, while every other type uses NEW_TASK.
            intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("oneshot", 0);
            intent.putExtra("configchange", 0);
            intent.setDataAndType(Uri.fromFile(new File(path)), "audio/*");
        }
        else if(ext.equals("3gp") || ext.equals("mp4")) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("oneshot", 0);
            intent.putExtra("configchange", 0);
            intent.setDataAndType(Uri.fromFile(new File(path)), "video/*");
        }
        else if(ext.equals("jpg") || ext.equals("gif") || ext.equals("png") || ext.equals("jpeg")
                || ext.equals("bmp")) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
        }
        else if(ext.equals("apk")) {
            intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        }
        else if(ext.equals("ppt") || ext.equals("pptx")) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.ms-powerpoint");
        }
        else if(ext.equals("xls") || ext.equals("xlsx")) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.ms-excel");
        }
        else if(ext.equals("doc") || ext.equals("docx")) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(new File(path)), "application/msword");
        }
        else if(ext.equals("pdf")) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(new File(path)), "application/pdf");
        }
        else if(ext.equals("chm")) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(new File(path)), "application/x-chm");
        }
        else if(ext.equals("txt")) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(new File(path)), "text/plain");
        }
        else {
            intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(path)), "*/*");
        }
        // No handler for the chosen type makes startActivity throw ActivityNotFoundException,
        // which this method does not catch.
        activity.startActivity(intent);
    }

    static void openUrl(BaseActivity activity, String url) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        if(!url.startsWith("/") && !url.startsWith("file:")) {
            if(url.startsWith("intent:")) {
                try {
                    // Adding the BROWSABLE category and clearing the component and selector means
                    // the parsed intent is resolved like a link rather than aimed at a specific
                    // component. startActivityIfNeeded with -1 requests no result.
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    activity.startActivityIfNeeded(intent, -1);
                    return;
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
            else if(url.indexOf("http:") < 0 && url.indexOf("https:") < 0 && url.indexOf("content:") < 0) {
                intent.setDataAndType(Uri.parse(url), "*/*");
            }
            else {
                Uri uri = Uri.parse(url);
                intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                intent.setData(uri);
            }
        }
        else {
            intent.setDataAndType(Uri.fromFile(new File(url)), "*/*");
        }
        activity.startActivity(intent);
    }

    /**
     * Builds one radio button per entry in "items" and makes the group visible before parsing, so
     * a bad payload still leaves the bar visible but partly built. Any exception in the body is
     * logged.
     */
    static void createTabBar(BaseActivity activity, String payload) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RadioGroup group = (RadioGroup) activity.findViewById(R.id.main_radiogroup);
        group.setVisibility(View.VISIBLE);
        try {
            JSONObject config = new JSONObject(payload);
            String color = config.has("color") ? config.getString("color") : null;
            String activeColor = config.has("activeColor") ? config.getString("activeColor") : null;
            String background = config.has("background") ? config.getString("background") : null;
            int selectedIndex = -1;
            if(config.has("selectedIndex")) {
                try {
                    // A non-numeric "selectedIndex" is ignored and leaves -1, which selects
                    // nothing.
                    selectedIndex = Integer.parseInt(config.getString("selectedIndex"));
                } catch (Exception ex) {
                }
            }
            group.setBackgroundDrawable(activity.loadAssetDrawable(background));
            BitmapDrawable activeBackground = activity.loadAssetDrawable(
                    config.has("activeBackground") ? config.getString("activeBackground") : null);
            // Checked buttons take activeColor and unchecked ones take color, through the
            // ColorStateList.
            int[][] states = {{android.R.attr.state_enabled, android.R.attr.state_checked},
                    {android.R.attr.state_enabled, -android.R.attr.state_checked}};
            int[] colors = {AppUtils.parseColor(activeColor), AppUtils.parseColor(color)};
            ColorStateList textColors = new ColorStateList(states, colors);
            JSONArray items = config.getJSONArray("items");
            int count = items.length();
            // Splits the screen width evenly, so 720 pixels across 4 items gives 180 each. An
            // empty "items" array divides by zero, and the resulting exception is caught below.
            int buttonWidth = metrics.widthPixels / count;
            for(int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                String caption = item.getString("caption");
                String image = item.getString("image");
                MafbRadioButton button = (MafbRadioButton) MafbRadioButton.inflate(activity,
                        R.drawable.tab_btn_tpl, null);
                button.setText(caption);
                BitmapDrawable icon = activity.loadAssetDrawable(image);
                // Icons are drawn at a fixed 40 by 40 pixel bound whatever the screen density.
                icon.setBounds(0, 0, 40, 40);
                button.setCompoundDrawables(null, icon, null, null);
                button.setTextColor(textColors);
                button.setTextSize(11.0F);
                // The item's full JSON is stored as the button's label so that
                // BarItemCheckListener can use it when the check state changes.
                button.setLabel(item.toString());
                button.setOnCheckedChangeListener(new BarItemCheckListener(activity, activeBackground));
                group.addView(button, i);
                button.setWidth(buttonWidth);
            }
            if(selectedIndex >= 0) {
                group.getChildAt(selectedIndex).performClick();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Requires startLocation or onCreate to have created the client, which onCreate always does.
     */
    static void stopLocation(BaseActivity activity) {
        activity.locationClient.stop();
    }

    /**
     * Stores the menu JSON in contextMenuData. onMenuItemSelected maps an item id in group 0 back
     * to an index in its "items" array, so ids must match those indexes.
     */
    static void showContextMenu(BaseActivity activity, String payload) {
        View view = activity.findViewById(R.id.mainFrameLayout);
        try {
            activity.contextMenuData = new JSONObject(payload);
            view.setOnCreateContextMenuListener(new JsonContextMenuListener(activity));
            view.showContextMenu();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null when the asset cannot be opened, after logging the IOException. Otherwise the
     * stream is decoded with default options and closed.
     */
    final BitmapDrawable loadAssetDrawable(String assetPath) {
        InputStream is = null;
        try {
            is = getAssets().open(assetPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        BitmapDrawable result = null;
        if(is != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
            result = new BitmapDrawable(null, bitmap);
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * The payload is kept in bluetoothPayload so that the list can be shown again after the enable
     * request (107) succeeds. The service is created once with uiHandler.
     */
    static void openBluetooth(BaseActivity activity, String payload) {
        activity.bluetoothPayload = payload;
        if(activity.bluetoothService == null) {
            activity.bluetoothService = new BluetoothService(activity.uiHandler);
        }
        // Runs while no adapter is known: it prepares the device list and registers the discovery
        // receiver. A non-null bluetoothDevices later tells onDestroy that the receiver needs
        // unregistering.
        if(activity.bluetoothAdapter == null) {
            activity.bluetoothDevices = new ArrayList<StringPair>();
            IntentFilter foundFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            activity.registerReceiver(activity.bluetoothReceiver, foundFilter);
            IntentFilter finishedFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            activity.registerReceiver(activity.bluetoothReceiver, finishedFilter);
            activity.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if(activity.bluetoothAdapter != null) {
            // A disabled adapter triggers the system enable prompt. A device without an adapter
            // gets no response at all.
            if(!activity.bluetoothAdapter.isEnabled()) {
                activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 107);
            }
            else {
                activity.showBluetoothDevices(activity.bluetoothPayload);
            }
        }
    }

    /**
     * Request 104 returns to onActivityResult, which passes only the first recognised phrase to
     * the page, quoted with JSONObject.quote. A missing recogniser is reported with a toast.
     */
    static void startSpeechRecognition(BaseActivity activity) {
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "开始讲话");
            activity.startActivityForResult(intent, 104);
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(activity.getApplicationContext(), "找不到语音设备", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Default title and empty text are filled in when the payload lacks them. A blank or null
     * payload uses defaults only.
     */
    final void showBluetoothDevices(String payload) {
        try {
            JSONObject config;
            if(payload == null || payload.trim().equals("")) {
                config = new JSONObject();
            }
            else {
                config = new JSONObject(payload);
            }
            if(!config.has("title")) {
                config.put("title", "Select Device");
            }
            if(!config.has("empty")) {
                config.put("empty", "No Device");
            }
            String emptyText = config.getString("empty");
            String title = config.getString("title");

            // Only bonded (paired) devices are listed. Each one becomes a name/address pair whose
            // list index is the menu item id used by onMenuItemSelected group 1.
            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
            bluetoothDevices.clear();
            for(BluetoothDevice device : pairedDevices) {
                bluetoothDevices.add(new StringPair(device.getName(), device.getAddress()));
            }
            final View anchorView = findViewById(R.id.loadingFrame);
            anchorView.setOnCreateContextMenuListener(new DeviceListContextMenuListener(this, title, emptyText));
            anchorView.showContextMenu();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    static void stopBluetooth(BaseActivity activity) {
        if(activity.bluetoothService != null) {
            activity.bluetoothService.stop();
        }
    }

    /**
     * The forwarder hands data received on the port back to this activity.
     */
    public final SerialPortConnection openSerialPort(String name, int baudRate, int databits, int stopBit) {
        SerialReceiveForwarder forwarder = new SerialReceiveForwarder(this);
        return SerialPortConnection.open(name, baudRate, databits, stopBit, forwarder);
    }

    public final String getStoredDeviceId() {
        return deviceId;
    }

    /**
     * Packs the values into a Message for handler. For example, onInit sends what 1100, arg1 1,
     * arg2 -1 and the pending speech text.
     */
    public final void sendUiMessage(int msgId, int action, int detail, String attachData) {
        Message message = new Message();
        message.what = msgId;
        message.arg1 = action;
        message.arg2 = detail;
        message.obj = attachData;
        handler.sendMessage(message);
    }

    /**
     * Delays StartReadingTask by 50 ms, posting it on handler.
     */
    public final void postLater(SerialPortConnection connection) {
        StartReadingTask task = new StartReadingTask(this, connection);
        handler.postDelayed(task, 50);
    }

    /**
     * The cropped image goes to tempDir with a "corpimg" prefix and a timestamp, the same prefix
     * onCreate deletes at startup. Request 110 reads the "photoTempPath" extra from the result.
     */
    public final void cropImage(String imagePath, int width, int height) {
        Intent intent = new Intent();
        intent.setClass(this, CroperActivity.class);

        intent.putExtra("url", imagePath);
        String savePath = tempDir + "corpimg" + (new SimpleDateFormat("yyyyMMddHHmmssSSS")).format(new Date()) + ".jpg";
        intent.putExtra("cropImagePath", savePath);
        intent.putExtra("width", width);
        intent.putExtra("height", height);
        startActivityForResult(intent, 110);
    }

    /**
     * Uses the package's launch intent with schemeUri set as its data. A package with no launch
     * intent only gets a toast.
     */
    public final void launchApp(String packageName, String schemeUri) {
        PackageManager pm = getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        if(intent == null) {
            Toast.makeText(this, "app(" + packageName + ") not found!", Toast.LENGTH_SHORT).show();
            return;
        }
        intent.setData(Uri.parse(schemeUri));
        startActivity(intent);
    }

    /**
     * componentName "main" becomes packageName + ".MainActivity", an empty name uses the package's
     * launch intent, and any other name is used as an explicit class in that package.
     */
    public final void launchAppComponent(String packageName, String componentName, String payload) {
        PackageManager pm = getPackageManager();
        if(!isAppInstalled(packageName)) {
            Toast.makeText(this, "app(" + packageName + ") not found!", Toast.LENGTH_SHORT).show();
        }
        else {
            Intent intent = null;
            if("main".equals(componentName)) {
                intent = new Intent(Intent.ACTION_MAIN);
                componentName = packageName + ".MainActivity";
            }
            if("".equals(componentName)) {
                intent = pm.getLaunchIntentForPackage(packageName);
            }
            else {
                intent = new Intent();
                intent.setComponent(new ComponentName(packageName,componentName));
            }

            // Each payload key becomes a string extra, except "data", which sets the intent URI.
            // Invalid JSON, or a value that is not a string, stops the loop silently, and the
            // activity is still started with whatever extras were added before.
            try {
                JSONObject extras = new JSONObject(payload);
                Iterator it = extras.keys();

                while(it.hasNext()) {
                    String param = it.next().toString();
                    String value = (String) extras.get(param);
                    if("data".equals(param)) {
                        intent.setData(Uri.parse(value));
                    }
                    else {
                        intent.putExtra(param, value);
                    }
                }
            }
            catch(Exception ex) {
            }
            startActivity(intent);
        }
    }

    /**
     * true keeps the soft keyboard always hidden. false returns to the unspecified default.
     */
    public final void setKeyboardAdjust(boolean value) {
       if(value) {
          getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
       }
       else {
           getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
       }
    }

    /**
     * Scans every installed package for an exact name match.
     */
    public final boolean isAppInstalled(String packageName) {
        List<PackageInfo> packageList = getPackageManager().getInstalledPackages(0); // 获取所以已安装程序的包信息
        if (packageList != null) {
            for (int i = 0; i < packageList.size(); i++) {
                PackageInfo info = packageList.get(i);
                if (info.packageName.equals(packageName)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public final String getDataPath() {
        return dataDir;
    }

    public final void setLoadingMessage(final String msg) {
        loadingMessage = msg;
    }

    /**
     * Maps keys the same way as launchAppComponent, except that getString turns non-string values
     * into text. Invalid JSON still sends the broadcast, carrying only the action.
     */
    public final void sendBroadcastJson(String action, String data) {
        Intent intent = new Intent(action, null);
        try {
            JSONObject payload = new JSONObject(data);
            Iterator it = payload.keys();
            while(it.hasNext()) {
                String param = it.next().toString();
                String value = payload.getString(param);
                if("data".equals(param)) {
                    intent.setData(Uri.parse(value));
                }
                else {
                    intent.putExtra(param, value);
                }
            }
        }
        catch(Exception ex) {
        }
        sendBroadcast(intent);
    }

    /**
     * Finishes and forgets the browser activity only if one is recorded, so repeated calls do
     * nothing.
     */
    public final void closeWebBrowser() {
        if(webBrowser != null) {
            webBrowser.finish();
            webBrowser = null;
        }
    }

    public final void setFilePickerArgs(final String argString) {
        filePickerArgs = argString;
    }

    /**
     * Runs one phone query per contact and joins the numbers with commas, so two numbers "a" and
     * "b" give "a,b", while a contact without numbers gets "".
     */
    public final JSONArray getContacts() throws JSONException {
        JSONArray result = new JSONArray();

        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver.query(uri, null, null, null, null);

        while (cursor.moveToNext()) {
            JSONObject contactData = new JSONObject();

            String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            contactData.put("id", id);

            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            contactData.put("name", name);

            Cursor phoneCursor = contentResolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
            String phone = "";
            while (phoneCursor.moveToNext()) {
                String temp = phoneCursor.getString(phoneCursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA));
                if("".equals(phone)) {
                    phone = temp;
                }
                else {
                    phone += "," + temp;
                }
            }
            contactData.put("phones", phone);

            result.put(contactData);

            phoneCursor.close();
        }
        cursor.close();
        return result;
    }

    public final void setConfirmMessage(final String msg) {
        confirmMessage = msg;
    }

    public final void setExtraData(final String data) {
        extraData = data;
    }

    /**
     * All setup happens only while nfcAdapter is null. Once it is set, later calls return true at
     * once without toasts or re-registering.
     */
    public final boolean enableNfcForeground() {
        if (nfcAdapter == null) {
            nfcAdapter = NfcAdapter.getDefaultAdapter(this);
            if (nfcAdapter == null) {
                Toast.makeText(this, "设备不支持NFC！", Toast.LENGTH_LONG).show();
                return false;
            }
            if (!nfcAdapter.isEnabled()) {
                Toast.makeText(this, "请在系统设置中先启用NFC功能！", Toast.LENGTH_LONG).show();
                return false;
            }
            else {
                Toast.makeText(this, "已启用NFC功能！", Toast.LENGTH_LONG).show();
                // The pending intent targets this activity class with SINGLE_TOP, so a tag is
                // delivered to onNewIntent, stored with setIntent and processed by onResume.
                nfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
                IntentFilter tech = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
                try {
                    tech.addDataType("*/*");
                } catch (IntentFilter.MalformedMimeTypeException e) {
                    throw new RuntimeException("fail", e);
                }
                techFilters = new IntentFilter[] { tech, };
                // Dispatch is limited to tech-discovered intents of any MIME type from tags that
                // expose the MifareClassic technology.
                techLists = new String[][] { new String[] { MifareClassic.class.getName() } };
                if(nfcAdapter != null) {
                    nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, techFilters, techLists);
                }
            }
        }
        return true;
    }

    /**
     * Clearing nfcAdapter also stops onResume and onPause from toggling dispatch, and lets the
     * next enableNfcForeground set everything up again.
     */
    public final void disableNfcForeground() {
        if(nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(this);
            nfcAdapter = null;
        }
    }

    /**
     * Returns true only when the client exists, is open, and send did not throw.
     */
    public final boolean sendSocketMessage(String body) {
        boolean result = false;
        if(webSocketClient != null && webSocketClient.isOpen()) {
            try {
                webSocketClient.send(body);
                result = true;
            }
            catch(Exception ex) {
            }
        }
        return result;
    }

    /**
     * Expects {"sectorIndex":n} plus "keyA" or "keyB" as hex. An empty key string uses
     * MifareClassic.KEY_DEFAULT, and keyA wins when both are given. With neither key, auth stays
     * false and no blocks are read. connectMifare must succeed first, and any failure ends up as
     * "error" in the result.
     */
    public final String readMifareSector(String config) {
        JSONObject result = new JSONObject();
        try {
            JSONObject sector = new JSONObject(config);
            int sectorIndex = sector.getInt("sectorIndex");
            result.put("sectorIndex", sectorIndex);
            boolean isAuth = false;
            if(sector.has("keyA")) {
                byte[] keyData = null;
                String keyString = sector.getString("keyA");
                if(keyString.equals("")) {
                    keyData = MifareClassic.KEY_DEFAULT;
                }
                else {
                    keyData = AppUtils.hexToBytes(keyString);
                }
                isAuth = mifareTag.authenticateSectorWithKeyA(sectorIndex, keyData);
            }
            else if(sector.has("keyB")) {
                byte[] keyData = null;
                String keyString = sector.getString("keyB");
                if(keyString.equals("")) {
                    keyData = MifareClassic.KEY_DEFAULT;
                }
                else {
                    keyData = AppUtils.hexToBytes(keyString);
                }
                isAuth = mifareTag.authenticateSectorWithKeyB(sectorIndex, keyData);
            }
            result.put("auth", isAuth);
            if(isAuth) {
                JSONArray blocks = new JSONArray();
                // Blocks are read in order from the sector's first block. On a 1K card, sector 1
                // has 4 blocks starting at block 4, giving four 32-character hex strings.
                int blockCount = mifareTag.getBlockCountInSector(sectorIndex);
                int blockIndex = mifareTag.sectorToBlock(sectorIndex);
                for(int i = 0;i < blockCount;i++) {
                    byte[] blockData = mifareTag.readBlock(blockIndex);
                    String blockContent = AppUtils.bytesToHex(blockData);
                    blocks.put(blockContent);
                    blockIndex++;
                }
                result.put("blocks", blocks);
            }
        }
        catch(Exception ex) {
            try {
                result.put("error", ex.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result.toString();
    }

    /**
     * Returns false when no MIFARE tag has been seen or connect throws.
     */
    public final boolean connectMifare() {
        boolean result = false;
        if(mifareTag != null) {
            try {
                mifareTag.connect();
                result = true;
            }
            catch(Exception ex) {
            }
        }
        return result;
    }

    /**
     * Uses the same key rules as readMifareSector. "success" becomes true only after every block
     * of the sector has been handled, so an exception part-way leaves earlier blocks written,
     * "success" false and an "error" entry.
     */
    public final String writeMifareSector(String config) {
        JSONObject result = new JSONObject();
        try {
            result.put("success", false);
            result.put("auth", false);
            JSONObject sector = new JSONObject(config);
            int sectorIndex = sector.getInt("sectorIndex");
            result.put("sectorIndex", sectorIndex);
            boolean isAuth = false;
            if(sector.has("keyA")) {
                byte[] keyData = null;
                String keyString = sector.getString("keyA");
                if(keyString.equals("")) {
                    keyData = MifareClassic.KEY_DEFAULT;
                }
                else {
                    keyData = AppUtils.hexToBytes(keyString);
                }
                isAuth = mifareTag.authenticateSectorWithKeyA(sectorIndex, keyData);
            }
            else if(sector.has("keyB")) {
                byte[] keyData = null;
                String keyString = sector.getString("keyB");
                if(keyString.equals("")) {
                    keyData = MifareClassic.KEY_DEFAULT;
                }
                else {
                    keyData = AppUtils.hexToBytes(keyString);
                }
                isAuth = mifareTag.authenticateSectorWithKeyB(sectorIndex, keyData);
            }
            result.put("auth", isAuth);
            if(isAuth) {
                JSONArray blocks = sector.getJSONArray("blocks");
                int blockCount = mifareTag.getBlockCountInSector(sectorIndex);
                int blockIndex = mifareTag.sectorToBlock(sectorIndex);
                // The loop covers every block of the sector, including its last one, which on
                // MIFARE Classic is the sector trailer holding the keys and access bits.
                for(int i = 0;i < blockCount;i++) {
                    // Missing entries, including indexes beyond the array's length (for which
                    // isNull returns true), and empty strings leave that block untouched.
                    if(blocks.isNull(i)) {
                        blockIndex++;
                        continue;
                    }
                    String blockString = blocks.getString(i);
                    if(blockString.equals("")) {
                        blockIndex++;
                        continue;
                    }
                    // Short hex is right-padded with "0" to 32 characters, that is 16 bytes, so
                    // "ABCD" is written as ABCD followed by 28 zeros.
                    if(blockString.length() < 32) {
                        int padding = 32 - blockString.length();
                        for(int j = 0;j < padding;j++) {
                            blockString = blockString + "0";
                        }
                    }
                    byte[] blockData = AppUtils.hexToBytes(blockString);
                    mifareTag.writeBlock(blockIndex, blockData);
                    blockIndex++;
                }
                result.put("success", true);
            }
        }
        catch(Exception ex) {
            try {
                result.put("error", ex.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result.toString();
    }

    public final void closeMifare() {
        if(mifareTag != null) {
            try {
                mifareTag.close();
            }
            catch(Exception ex) {
            }
        }
    }

    /**
     * Wraps the text, using the platform default charset, in one "text/plain" MIME record. An NDEF
     * tag must be writable and large enough for the encoded message. A tag that only supports
     * NdefFormatable is formatted with the message. The result always carries "success", and the
     * format path sets an "error" text even when it succeeds.
     */
    public final String writeNfcTag(String data) {
        JSONObject result = new JSONObject();
        try {
            result.put("success", false);
            byte[] payload = data.getBytes();
            NdefRecord record = new NdefRecord(NdefRecord.TNF_MIME_MEDIA, "text/plain".getBytes(), new byte[0], payload);
            NdefMessage msg = new NdefMessage(new NdefRecord[] { record });
            int size = msg.toByteArray().length;
            Ndef ndef = Ndef.get(currentTag);
            if (ndef != null) {
                ndef.connect();
                if (!ndef.isWritable()) {
                    result.put("error", "tag不允许写入");
                } else if (ndef.getMaxSize() < size) {
                    result.put("error", "文件大小超出容量");
                } else {
                    ndef.writeNdefMessage(msg);
                    result.put("success", true);
                }
                ndef.close();
            } else {
                NdefFormatable format = NdefFormatable.get(currentTag);
                if (format != null) {
                    try {
                        format.connect();
                        format.format(msg);
                        result.put("error", "格式化tag并且写入message");
                        result.put("success", true);
                        format.close();
                    } catch (IOException e) {
                        result.put("error", "格式化tag失败.");
                    }
                } else {
                    result.put("error", "Tag不支持NDEF");
                }
            }
        }
        catch(Exception ex) {
            try {
                result.put("error", "写入数据失败");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result.toString();
    }

    /**
     * Hook called from onCreate after the web view, handler and welcome screen are set up, and
     * before the guard service starts and the push receiver is registered.
     */
    protected void onAppReady() {

    }

    /**
     * Non-null only after controlScanner has registered scanReceiver, so onDestroy uses it to
     * decide whether to unregister.
     */
    private IntentFilter scanFilter = null;
    /**
     * Registered in onCreate for the push connected and closed actions and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver pushStateReceiver = new PushStateReceiver(this);

    /**
     * Given to every BluetoothService created by openBluetooth.
     */
    final Handler uiHandler = new BluetoothMessageHandler(this);

    public final String controlScanner(String payload) {
        JSONObject result = new JSONObject();
        try {
            result.put("success", false);
            // Nothing is sent unless the scan service appears among the running services.
            if(!isServiceRunning("com.android.scanservice.ScanService")) {
                result.put("error", "未检测到扫描服务");
                return result.toString();
            }
            if(scanFilter == null) {
                scanFilter = new IntentFilter();
                scanFilter.addAction("com.android.scancontext");
                scanFilter.addAction("com.android.scanservice.scancontext");
                registerReceiver(scanReceiver, scanFilter);
            }
            JSONObject config = new JSONObject(payload);
            if(config.has("scandevice")) {
                String value = config.getString("scandevice");
                // Any "scandevice" value other than "on" becomes "off".
                if(!"on".equals(value)) { value = "off"; }
                Intent intent = new Intent("com.android.scanservice.scan." + value, null);
                sendBroadcast(intent);
            }
            if(config.has("foreground")) {
                Intent intent = new Intent("com.android.scanservice.output.foreground", null);
                Boolean value = config.getBoolean("foreground");
                intent.putExtra("Scan_output_foreground", value);
                sendBroadcast(intent);
            }
            if(config.has("scanbutton")) {
                String value = config.getString("scanbutton");
                String scanMode = null;
                // "down" and "up" pick their own button actions, and every other value goes to the
                // "enable" action. The enabled extra is true only for the exact value "enable" and
                // false for "disabled", so "disabled" sends the enable action carrying false.
                if(!"down".equals(value) && !"up".equals(value)) {
                    scanMode = "enable";
                }
                else {
                    scanMode = value;
                }
                if(scanMode != null) {
                    Intent intent = new Intent("com.android.scanservice.scan.button." + scanMode, null);
                    if("enable".equals(value)) {
                        intent.putExtra("Scan_button_enabled", true);
                    }
                    else if("disabled".equals(value)) {
                        intent.putExtra("Scan_button_enabled", false);
                    }
                    sendBroadcast(intent);
                }
            }
            result.put("success", true);
        }
        catch(Exception ex) {
            try {
                result.put("error", "操作失败");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result.toString();
    }

    /**
     * Empty here. Every callback to the page in this class goes through it, so a subclass must
     * override it to deliver scripts to the web view.
     */
    protected void runJavascript(String script) {

    }

    private BroadcastReceiver scanReceiver = new ScanResultReceiver(this);

    /*
     *  passed: a JSON array of byte values, or text that is sent GBK-encoded.
     */
    public final boolean writeBluetoothData(String param) {
        boolean result = false;
        if(bluetoothService != null && bluetoothService.getState() == 3) {
            byte[] data = null;
            if(param.startsWith("[") && param.endsWith("]")) {
                try {
                    JSONArray array = new JSONArray(param);
                    data = new byte[array.length()];
                    for (int i = 0; i < array.length(); i++) {
                        data[i] = (byte) array.getInt(i);
                    }
                }
                catch(JSONException ex) {
                    return result;
                }
            }
            else {
                try {
                    // Other text is encoded as GBK, falling back to the platform default charset
                    // if GBK is unsupported.
                    data = param.getBytes("GBK");
                }
                catch (UnsupportedEncodingException e) {
                    data = param.getBytes();
                }
            }
            bluetoothService.write(data);
            result = true;
        }
        return result;
    }

    /**
     * Wraps the asset text unchanged as the "data" value, joining lines without separators, so the
     * asset must be JSON that stays valid when its lines are concatenated. On failure, the
     * exception message is placed in quotes as "data".
     */
    public final String readAssetJson(String path) {
        StringBuffer result = new StringBuffer();
        try {
            result.append("{\"success\":true,\"data\":");
            InputStreamReader isr = new InputStreamReader(getAssets().open(path));
            BufferedReader br = new BufferedReader(isr);
            while(true) {
                String line;
                if((line = br.readLine()) != null) {
                    result.append(line);
                }
                else {
                    break;
                }
            }
            isr.close();
            result.append("}");
            return result.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "{\"success\":false,\"data\":\"" + e.getLocalizedMessage() + "\"}";
        }
    }

    /**
     * Encodes 300 by 300 pixels with error correction level M, UTF-8 and a one-module margin,
     * overwriting the same qrcode.jpg each time. The timestamp query makes each returned string
     * distinct even though the file name is fixed. Failure returns "".
     */
    public final String generateQrCode(String content) {
        HashMap<EncodeHintType, Object> hints = new HashMap();
        hints.put(EncodeHintType.CHARACTER_SET,"UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
        hints.put(EncodeHintType.MARGIN,1);

        String result = "";
        try {
            BitMatrix bitMatrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, 300, 300, hints);
            String filePath = imageDir + "qrcode.jpg";
            com.velvirel.exts.barcode.BarcodeImageWriter.writeJpeg(bitMatrix, new File(filePath));
            result = filePath + "?t=" + (new SimpleDateFormat("yyyyMMddHHmmssSSS")).format(new Date());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Runs the decode in a BarcodeScanTask, which reports on its own.
     */
    public final void decodeBarcodeImage(String imagePath) {
        BarcodeScanTask task = new BarcodeScanTask(this, imagePath);
        task.execute();
    }

    /**
     * Checks at most the first 100 running services for an exact class-name match, logging each
     * name it sees.
     */
    private boolean isServiceRunning(String name) {
        ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> list = activityManager.getRunningServices(100);
        if(list.size() > 0) {
            for(int i = 0;i < list.size();i++) {
                String className = list.get(i).service.getClassName();
                Log.i("mafb", className);
                if(className.equals(name)) {
                    return true;
                }
            }
            return false;
        }
        else {
            return false;
        }
    }

    /**
     * Registered by openBluetooth for device-found and discovery-finished broadcasts.
     */
    final BroadcastReceiver bluetoothReceiver = new BluetoothDiscoveryReceiver(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Extras and data are taken before any case runs. Cases that read data or intent directly,
        // such as 103, 106 and 110, need the returning activity to have supplied an intent.
        Bundle data = null;
        Uri currentFileUri = null;

        String path = "";

        if (intent != null) {
            data = intent.getExtras();
            currentFileUri = intent.getData();
        }
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    path = MobileBridge.getFilePath(this, currentFileUri);
                    resultMap.put("selectFilePath", path);
                    runJavascript("javascript:application.selectFileResult();");
                }
                break;
            case 102:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // Quality 8 or below is passed to scaling, and anything higher to
                        // compression, reading the fixed temp file that takePhoto chose.
                        if(photoQuality <= 8) {
                            AppUtils.scaleImage(photoFilePath, photoSavePath, photoQuality);
                        }
                        else {
                            AppUtils.compressImage(photoFilePath, photoSavePath, photoQuality);
                        }

                        resultMap.put("selectFilePath", photoSavePath);

                        runJavascript("javascript:application.selectFileResult();");
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(), ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 103: // scan barcode callback:
                // The scan and handwriting screens report success with the R.id.return_scan_result
                // value as their result code rather than RESULT_OK. A failed scan clears "BarCode"
                // to "".
                if (resultCode == R.id.return_scan_result) {
                    String barcodeValue = data.getString("BarCode");
                    resultMap.put("BarCode", barcodeValue);
                    runJavascript("javascript:application.scanBarCodeResult();");
                }
                else {
                    resultMap.put("BarCode", "");
                }
                break;
            case 104:
                if (resultCode == RESULT_OK && intent != null) {
                    ArrayList<String> text = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    runJavascript("javascript:application.speedTextResult(" + JSONObject.quote(text.get(0)) + ");");
                }
                break;
            case 105:
                if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                    if(textToSpeech == null) {
                        // The engine is created with this activity as its init listener, so onInit
                        // continues the speak flow started in speak().
                        textToSpeech = new TextToSpeech(this, this, "com.iflytek.tts");
                    }
                } else {
                    Toast.makeText(this, "请先安装TTS引擎.", Toast.LENGTH_LONG).show();
                }
                break;
            case 106:
                if (resultCode == R.id.return_scan_result) {
                    String imagePath = intent.getStringExtra("selectFilePath");
                    runJavascript("javascript:application.hwbResult(" + JSONObject.quote(imagePath) + ");");
                }
                break;
            case 107:
                if (resultCode == RESULT_OK) {
                    showBluetoothDevices(this.bluetoothPayload);
                }
                break;
            case 108:
                runJavascript("javascript:application.onWebBrowserClose();");
                break;
            case 109: // the page's file input
                // A cancelled pick passes null so that the web view's pending file request still
                // gets an answer.
                webView.receiveUploadFile(resultCode == RESULT_OK ? currentFileUri : null);
                break;
            case 110:
                if (resultCode == RESULT_OK) { // 判断是否成功
                    String cropImagePath = data.getString("photoTempPath");
                    resultMap.put("selectFilePath", cropImagePath);
                    runJavascript("javascript:application.selectFileResult();");
                }
                break;
        }
    }

    String bluetoothDeviceName = null;
    /**
     * Holds the payload of the last openBluetooth call so that request 107 can show the device
     * list after Bluetooth is switched on.
     */
    String bluetoothPayload = null;

    BluetoothAdapter bluetoothAdapter = null;
    /**
     * Filled with paired devices by showBluetoothDevices. Its non-null state also marks that
     * bluetoothReceiver is registered.
     */
    ArrayList<StringPair> bluetoothDevices = null;

    BluetoothService bluetoothService = null;

    @Override
    protected Dialog onCreateDialog(int id) {
        // No managed dialogs are provided. Every dialog here is built and shown directly.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        // Strips a leading "com.mafb." from the package name, so "com.mafb.demo" gives "demo". A
        // package name without that prefix is used whole.
        appName = getPackageName().replaceFirst("com\\.mafb\\.", "");
        if (Environment.getExternalStorageDirectory().exists()) {
            dataDir = Environment.getExternalStorageDirectory().toString() + "/" + appName;
        } else {
            dataDir = "/system/" + appName;
        }
        File folder = new File(dataDir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        PackageManager packageManager = getPackageManager();
        String packageName = getPackageName();
        try {
            packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        imageDir = dataDir + "/images/";
        tempDir = dataDir + "/temp/";

        folder = new File(imageDir);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        folder = new File(tempDir);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        // Removes crop results left over from earlier runs, since cropImage writes each one under
        // a new timestamp name.
        AppUtils.deleteFiles(tempDir, "corpimg");

        locationClient = new LocationClient(this);
        // The key stays empty until startLocation supplies one.
        locationClient.setAK("");
        locationClient.registerLocationListener(new BaiduLocationListener(this));

        MavExtends.activity = this;
        deviceStore = new PrefsStore(this);
        deviceId = deviceStore.get("_sys_deviceId");
        if (deviceId == null || deviceId.equals("")) {
            // Generated only when nothing usable is stored, so the id survives restarts as long as
            // the preferences do.
            deviceId = AppUtils.generateDeviceId();
            deviceStore.put("_sys_deviceId", deviceId);
        }

        MavExtends.activity = this;

        LinearLayout mainFrame = (LinearLayout) findViewById(R.id.mainFrameLayout);
        // The web view is inserted at index 0 of the main frame and exposed through
        // MavExtends.webview for other code.
        webView = new MafbWebViewo(this);

        mainFrame.addView(webView,0);
        webView.clearCache();

        MavExtends.webview = webView;

        reconnectRunnable = new WebSocketReconnector(this);

        // handler must exist before startScanService below, which posts the welcome dismissal to
        // it.
        handler = new ActivityMessageHandler(this);

        try {
            ImageView imageView = (ImageView) findViewById(R.id.welcomImageView);
            InputStream is = null;
            // Tries "res/welcome.jpg" first and then "images/logo.png". If both fail, the outer
            // catch dismisses the welcome screen after 0 ms instead of 6000.
            try {
                is = getAssets().open("res/welcome.jpg");
            }
            catch(Exception ex) {
                is = getAssets().open("images/logo.png");
            }
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            imageView.setImageBitmap(bitmap);
            is.close();

            startScanService(6000);
        }
        catch(Exception ex) {
            startScanService(0);
        }

        onAppReady();

        // Starts MafbGuardService after onAppReady has run.
        Intent intent = new Intent(this, MafbGuardService.class);
        startService(intent);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.velvirel.push.connected");
        filter.addAction("com.velvirel.push.closed");
        registerReceiver(pushStateReceiver, filter);
    }

    private MafbWebViewo webView;

    @Override
    protected void onDestroy() {
        // The web view is destroyed before super.onDestroy. Each receiver is unregistered only
        // when its registration marker is set, because unregistering a receiver that was never
        // registered throws.
        if(webView != null) {
            webView.destroy();
        }
        super.onDestroy();
        if(scanFilter != null) {
            unregisterReceiver(scanReceiver);
        }
        unregisterReceiver(pushStateReceiver);
        if(bluetoothDevices != null) {
            unregisterReceiver(bluetoothReceiver);
        }
    }

    @Override
    public void onInit(int status) {
        // On success the pending text goes through handler as message 1100. On error only a toast
        // is shown and the text stays in pendingSpeech.
        if(status == TextToSpeech.SUCCESS) {
            sendUiMessage(1100, 1, -1, pendingSpeech);
        }
        else if(status == TextToSpeech.ERROR) {
            Toast.makeText(this, "TTS引擎初始化失败.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        String keyValue = null;
        switch (keyCode) {
            // Back and menu are always consumed and forwarded to the page as onFunctionKeyPress,
            // so the back key never closes the activity by itself. All other keys use default
            // handling.
            case KeyEvent.KEYCODE_BACK:
                keyValue = "back";
                break;
            case KeyEvent.KEYCODE_MENU:
                keyValue = "menu";
                break;
        }
        if(keyValue != null) {
            runJavascript("javascript:application.onFunctionKeyPress(\"" + keyValue + "\");");
            result = true;
        }
        else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    JSONObject contextMenuData;

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        try {
            // Group 0 items come from showContextMenu and send the matching JSON item to the page.
            // Group 1 items come from showBluetoothDevices and connect to the device at that list
            // index if its address is valid. Errors are logged and the method always returns true.
            if(item.getGroupId() == 0) {
                JSONArray items = contextMenuData.getJSONArray("items");
                JSONObject data = items.getJSONObject(item.getItemId());
                String javascript = "javascript:application.onMenuItemSelected(" + data.toString() + ");";
                runJavascript(javascript);
            }
            else if(item.getGroupId() == 1) {
                StringPair pair = bluetoothDevices.get(item.getItemId());
                String address = pair.getValue();
                if(BluetoothAdapter.checkBluetoothAddress(address)) {
                    BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
                    bluetoothService.connect(device);
                }
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Storing the intent lets the following onResume find a tag delivered through the
        // SINGLE_TOP pending intent.
        setIntent(intent);
    }

    @Override
    public void onPause() {
        paused = true;
        super.onPause();
        // Foreground dispatch is switched off while paused and switched back on in onResume.
        if(nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A client that exists but is closed is reconnected at once rather than waiting for the
        // next scheduled attempt.
        if(webSocketClient != null && !webSocketClient.isOpen()) {
            reconnectRunnable.run();
        }

        Intent intent = getIntent();
        // Everything in this block depends on getIntent() being non-null. After a tag intent has
        // been consumed with setIntent(null), later resumes skip it until a new intent arrives.
        if(intent != null) {
            if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
                // Clearing the intent keeps the same tag from being reported again on a later
                // resume.
                setIntent(null);

                currentTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                // MifareClassic.get gives null for tags without that technology, so getSize
                // throws. The catch below swallows it and the page is not told about the tag.
                mifareTag = MifareClassic.get(currentTag);

                JSONObject json = new JSONObject();
                try {
                    json.put("ndef", parseNdefIntent(intent));
                    json.put("tagId", AppUtils.bytesToHex(currentTag.getId()));
                    json.put("tagSize", mifareTag.getSize());

                    JSONArray array = new JSONArray();
                    for (String item : currentTag.getTechList()) {
                        array.put(item);
                    }
                    json.put("techList", array);
                    json.put("sectorCount", mifareTag.getSectorCount());

                    int type = mifareTag.getType();
                    String typeString = "";
                    switch(type) {
                        case MifareClassic.TYPE_CLASSIC:
                            typeString = "TYPE_CLASSIC";
                            break;
                        case MifareClassic.TYPE_PLUS:
                            typeString = "TYPE_PLUS";
                            break;
                        case MifareClassic.TYPE_PRO:
                            typeString = "TYPE_PRO";
                            break;
                        case MifareClassic.TYPE_UNKNOWN:
                            typeString = "TYPE_UNKNOWN";
                            break;
                    }

                    json.put("tagType", typeString);

                    String javascript = "javascript:NfcDevice.onTouch(" + json.toString() + ");";
                    runJavascript(javascript);
                } catch (Exception ex) {

                }
            }
            if(nfcAdapter != null) {
                nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, techFilters, techLists);
            }

            // The service is started again only when getState() returns 0.
            if(bluetoothService != null && bluetoothService.getState() == 0) {
                bluetoothService.start();
            }

            // Only a resume that follows onPause tells the page, and only if it defines
            // onActiveFromBackground.
            if(paused) {
                String script = "javascript:if(typeof(application.onActiveFromBackground) != \"undefined\") application.onActiveFromBackground();";
                runJavascript(script);
            }
            paused = false;
        }
    }

}
