/*
 * Dispatches calls from web page script to native code. execute splits a slash-separated call path
 * and picks a branch by its first segment. Each branch either returns a string at once or posts a
 * Message to the handler of the activity held in MavExtends.activity, which acts on it later.
 * Later path segments carry small options, and args carries the main payload. State shared across
 * calls includes the flashlight Camera and a cache of opened properties files, keyed by the handle
 * that createProperties builds and that the PropertiesObject actions look up.
 */
package com.velvirel.mobile;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Message;
import android.provider.MediaStore.MediaColumns;

import com.velvirel.exts.MavExtends;
import com.velvirel.exts.PropertiesFile;
import com.velvirel.exts.Rc4Codec;
import com.velvirel.exts.SerialPortConnection;
import com.velvirel.exts.UShare;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * app安装候，在WebView网页中调用本地Json接口
 */
public final class MobileBridge {
	
	private static Thread wbt = null;
	/**
	 * Shared across flashlight calls so that the camera handle that turned the torch on is the
	 * same one that turns it off.
	 */
	private static Camera flashCamera = null ;// 闪光灯用
	
	/**
	 * 保存已打开的配置文件对象,避免重复读取
	 */
	public static final HashMap propertiesCache = new HashMap();
	
	/**
	 * 通过文件句柄获取对象
	 */
	private static PropertiesFile findProperties(String handle){
		// Handles are the strings returned by createProperties: a '#' followed by an MD5 of the
		// name. An unknown handle yields null.
		return (PropertiesFile) propertiesCache.get(handle);
	}
	
