/*
 * Handles the cancel button of the dialog it is attached to: it only dismisses the dialog and
 * leaves the app running.
 */
package com.velvirel.mobile;

import android.content.DialogInterface;

final class ExitCancelListener implements DialogInterface.OnClickListener {
	final BaseActivity activity;
	
	ExitCancelListener(BaseActivity activity){
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
