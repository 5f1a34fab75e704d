/*
 * Parses a ZXing Result with ResultParser and picks a handler by the parsed type. URI results get
 * a UriResultHandler and every other type gets a DefaultResultHandler, so the returned handler is
 * never null.
 */
package com.velvirel.exts.barcode.b;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.velvirel.exts.barcode.CaptureActivity;

public final class ResultHandlerFactory {

	public static ResultHandler createResultHandler(
			CaptureActivity activity, Result rawResult) {
		
		ParsedResult result = ResultParser.parseResult(rawResult);
		ResultHandler resultHandler = null;
		switch (result.getType()) {
			case URI:
				resultHandler = new UriResultHandler(activity, result);
				break;
				
			default:
				resultHandler = new DefaultResultHandler(activity, result);
				break;		
		}
		return resultHandler;
	}
}
