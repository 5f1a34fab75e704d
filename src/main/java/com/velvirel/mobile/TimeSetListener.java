/*
 * Final step of a date or datetime pick. It sets the hour and minute on the shared calendar, which
 * may already hold the date set by DateSetListener. It then formats the calendar with the given
 * pattern and passes the quoted text to the named JavaScript callback through runJavascript.
 */
package com.velvirel.mobile;

import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

final class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
	final BaseActivity activity;
	private final Calendar calendar;
	private final SimpleDateFormat format;
	private final String callback;
	
	TimeSetListener(BaseActivity activity, Calendar calendar, SimpleDateFormat format, String callback){
		this.activity = activity;
		this.calendar = calendar;
		this.format = format;
		this.callback = callback;
	}
	
	@Override
	public final void onTimeSet(RadialPickerLayout view, int hour, int minute) {
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		String text = format.format(calendar.getTime());
		activity.runJavascript("javascript:" + callback + "(" + JSONObject.quote(text) + ");");
	}
}
