/*
 * Handles the upload popup's buttons. Take photo starts the camera; pick photo sets image-only
 * picker arguments and then opens the file picker. Every click dismisses the popup.
 */
package com.velvirel.mobile;

import android.view.View;

final class UploadPopupListener implements View.OnClickListener {
	final BaseActivity activity;
	
	UploadPopupListener(BaseActivity activity){
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		int id = v.getId();
		if(id == R.id.btn_take_photo){
			BaseActivity.takePhoto(activity);
		}else if(id == R.id.btn_pick_photo){
			activity.setFilePickerArgs("image|选择图片");
			BaseActivity.selectFile(activity);
		}
		activity.popupWindow.dismiss();
	}
}
