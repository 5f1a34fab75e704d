/*
 * Dismisses the upload popup when a touch ends above the top edge of its pop_layout panel. Every
 * touch event is consumed by returning true.
 */
package com.velvirel.exts.transfer;

import android.view.MotionEvent;
import android.view.View;

import com.velvirel.mobile.R;

final class OutsideTouchListener implements View.OnTouchListener {
	final UploadPopup popup;
	OutsideTouchListener(UploadPopup popup){
		this.popup = popup;
	}
	@Override
	public final boolean onTouch(View v, MotionEvent event) {

		int popupHeight = popup.contentView.findViewById(R.id.pop_layout).getTop();
		int y = (int) event.getY();
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (y < popupHeight) {
				popup.dismiss();
			}
		}
		return true;
	}
}
