/*
 * Toolbar button that reloads the page currently shown in the browser window's WebView.
 */
package com.velvirel.mobile;

import android.view.View;

final class WebBrowserReloadListener implements View.OnClickListener {
	final WebBrowserActivity activity;
	
	WebBrowserReloadListener(WebBrowserActivity activity){
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.webView.reload();
	}
}
