/*
 * Toolbar button that moves the browser window's WebView forward one history entry.
 */
package com.velvirel.mobile;

import android.view.View;

final class WebBrowserForwardListener implements View.OnClickListener {
	final WebBrowserActivity activity;
	
	WebBrowserForwardListener(WebBrowserActivity activity){
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.webView.goForward();
	}
}
