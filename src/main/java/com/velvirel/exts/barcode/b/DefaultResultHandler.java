package com.velvirel.exts.barcode.b;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

/**
 * Handles all types of results that are not handled elsewhere.
 * 
 */
public final class DefaultResultHandler extends ResultHandler {

	/**
	 * Behaves the same as the two-argument base constructor, because the flag is ignored.
	 */
	public DefaultResultHandler(Activity activity, ParsedResult result) {
		super(activity, result, (byte) 0);
	}
}
