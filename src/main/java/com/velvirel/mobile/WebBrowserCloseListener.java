/*
 * Toolbar button that finishes the browser window and returns to the activity that opened it.
 */
package com.velvirel.mobile;

import android.view.View;

final class WebBrowserCloseListener implements View.OnClickListener {
	final WebBrowserActivity activity;
	
	WebBrowserCloseListener(WebBrowserActivity activity){
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
