package com.velvirel.exts.barcode.b;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

/**
 * A base class for each type of result. Given a parsed result, provides its
 * contents for display.
 * 
 */
public abstract class ResultHandler {

	private static final String TAG = ResultHandler.class.getSimpleName();

	
	private final ParsedResult result;
	private final Activity activity;

	/**
	 * Constructor that sets the result object on which this class will act.
	 * 
	 * @param activity
	 *            the calling activity
	 * @param result
	 *            the parsed result
	 */
	ResultHandler(Activity activity, ParsedResult result) {
		// Delegates with a flag of 0, and the flag is not stored by either constructor.
		this(activity, result, (byte) 0);
	}

	ResultHandler(Activity activity, ParsedResult result, byte flag) {
		this.result = result;
		this.activity = activity;
	}

	/**
	 * Carriage returns are removed, so CRLF line breaks display as single newlines.
	 */
	public final CharSequence getDisplayContents() {
		String contents = result.getDisplayResult();
		return contents.replace("\r", "");
	}
}
