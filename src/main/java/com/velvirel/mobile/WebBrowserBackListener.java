/*
 * Toolbar button that moves the browser window's WebView back one history entry.
 */
package com.velvirel.mobile;

import android.view.View;

final class WebBrowserBackListener implements View.OnClickListener {
	final WebBrowserActivity activity;
	
	WebBrowserBackListener(WebBrowserActivity activity){
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.webView.goBack();
	}
}
