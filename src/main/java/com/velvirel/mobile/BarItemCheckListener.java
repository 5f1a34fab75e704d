/*
 * Styles tab-bar buttons on selection and tells the page which one was chosen. A checked button
 * gets the shared background and its label is passed to application.onBarItemSelected; an
 * unchecked button loses its background.
 */
package com.velvirel.mobile;

import android.graphics.drawable.BitmapDrawable;
import android.widget.CompoundButton;

import com.velvirel.exts.MafbRadioButton;

final class BarItemCheckListener implements CompoundButton.OnCheckedChangeListener {
	final BaseActivity activity;
	private final BitmapDrawable background;
	
	BarItemCheckListener(BaseActivity activity, BitmapDrawable background){
		this.activity = activity;
		this.background = background;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		if(isChecked){
			buttonView.setBackgroundDrawable(background);
			// The cast requires every button carrying this listener to be a MafbRadioButton.
			final String command = ((MafbRadioButton)buttonView).getLabel();	        		        			
        	// The label is inserted without quotes, so it is read as a JavaScript expression; for
        	// example, a label of 3 passes the number 3.
        	activity.runJavascript("javascript:application.onBarItemSelected(" + command + ");");
		}
		else{
			buttonView.setBackgroundDrawable(null);
		}        					
	}
}
