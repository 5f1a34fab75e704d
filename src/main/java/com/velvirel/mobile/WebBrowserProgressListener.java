/*
 * Shows the browser window's loading layout when a page starts loading and hides it when the page
 * finishes, driven by the WebViewEvents callbacks.
 */
package com.velvirel.mobile;

import android.view.View;

import com.velvirel.exts.WebViewEvents;

final class WebBrowserProgressListener implements WebViewEvents {
	final WebBrowserActivity activity;
	
	WebBrowserProgressListener(WebBrowserActivity activity){
		this.activity = activity;
	}
	
	@Override
	public final void onPageStarted() {
		activity.loadingLayout.setVisibility(View.VISIBLE);
	}
	
	@Override
	public final void onPageFinished() {
		activity.loadingLayout.setVisibility(View.GONE);
	}
}
