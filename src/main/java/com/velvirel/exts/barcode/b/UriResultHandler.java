/*
 * Handler for URI-type results from the factory; its constructor hands the activity and result to
 * ResultHandler unchanged.
 */
package com.velvirel.exts.barcode.b;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

/**
 * Handles URI barcodes.
 * 
 */
public final class UriResultHandler extends ResultHandler {

	private static final String[] prefixes = { "otpauth:"};
	
	public UriResultHandler(Activity activity, ParsedResult result) {
		super(activity, result);
	}
}