    /**
     * Returns null when the scheme is neither content nor file. It also returns null when the
     * content query fails or finds no row, because any exception is swallowed and filePath keeps
     * its initial null.
     */
    public static String getFilePath(Context ctx,Uri uri) {
        String filePath = null;
        String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) {
            String[] filePathColumn = {MediaColumns.DATA};
            try{
                // A content Uri is resolved by reading the media DATA column of the first row the
                // resolver returns.
                Cursor cursor = ctx.getContentResolver().query(uri, filePathColumn, null, null, null);
                int columnIndex = cursor.getColumnIndexOrThrow(MediaColumns.DATA);
                if(cursor.moveToFirst()) filePath = cursor.getString(columnIndex);
                cursor.close();
            }catch(Exception ex){
            }
        } else if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
            // For a file Uri, the path part is already the filesystem path.
            filePath = uri.getPath();
        }
        return filePath;
    }	

	/**
	 * 调用本地Json格式接口
	 * @param callPath /分隔
	 * @param args 接口参数
	 */
	public static String execute(String callPath,String args){
		
		BaseActivity _ctx = MavExtends.activity;
		String _result = null;
		Message msg;
		// Cleared on every call so that picker arguments left by an earlier call do not carry into
		// this one. Branches that need them set them again before posting.
		_ctx.setFilePickerArgs("");
		// The limit of -1 keeps trailing empty segments. For example, 'cropImage//' yields three
		// segments with an empty width and height, which the cropImage branch maps to its default
		// of 150.
		String[] cs = callPath.split("/", -1);
		// The first segment selects the action and later segments are positional options. A branch
		// that indexes cs without a length check needs the caller to supply those segments, or an
		// ArrayIndexOutOfBoundsException leaves execute.
		String c = cs[0];

		if(c.equals("platform")){
			_result = "android";
		}else if(c.equals("isVirtualDevice")){
			_result = "false";
		}else if(c.equals("sendMessage")){// 发送消息, args为what, 参数 arg1(true/false)/arg2
			msg = new Message();
			// args must be a decimal integer, or parseInt throws NumberFormatException. Example:
			// path 'sendMessage/true/7' with args '5' posts what 5, arg1 1, arg2 7.
			msg.what = Integer.parseInt(args);
			if(cs.length > 1) msg.arg1 = "true".equals(cs[1]) ? 1 : 0;
			if(cs.length > 2) msg.arg2 = AppUtils.parseInt(cs[2], 0);
			_ctx.handler.sendMessage(msg);
		}else if(c.equals("home")){// Home键
			msg = new Message();
			msg.what = -3;
			_ctx.handler.sendMessage(msg);
	
		}else if(c.equals("exit")){ // 退出系统, 消息what为-2
			msg = new Message();
			msg.what = -2;
			// The confirm text is stored on the activity before the message is posted, so the
			// handler can read it when the message runs.
			_ctx.setConfirmMessage(args);
			_ctx.handler.sendMessage(msg);
	
		}else if(c.equals("callTel")){
			AppUtils.callTel(args);
	
		}else if(c.equals("sendSms")){
			_result = AppUtils.sendSms(cs[1], args);
	
		}else if(c.equals("getDeviceId")){
			_result = AppUtils.getDeviceId();
	
		}else if(c.equals("getDeviceIdA")){
			String deviceId = AppUtils.getDeviceIdAlt();
			// Falls back to the id stored by the activity when the alternative lookup gives null
			// or an empty string.
			if(deviceId==null || deviceId.equals("")) deviceId = _ctx.getStoredDeviceId();
			_result = deviceId;
	
		}else if(c.equals("flashlight")) {// 打开/关闭 闪光灯
			// Any args other than exactly 'true' turns the torch off.
			boolean lightState = "true".equals(args);
			try{
				// Opened lazily on the first call and reused while the torch stays on.
				if(flashCamera == null) flashCamera = Camera.open();
				if(lightState){
		            Camera.Parameters parameters = flashCamera.getParameters();
		            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		            flashCamera.setParameters(parameters);
				}else{
		            Camera.Parameters parameters = flashCamera.getParameters();
		            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		            flashCamera.setParameters(parameters);
		            // Releasing and nulling the camera on switch-off makes the next turn-on reopen
		            // it.
		            flashCamera.release();
		            flashCamera = null;
				}
			}catch(Exception ex){
				// Camera failures are only logged, and execute then returns its unset null result.
				ex.printStackTrace();
			}
	// 以下是一些字符串处理的方法 -----------------------------------------------------------
		}else if(c.equals("md5")){//-MD5
			_result = AppUtils.md5(args);
		}else if(c.equals("rc4")){ // RC4加密/解密, 参数 encry|decry/key
			// Starts as an empty string so that an unknown mode in cs[1] returns "" rather than
			// null. cs[2] is passed as the key.
			_result = "";
			if(cs[1].equals("encry")) _result = Rc4Codec.encrypt(args, cs[2]);
			else if(cs[1].equals("decry")) _result = Rc4Codec.decrypt(args, cs[2]);
	// 以下是一些文件、图片的方法 -------------------------------------------------------------
		}else if(c.equals("getData")){ // 从内存里取回数据,参数 name/是否删除原数据
			String name = cs[1];
			// Only the exact text 'true' removes the entry. The value is read before removal, so
			// it is still returned; a missing name gives null.
			boolean remove = "true".equals(cs[2]);
			HashMap dataMap = _ctx.resultMap;
			_result = (String) dataMap.get(name);
			if(remove) dataMap.remove(name);
		}else if(c.equals("hasData")){ // 检测一下内存里是否有此数据,参数 name
			String name = cs[1];
			HashMap dataMap = _ctx.resultMap;
			// Uses containsKey, so a name saved with a null args value still reports 'true'.
			if(dataMap.containsKey(name)) _result = "true";
			else _result = "false";
		}else if(c.equals("saveData")){ // 保存数据到内存里,参数 name Extra
			String name = cs[1];
			HashMap dataMap = _ctx.resultMap;
			// Overwrites any earlier value under the same name and returns null.
			dataMap.put(name, args);
		}else if(c.equals("selectFile")){// 选择文件, 文件过滤条件 filter
			msg = new Message();
			msg.what = 100;
			// The filter reaches the handler through the activity's picker arguments, set after
			// the reset at the top of execute, rather than through the message.
			_ctx.setFilePickerArgs(args);
			_ctx.handler.sendMessage(msg);
		}else if(c.equals("selectImage")){// 选择图片 selectFile的快捷
			msg = new Message();
			msg.what = 101;
			_ctx.handler.sendMessage(msg);
		}else if(c.equals("cropImage")){// 图片裁减, 参数 宽/高 (默认150)
			msg = new Message();
			msg.what = 1011;
			// An empty width or height segment becomes 150, and a non-numeric one throws
			// NumberFormatException. Example: 'cropImage/300/' gives arg1 300 and arg2 150.
			msg.arg1 = "".equals(cs[1]) ? 150 : Integer.parseInt(cs[1]);
			msg.arg2 = "".equals(cs[2]) ? 150 : Integer.parseInt(cs[2]);
			msg.obj = args;
			_ctx.handler.sendMessage(msg);
		}else if(c.equals("capturePhoto")){ // 拍照
			msg = new Message();
			msg.what = 104;
			// cs[1] is parsed with 1 passed as the fallback, and args rides in msg.obj.
			msg.arg1 = AppUtils.parseInt(cs[1], 1);
			msg.obj = args;
			_ctx.handler.sendMessage(msg);
			
		}else if(c.equals("openUrl")){ // 打开一个URL窗口
			msg = new Message();
			msg.what = 105;
			// Each flag is 1 only for the exact text 'true'. args travels through the picker
			// arguments instead of msg.obj.
			msg.arg1 = cs[1].equals("true") ? 1 : 0;
			msg.arg2 = cs[2].equals("true") ? 1 : 0;
			_ctx.setFilePickerArgs(args);
			_ctx.handler.sendMessage(msg);
		}else if(c.equals("closeUrl")){ // 关闭URL窗口
			_ctx.closeWebBrowser();
		}else if(c.equals("openUrlCall")){ // 打开URL窗口后调用的JS
			if(_ctx.webBrowser != null){
				_ctx.webBrowser.runScript(args);
			}
			// Returns null at once. The script runs only when a browser window exists.
			return null;
		}else if(c.equals("selectDate")){ // 选择一个日期
			msg = new Message();
			msg.what = 106;
			// An unrecognised mode in cs[2] leaves arg1 at the Message default of 0, which is the
			// same as 'date'.
			if("date".equals(cs[2])) msg.arg1 = 0;
			else if("time".equals(cs[2])) msg.arg1 = 1;
			else if("datetime".equals(cs[2])) msg.arg1 = 2;
			msg.obj = args;
			// cs[1] goes through the picker arguments while args rides in msg.obj.
			_ctx.setFilePickerArgs(cs[1]);
			_ctx.handler.sendMessage(msg);
		}else if(c.equals("recordAudio")){ // 录制音频
			msg = new Message();
			msg.what = 1070;
			_ctx.handler.sendMessage(msg);
		}else if(c.equals("playAudio")){ // 播放音频
			msg = new Message();
			msg.what = 1071;
			_ctx.setFilePickerArgs(args);
			_ctx.handler.sendMessage(msg);
		}else if(c.equals("stopAudio")){ // 停止播放
			msg = new Message();
			msg.what = 1072;
			_ctx.handler.sendMessage(msg);
		}else if(c.equals("playVideo")){ // 播放视频
			// cs[1] is optional, and when it is absent the system player flag is false.
			boolean systemPlayer = (cs.length > 1 ? cs[1] : "false").equals("true");
			sendToActivity(1076, systemPlayer ? 1 : 0, -1, args);
		}else if(c.equals("uploadFile")){// 上传文件
			msg = new Message();
			msg.what = 1051;
			// Upload and download share the activity's extra data slot, which is written before
			// posting so the handler sees it.
			_ctx.setExtraData(args);
			_ctx.handler.sendMessage(msg);
		}else if(c.equals("downloadFile")){// 下载文件
			msg = new Message();
			msg.what = 1052;
			_ctx.setExtraData(args);
			_ctx.handler.sendMessage(msg);
		// APP安装与卸载
		}else if(c.equals("installApk")){
			msg = new Message();
			msg.what = 1061;
			_ctx.setFilePickerArgs(args);
			_ctx.handler.sendMessage(msg);
		}else if(c.equals("uninstallApk")){
			msg = new Message();
			msg.what = 1062;
			_ctx.setFilePickerArgs(args);
			_ctx.handler.sendMessage(msg);
		}else if(c.equals("isInstalledApk")){
			boolean installed = _ctx.isAppInstalled(cs[1]);
			return String.valueOf(installed);
	// 一些窗口特效 进度条等 ---------------------------------------------------------
		}else if(c.equals("showLoadingDialog")){
			// The loading text is stored before posting so the handler can read it when it
			// processes the message.
			_ctx.setLoadingMessage(args);
			msg = new Message();
			msg.what = 102;
			_ctx.handler.sendMessage(msg);
		}else if(c.equals("hideLoadingDialog")){
			msg = new Message();
			msg.what = 103;
			_ctx.handler.sendMessage(msg);
	// 文件快捷的数据存储用 ----------------------------------------------------------
		}else if(c.equals("writeAppData")){
			// cs[1] names the entry, and the boolean from writeData is returned as text.
			return String.valueOf(_ctx.deviceStore.writeData(cs[1], args));
		}else if(c.equals("readAppData")){
			return _ctx.deviceStore.readData(cs[1]);
	// 本地存储SQLite的简单操作-----------------------------------------------------
		}else if(c.equals("sqlite_query")){
			String sql = cs[1];
			// Segments after the action are rejoined with '/' so that SQL containing slashes
			// survives the split. Example: 'sqlite_query/select a/b from t' is rebuilt as 'select
			// a/b from t', and args is passed alongside.
			for(int i=2;i<cs.length;i++) sql += "/" + cs[i];
			return _ctx.deviceStore.query(sql, args);
		}else if(c.equals("sqlite_execSql")){
			String sql = cs[1];
			for(int i=2;i<cs.length;i++) sql += "/" + cs[i];
			return _ctx.deviceStore.execSql(sql, args);
	// 获取手机、SIM卡信息 -----------------------------------------------------------
		}else if(c.equals("getPhoneNumber1")){
			return AppUtils.getPhoneNumber();
		}else if(c.equals("getSubscriberId")){
			return AppUtils.getSubscriberId();
		}else if(c.equals("getNetworkAvailable")){
			return AppUtils.isNetworkAvailable() ? "true" : "false";
		}else if(c.equals("getNetworkConnected")){
			return AppUtils.isNetworkConnected() ? "true" : "false";
		}else if(c.equals("getNetworkType")){
			return AppUtils.getNetworkType();
	// 操作配置文件对象-------------------------------------------------------------
		}else if(c.equals("PropertiesObject")){
			// cs[1] is the handle from an earlier create and cs[2] is the action. create ignores
			// the handle and uses args as the name.
			String handle = cs[1];
			String action = cs[2];
			if(action.equals("create")){
				// Returns the handle, or an exception message when loading fails.
				return createProperties(_ctx.getDataPath(), args);
			}else if(action.equals("save")){
				try{
					PropertiesFile properties = findProperties(handle);
					properties.save();
					return "true";
				}catch(Exception ex){
					// On failure the error message becomes the result in place of 'true'.
					_result = ex.getLocalizedMessage();
					ex.printStackTrace();
				}
			}else if(action.equals("getProperty")){
				PropertiesFile properties = findProperties(handle);
				// getProperty, setProperty and hasProperty read cs[3] and cs[4], so they need a
				// five-segment path such as 'PropertiesObject/#h/getProperty/s/k'.
				return properties.getProperty(cs[3],cs[4]);
			}else if(action.equals("setProperty")){
				PropertiesFile properties = findProperties(handle);
				properties.setProperty(cs[3], cs[4], args);
			}else if(action.equals("hasProperty")){
				PropertiesFile properties = findProperties(handle);
				if(properties.hasProperty(cs[3], cs[4])) return "true";
				else return "false";
			}else if(action.equals("getSections")){
				PropertiesFile properties = findProperties(handle);
				// The sections are wrapped in a JSONArray so the page receives a JSON list string.
				JSONArray json = new JSONArray(properties.getSections());
				return json.toString();
			}else if(action.equals("getSectionKeys")){
				PropertiesFile properties = findProperties(handle);
				JSONArray json = new JSONArray(properties.getSectionKeys(cs[3]));
				return json.toString();
			}else if(action.equals("save")){
				try{
					PropertiesFile properties = findProperties(handle);
					properties.save();
					return "true";
				}catch(Exception ex){
					_result = ex.getLocalizedMessage();
					ex.printStackTrace();
				}
			}
		
		// 调用Ajax方式提交调用
		}else if(c.equals("callAjax")){
			msg = new Message();
			msg.what = 1053;
			msg.obj = args;
			_ctx.handler.sendMessage(msg);
		// GPS位置坐标获取方法
		}else if(c.equals("location")){
			String action = cs[1];
			if(action.equals("start")){
				// arg1 0 starts and arg1 1 stops, with args in msg.obj for both.
				sendToActivity(1080, 0, -1, args);
			}else if(action.equals("stop")){
				sendToActivity(1080, 1, -1, args);
			}
		// 启动或停止 PUSH服务
		}else if(c.equals("pushService")){
			String action = cs[1];
			// cs[2] sets arg2 to 1 for 'service' and to -1 otherwise. stop posts an empty payload.
			int viaService = "service".equals(cs[2]) ? 1 : -1;
			if(action.equals("start")){
				sendToActivity(1090, 0, viaService, args);
			}else if(action.equals("stop")){
				sendToActivity(1090, 1, viaService, "");
			}else if(action.equals("send")){
				// send skips the handler and returns the activity's result directly.
				return _ctx.sendSocketMessage(args) ? "true" : "false";
			}
		
		// 信息显示/各类编码/AES加解密
		}else if(c.equals("showNotice")){
			sendToActivity(1091, 0, -1, args);
			
		}else if(c.equals("base64")){
			// cs[1] is optional. A missing or unknown action falls through to a null result.
			String action = cs.length > 1 ? cs[1] : "";
			if(action.equals("encode")){
				return AppUtils.base64Encode(args);
			}else if(action.equals("decode")){
				return AppUtils.base64Decode(args);
			}
		
		// 目前只支持128的算法
		}else if(c.equals("aes_128")){
			// cs[1] has the form action_mode. For example, 'encrypt_1' gives action 'encrypt' and
			// mode 1. A segment without '_' makes modeParts[1] throw, and cs[2] is passed through
			// unchanged.
			String[] modeParts = cs[1].split("_");
			String action = modeParts[0];
			int mode = Integer.parseInt(modeParts[1]);
			if(action.equals("encrypt")){
				return AppUtils.aesEncrypt(args, cs[2], mode);
			}else if(action.equals("decrypt")){
				return AppUtils.aesDecrypt(args, cs[2], mode);
			}
			
		// 语音识别/朗读
		}else if(c.equals("speed")){
			String action = cs[1];
			if(action.equals("Reco")){
				// Reco posts an empty payload, and Play passes args.
				sendToActivity(1100, 0, -1, "");
			}else if(action.equals("Play")){
				sendToActivity(1100, 1, -1, args);
			}
		// NFC方式读取RFID卡
		}else if(c.equals("nfc")){
			String action = cs[1];
			if(action.equals("start")){
				// start and the Mifare read, write and open actions return the activity's results
				// as text. stop and mifareClose return null.
				return _ctx.enableNfcForeground() ? "true" : "false";
			}else if(action.equals("stop")){
				_ctx.disableNfcForeground();
			}else if(action.equals("mifareOpen")){
				return _ctx.connectMifare() ? "true" : "false";
			}else if(action.equals("mifareClose")){
				_ctx.closeMifare();
			}else if(action.equals("mifareReadBlock")){
				return _ctx.readMifareSector(args);
			}else if(action.equals("mifareWriteBlock")){
				return _ctx.writeMifareSector(args);
			}else if(action.equals("writeNdefText")){
				return _ctx.writeNfcTag(args);
			}
		// 执行一个SHELL命令调用
		}else if(c.equals("shellOpen")){
			boolean asUrl = "true".equals(cs.length>1 ? cs[1] : "false");
			sendToActivity(1101, asUrl ? 1 : -1, -1, args);
		// 启动其它APP程序
		}else if(c.equals("runApp")){
			_ctx.launchApp(cs[1], args);
		}else if(c.equals("startApp")){
			String className = cs.length>2 ? cs[2] : "";
			_ctx.launchAppComponent(cs[1], className, args);			
		// 发送一个广播
		}else if(c.equals("sendBroadcast")){
			_ctx.sendBroadcastJson(cs[1], args);
		// ASCII转UTF-8
		}else if(c.equals("ascii2utf8")){
			return AppUtils.asciiToUtf8(args);
		// 创建NavBar有关的几接方法
		}else if(c.equals("sysNavBar")){
			String action = cs[1];
			if(action.equals("create")){
				sendToActivity(1102, 0, -1, args);
			}else if(action.equals("show")){
				sendToActivity(1102, 1, -1, args);
			}else if(action.equals("hide")){
				sendToActivity(1102, 2, -1, args);
			}
		// 自己创建弹出菜单
		}else if(c.equals("showPopMenu")){
			sendToActivity(1103, 0, -1, args);
		// 蓝牙通信
		}else if(c.equals("bluetooth")){
			String action = cs[1];
			if(action.equals("connect")){
				sendToActivity(1104, 0, -1, args);
			}else if(action.equals("close")){
				sendToActivity(1104, 1, -1, "");
			}
			// write is checked in a separate if after connect and close. It hands args to the
			// activity directly instead of posting a message.
			if(action.equals("write")){
				_ctx.writeBluetoothData(args);
			}
		
		// 串口通信操作 串口名,串口速率
		}else if(c.equals("serialPort")){
			String action = cs[1];
			// The port name is upper-cased before lookup, so 'ttys1' and 'TTYS1' find the same
			// entry in SerialPortConnection.connections.
			String serialName = cs[2].toUpperCase();
			SerialPortConnection connection = (SerialPortConnection) SerialPortConnection.connections.get(serialName);
			if(action.equals("create")){
				try{
					// args must be a JSON object with integer speed, bits and stopBits. On a parse
					// error the exception is logged, and connection keeps whatever the lookup
					// found, so the result reflects any existing connection.
					JSONObject json = new JSONObject(args);
					int speed = json.getInt("speed");
					int dataBits = json.getInt("bits");
					int stopBits = json.getInt("stopBits");
					connection = _ctx.openSerialPort(serialName,speed,dataBits,stopBits);
				}catch(JSONException ex){
					ex.printStackTrace();
				}
				return connection != null ? "true" : "false";				
			}else if(action.equals("open")){
				_result = connection.connect() ? "true" : "false";
				// The connection is handed to postLater only after a successful connect.
				if(_result.equals("true")) _ctx.postLater(connection);
			}else if(action.equals("close")){
				connection.close();
			}else if(action.equals("send")){
				connection.send(args);
			}
		
		// 硬件开发板
		}else if(c.equals("hwboard")){
			// A malformed args string is logged, and a null JSONObject is posted.
			JSONObject json = null;
			try {
				json = new JSONObject(args);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			sendToActivity(1105, 0, -1, json);
		// 读取JSON文件
		}else if(c.equals("loadJSON")){
			return _ctx.readAssetJson(args);
		
		}else if(c.equals("deleteFile")){
			// Returns 'true' only when the file exists and delete succeeds.
			File f = new File(args);
			if( f.exists() ){
				if(f.delete()) return "true";
				else return "false";
			}else return "false";
		
		}else if(c.equals("createQRCode")){
			try {
				JSONObject json = new JSONObject(args);
				String barText = json.getString("barText");
				// getString requires barImage to be present. If it or barText is missing, the
				// JSONException is logged and the branch returns null, as it does for an empty
				// barText.
				json.getString("barImage");
				if(!barText.equals("")) return _ctx.generateQrCode(barText);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(c.equals("scanBarCodeFromImage")){
			sendToActivity(2, 0, 0, args);
		// 开发板C5000
		}else if(c.equals("scan_c5000")){
			return _ctx.controlScanner(args);

		// 快捷分享
		}else if(c.equals("shareIt")){
			String shareType = cs[1];
			UShare share = new UShare(_ctx, shareType, "http://www.baidu.com/img/bd_logo1.png");
			share.show();
			
		}else if(c.equals("getWebViewCore")){
			// 不做处理,返回null
			
		// 虚键盘悬浮适应
		}else if(c.equals("hideKeybord")){
			// Passes true only for the exact text 'true'.
			_ctx.setKeyboardAdjust(cs[1].equals("true"));
		}else if(c.equals("getContacts")){
			try{
				// Contacts are returned in their string form. On any failure the result falls back
				// to the empty JSON array text '[]'.
				return _ctx.getContacts().toString();
			}catch(Exception e){
				e.printStackTrace();
			}
			 _result = "[]";
		}
		// Branches that neither return early nor set _result yield null.
		return _result;
	}

	/** 向Activity发一个消息 */
	private static void sendToActivity(int what,int arg1,int arg2,Object obj){
		// Only enqueues the message, so the activity's handler acts on it after execute has
		// already returned to the page.
		BaseActivity activity = MavExtends.activity;
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = obj;
		activity.handler.sendMessage(msg);
	}
	
    private static String createProperties(String dataDir,String propName){
    	// The handle is '#' plus the MD5 of 'prop_' followed by the name. The same name always
    	// maps to the same handle, so repeated creates reuse the cached object instead of reading
    	// the file again.
    	String _result = "#" + AppUtils.md5("prop_" + propName);
    	try{
    		if(propertiesCache.containsKey(_result)){
    			findProperties(_result);
    		}else{
    			PropertiesFile properties = PropertiesFile.load(dataDir, propName);
    			propertiesCache.put(_result, properties);
    		}
    	}catch(Exception ex){
    		// On a load failure the exception message is returned in place of a handle, and
    		// nothing is cached.
    		_result = ex.getLocalizedMessage();
    	}
    	return _result;
    }

}
