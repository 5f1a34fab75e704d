/*
 * Handles the crop screen's confirm button: it takes the cropped bitmap from the crop view. When
 * the activity saves that bitmap, it returns the output path as the photoTempPath extra with
 * RESULT_OK. The activity always finishes.
 */
package com.velvirel.mobile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.edmodo.cropper.CropImageView;

final class CropConfirmListener implements View.OnClickListener {
	
	private final CropImageView cropView;
	
	final CroperActivity activity;
	
	CropConfirmListener(CroperActivity ctx,CropImageView cropImageView) {
		activity = ctx;
		cropView = cropImageView;
	}

	@Override
	public final void onClick(View v) {
		Bitmap resultBitmap = cropView.getCroppedImage();
    	if(activity.saveBitmap(resultBitmap)) {
    		Intent intent = new Intent();
    		intent.putExtra("photoTempPath", activity.outputPath);
    		activity.setResult(Activity.RESULT_OK, intent);
    	}
		activity.finish();
	}
	
}
