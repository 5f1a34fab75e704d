/*
 * Rotates the crop view 90 degrees counter-clockwise per click. It lowers the activity's
 * aspectRatio field, resets it to 0 on reaching -360, and applies it with setRotation.
 */
package com.velvirel.mobile;

import android.view.View;

import com.edmodo.cropper.CropImageView;

final class RotateLeftListener implements View.OnClickListener {

	private final CropImageView cropView;
	
	final CroperActivity activity;
	
	RotateLeftListener(CroperActivity ctx, CropImageView cropImageView) {
		activity = ctx;
		cropView = cropImageView;
	}

	@Override
	public final void onClick(View v) {
		activity.aspectRatio -= 90;
		if(activity.aspectRatio == -360) activity.aspectRatio = 0;
		cropView.setRotation(activity.aspectRatio);				
	}

}
