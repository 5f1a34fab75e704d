/*
 * Saves the handwriting board to the activity's file path. The path is returned as selectFilePath
 * with result code return_scan_result only when the save succeeds, and the board closes either
 * way.
 */
package com.velvirel.mobile;

import android.content.Intent;
import android.view.View;

final class OkButtonListener implements View.OnClickListener {
	final HandwritingBoardActivity activity;
	
	OkButtonListener(HandwritingBoardActivity activity){
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		if(activity.hwbView.saveToFile(activity.filepath)) {
			Intent intent = new Intent();
			intent.putExtra("selectFilePath", activity.filepath);
			activity.setResult(R.id.return_scan_result, intent);
		}
		activity.finish();
	}
}
