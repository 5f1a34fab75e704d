/*
 * Closes the popup it was built with when its view, the popup's cancel button, is clicked.
 */
package com.velvirel.exts.transfer;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
	final UploadPopup popup;
	CancelClickListener(UploadPopup popup){
		this.popup = popup;
	}
	@Override
	public final void onClick(View v) {
		popup.dismiss();
	}
}
