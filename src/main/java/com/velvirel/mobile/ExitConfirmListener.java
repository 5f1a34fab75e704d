/*
 * Handles the confirm button of an exit dialog: it empties the activity's confirmMessage, then
 * exits the app through BaseActivity.exitApp.
 */
package com.velvirel.mobile;

import android.content.DialogInterface;

final class ExitConfirmListener implements DialogInterface.OnClickListener {
	final BaseActivity activity;
	
	ExitConfirmListener(BaseActivity activity){
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// 不再询问, 直接退出
		activity.confirmMessage = "";
		BaseActivity.exitApp(activity);
	}
}
