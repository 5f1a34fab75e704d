/*
 * Static helpers for images, files, hex and Base64, hashing, AES, parsing and device, phone and
 * network queries. Most helpers catch failures and return "", 0, black or false instead of
 * throwing; the image helpers throw IOException instead.
 */
package com.velvirel.mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.velvirel.exts.MavExtends;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具方法, 需要Context时使用 MavExtends.activity
 */
public final class AppUtils {

	/** AES-128 的 mode: 0 = ECB, 1 = CBC, 2 = CFB, 3 = OFB (非ECB以密钥为IV) */
	private static final String[] AES_MODES = {"AES/ECB/PKCS5Padding", "AES/CBC/PKCS5Padding",
			"AES/CFB/NoPadding", "AES/OFB/NoPadding"};

	/**
	 * Private so the class is never instantiated.
	 */
	private AppUtils() {
	}

	/** 按采样率 sampleSize 缩小图片, 存为JPEG */
	public static void scaleImage(String src, String dst, int sampleSize) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The decoder keeps about one pixel per sampleSize in each direction: 4 turns 1000×800
		// into roughly 250×200.
		options.inSampleSize = sampleSize;
		saveJpeg(BitmapFactory.decodeFile(src, options), dst, 100);
	}

	/** 按质量 quality 压缩图片, 存为JPEG */
	public static void compressImage(String src, String dst, int quality) throws IOException {
		saveJpeg(BitmapFactory.decodeFile(src), dst, quality);
	}

	private static void saveJpeg(Bitmap bitmap, String dst, int quality) throws IOException {
		// decodeFile gives null for missing or unreadable files; this turns that into an
		// IOException.
		if(bitmap == null) throw new IOException("无法读取图片");
		FileOutputStream out = new FileOutputStream(dst);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} finally {
			// Closing and recycling in finally frees the file and the bitmap's memory even if
			// compress throws.
			out.close();
			bitmap.recycle();
		}
	}

	/** 删除目录里以 prefix 开头的文件 */
	public static void deleteFiles(String dir, String prefix) {
		File[] files = new File(dir).listFiles();
		// listFiles gives null when dir is missing or is not a directory.
		if(files == null) return;
		for(File f : files) {
			// Directories are skipped, and a failed delete is ignored.
			if(f.isFile() && f.getName().startsWith(prefix)) f.delete();
		}
	}

	public static String generateDeviceId() {
		// A random UUID without its dashes: 32 hex characters, different on each call.
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static String bytesToHex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		// Masking with 0xff makes byte -1 print as "ff" rather than a sign-extended value.
		for(byte b : data) sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	/** 每两个十六进制字符为一个字节 */
	public static byte[] hexToBytes(String hex) {
		// An odd length drops the last character: "a1f" gives one byte, 0xa1.
		byte[] data = new byte[hex.length() / 2];
		for(int i = 0; i < data.length; i++) {
			// "ff" parses to 255 and the cast makes it byte -1; a non-hex pair throws
			// NumberFormatException.
			data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return data;
	}

	public static JSONObject parseJson(String text) throws JSONException {
		return new JSONObject(text);
	}

	/** #RRGGBB 或 #AARRGGBB, 空或格式错误时为黑色 */
	public static int parseColor(String text) {
		try {
			// Also accepts color names such as "red"; null or bad text throws and falls back to
			// black.
			return Color.parseColor(text);
		} catch(Exception ex) {
			return Color.BLACK;
		}
	}

	public static int parseInt(String text) {
		return parseInt(text, 0);
	}

	public static int parseInt(String text, int defaultValue) {
		try {
			// Trims first, so " 42 " gives 42; null or non-numeric text gives defaultValue.
			return Integer.parseInt(text.trim());
		} catch(Exception ex) {
			return defaultValue;
		}
	}

	/** 拨打电话, 由 ActivityMessageHandler 的消息1执行 */
	public static void callTel(String number) {
		// The call itself happens on the thread of the activity's handler, not the caller's.
		Message msg = new Message();
		msg.what = 1;
		msg.obj = number;
		MavExtends.activity.handler.sendMessage(msg);
	}

	/** 发送短信: "true"/"false", 系统拒绝时为"" */
	public static String sendSms(String number, String text) {
		try {
			// No sent or delivery intents are passed, so "true" only means the message was handed
			// to the SMS manager.
			SmsManager.getDefault().sendTextMessage(number, null, text, null, null);
			return "true";
		} catch(SecurityException | UnsupportedOperationException ex) {
			return "";
		} catch(Exception ex) {
			return "false";
		}
	}

	private static TelephonyManager telephony() {
		return (TelephonyManager) MavExtends.activity.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static String text(String value) {
		return value == null ? "" : value;
	}

	public static String getDeviceId() {
		try {
			// Any failure, including a missing phone permission, gives "".
			return text(telephony().getDeviceId());
		} catch(Exception ex) {
			return "";
		}
	}

	/** 另一种设备号: ANDROID_ID */
	public static String getDeviceIdAlt() {
		try {
			return text(Settings.Secure.getString(MavExtends.activity.getContentResolver(), Settings.Secure.ANDROID_ID));
		} catch(Exception ex) {
			return "";
		}
	}

	public static String md5(String text) {
		try {
			// The 16-byte digest becomes 32 lowercase hex characters.
			return bytesToHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
		} catch(Exception ex) {
			return "";
		}
	}

	public static String getPhoneNumber() {
		try {
			return text(telephony().getLine1Number());
		} catch(Exception ex) {
			return "";
		}
	}

	public static String getSubscriberId() {
		try {
			return text(telephony().getSubscriberId());
		} catch(Exception ex) {
			return "";
		}
	}

	private static NetworkInfo activeNetwork() {
		try {
			ConnectivityManager cm = (ConnectivityManager) MavExtends.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Null when there is no active network.
			return cm.getActiveNetworkInfo();
		} catch(Exception ex) {
			return null;
		}
	}

	public static boolean isNetworkAvailable() {
		NetworkInfo info = activeNetwork();
		// Available means the network could be used; connected means a link is up now.
		return info != null && info.isAvailable();
	}

	public static boolean isNetworkConnected() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected();
	}

	/** 当前网络类型 WIFI/MOBILE..., 无网络时为"" */
	public static String getNetworkType() {
		NetworkInfo info = activeNetwork();
		return info == null ? "" : text(info.getTypeName());
	}

	public static String base64Encode(String text) {
		try {
			// NO_WRAP keeps the output on one line.
			return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch(Exception ex) {
			return "";
		}
	}

	public static String base64Decode(String text) {
		try {
			// DEFAULT decoding tolerates line breaks; invalid Base64 throws and yields "".
			return new String(Base64.decode(text, Base64.DEFAULT), "UTF-8");
		} catch(Exception ex) {
			return "";
		}
	}

	/** AES-128加密, 结果为Base64; 密钥文字补0或截取为16字节; mode 见 AES_MODES */
	public static String aesEncrypt(String text, String key, int mode) {
		try {
			// Any failure, including a mode outside 0..3 or a bad key, yields "".
			return Base64.encodeToString(aes(Cipher.ENCRYPT_MODE, key, mode).doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch(Exception ex) {
			return "";
		}
	}

	public static String aesDecrypt(String text, String key, int mode) {
		try {
			// Expects the Base64 form aesEncrypt produces with the same key and mode.
			return new String(aes(Cipher.DECRYPT_MODE, key, mode).doFinal(Base64.decode(text, Base64.DEFAULT)), "UTF-8");
		} catch(Exception ex) {
			return "";
		}
	}

	private static Cipher aes(int opmode, String key, int mode) throws Exception {
		// Length counts UTF-8 bytes, so six Chinese characters make 18 bytes and are cut to 16,
		// splitting the last character.
		byte[] keyBytes = Arrays.copyOf(key.getBytes("UTF-8"), 16);
		// A mode outside 0..3 throws ArrayIndexOutOfBoundsException, which callers turn into "".
		Cipher cipher = Cipher.getInstance(AES_MODES[mode]);
		// ECB takes no IV and would reject one, so only the other modes pass one.
		if(mode == 0) cipher.init(opmode, new SecretKeySpec(keyBytes, "AES"));
		else cipher.init(opmode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(keyBytes));
		return cipher;
	}

	/** 文字的字节按ISO-8859-1取出再按UTF-8读回 */
	public static String asciiToUtf8(String text) {
		try {
			// Undoes UTF-8 text misread as Latin-1: "Ã©" becomes "é"; characters above 255 turn
			// into '?' first.
			return new String(text.getBytes("ISO-8859-1"), "UTF-8");
		} catch(Exception ex) {
			return "";
		}
	}

	/** 菜单项的itemId转为数字 */
	public static int parseItemId(String id) {
		// Non-numeric or null ids give 0.
		return parseInt(id, 0);
	}
}
