/*
 * Calls controlScanner with an empty JSON object and hides the welcome frame, then removes any
 * other pending posts of itself from activity.handler.
 */
package com.velvirel.mobile;

import android.view.View;

final class WelcomeDismissTask implements Runnable {
	final BaseActivity activity;
	
	WelcomeDismissTask(BaseActivity activity){
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		activity.controlScanner("{}");
		activity.findViewById(R.id.welcomeFrame).setVisibility(View.GONE);
		activity.handler.removeCallbacks(this);
	}
}
