/*
 * X5 WebView subclass whose init enables JavaScript, DOM storage, databases and geolocation, adds
 * an app tag to the user agent, and installs MafbWebViewClient and MafbChromeClient, which both
 * keep a reference back to it. Those clients share its package-level state: uploadCallback for a
 * pending file choice, isMainActivity for link and close handling, and webviewEvents for page
 * start and finish notices.
 */
package com.velvirel.exts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.Map;

public class MafbWebViewo extends WebView implements View.OnTouchListener {

	public MafbWebViewo(Context context) {
		super(context);
		this.setOnTouchListener(this);
		// init() below replaces this listener with ConsumeLongClickListener, so long presses end
		// up consumed rather than logged.
		this.setOnLongClickListener(mLongClickListener);
		this.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 2));
		init();
	}

	public MafbWebViewo(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Set only by initMainActivity. When true, "blank|" links open a new browser activity; while
	 * false, a page closing its window finishes the browser activity.
	 */
	boolean isMainActivity = false;

	/** The page's file input waiting for the file that its activity picks (request code 109). */
	com.tencent.smtt.sdk.ValueCallback<android.net.Uri> uploadCallback = null;

	/** Hands the picked file, or null when none was picked, to the waiting file input. */
	public void receiveUploadFile(android.net.Uri uri) {
		if (uploadCallback != null) {
			uploadCallback.onReceiveValue(uri);
			// Cleared after delivery, so a later call does nothing until the next chooser stores a
			// new callback.
			uploadCallback = null;
		}
	}

	public void initMainActivity() {
		isMainActivity = true;
	}

	private ProgressBar progressbar = null;

	private void initLocation() {
		WebSettings settings = this.getSettings();
		settings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持通过JS打开新窗口
		this.getSettings().setDatabaseEnabled(true);
		String dir = this.getContext().getDir("database", Context.MODE_PRIVATE)
				.getPath();// 设置定位的数据库路径
		this.getSettings().setGeolocationEnabled(true);
		this.getSettings().setGeolocationDatabasePath(dir);

	}

	View.OnLongClickListener mLongClickListener = new LogLongClickListener(this);

	public void clearCache() {
		this.clearCache(true);
		this.clearHistory();
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean rst = super.drawChild(canvas, child, drawingTime);
		return rst;
	}

	public void evaluateJavascript(String script, ValueCallback callback) {
		this.loadUrl(script, (Map<String, String>) null);
	}

	public String getWebViewCore() {
		// Returns "X5" when getX5WebViewExtension returns an object, and "Sys" otherwise.
		if (getX5WebViewExtension() != null) {
			return "X5";
		} else {
			return "Sys";
		}
	}

	public WebViewEvents getWebviewEvents() {
		return webviewEvents;
	}

	public void init() {
	
		this.getSettings().setJavaScriptEnabled(true);

		this.getSettings().setDomStorageEnabled(true);

		String agent = this.getSettings().getUserAgentString();
		// The user agent becomes the original string plus " AppNicee/1.0 ", which pages can read
		// to tell they run inside this app.
		this.getSettings().setUserAgentString(agent + " " + "AppNicee/1.0" + " ");

		this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		this.setOnLongClickListener(new ConsumeLongClickListener(this));

		// 设置WebViewClient
		this.setWebViewClient(new MafbWebViewClient(this));
		this.setWebChromeClient(new MafbChromeClient(this));


		initLocation();

	}

	public void loadData(String skinUrl, String html) {
		// skinUrl is the base URL, so relative links in the HTML resolve against it; no history
		// URL is given.
		loadDataWithBaseURL(skinUrl, html, "text/html", "utf-8", null);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves every touch to the WebView's own handling.
		return false;
	}

	public void setWebviewEvents(WebViewEvents webviewEvents) {
		this.webviewEvents = webviewEvents;
	}

	/**
	 * While null, page start and finish are not forwarded anywhere.
	 */
	WebViewEvents webviewEvents = null;



}
