/*
 * Receives the date picked in the dialog and writes it into the shared calendar. When a
 * TimeSetListener is chained, it opens the activity's time picker, seeded with the calendar's hour
 * and minute, and leaves the callback to that listener. Otherwise it formats the calendar and
 * passes the text to the named JavaScript callback.
 */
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
	private final TimeSetListener next;
	
	DateSetListener(BaseActivity activity, Calendar calendar, SimpleDateFormat format, String callback, TimeSetListener next){
		this.activity = activity;
		this.calendar = calendar;
		this.format = format;
		this.callback = callback;
		this.next = next;
	}
	
	@Override
	public final void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
		// Month follows Calendar numbering, so January is 0. Fields not set here, such as hour and
		// minute, keep their earlier values.
		calendar.set(year, month, day);
		if (next != null) {
			// datetime: the time picker follows and calls the callback
			activity.timePicker.initialize(next, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true, false);
			activity.timePicker.show(activity.getSupportFragmentManager(), "timepicker");
			return;
		}
		String text = format.format(calendar.getTime());
		// JSONObject.quote wraps the formatted text in escaped double quotes, so for a callback
		// named cb the page runs cb("...") with the date as its only argument.
		activity.runJavascript("javascript:" + callback + "(" + JSONObject.quote(text) + ");");
	}
}
