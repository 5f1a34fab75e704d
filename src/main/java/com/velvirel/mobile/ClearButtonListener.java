/*
 * Wipes the handwriting board by filling its backing canvas with white, then asks the view to
 * redraw so the blank board shows on screen.
 */
package com.velvirel.mobile;

import android.graphics.Color;
import android.view.View;

final class ClearButtonListener implements View.OnClickListener {
	final HandwritingBoardActivity activity;
	
	ClearButtonListener(HandwritingBoardActivity activity){
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.hwbView.canvas.drawColor(Color.WHITE);
		activity.hwbView.postRedraw();
	}
}
