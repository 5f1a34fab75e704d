package com.velvirel.mobile;

import com.fourmob.datetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

final class DateSetListener implements DatePickerDialog.OnDateSetListener {
	final BaseActivity activity;
	private final Calendar calendar;
	private final SimpleDateFormat format;
	private final String callback;
	
	DateSetListener(BaseActivity activity, Calendar calendar, SimpleDateFormat format, String callback){
		this.activity = activity;
		this.calendar = calendar;
		this.format = format;
		this.callback = callback;
	}
	
	@Override
	public final void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
		calendar.set(year, month, day);
		String text = format.format(calendar.getTime());
		activity.runJavascript("javascript:" + callback + "(" + JSONObject.quote(text) + ");");
	}
}
