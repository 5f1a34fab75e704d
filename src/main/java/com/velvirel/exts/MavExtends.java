package com.velvirel.exts;

import com.velvirel.mobile.BaseActivity;

/**
 * The running main activity and its web view, set in BaseActivity.onCreate and read by the
 * bridge, the web views and the native library.
 */
public final class MavExtends {
	public static BaseActivity activity = null;
	public static MafbWebViewo webview = null;
}
