/*
 * Runs one HTTP request described by a JSON config on a worker thread and leaves requestId and
 * responseText in a map shared with the caller, who waits on the latch for the outcome.
 */
package com.velvirel.mobile;

import com.velvirel.exts.transfer.HttpUtil;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

final class AjaxRequestRunnable implements Runnable {
	final BaseActivity activity;
	private final JSONObject config;
	private final Map map;
	private final CountDownLatch latch;

	AjaxRequestRunnable(BaseActivity activity, JSONObject config, Map map, CountDownLatch latch){
		this.activity = activity;
		this.config = config;
		this.map = map;
		this.latch = latch;
	}

	@Override
	public final void run() {
		try {
			// A config without requestId throws JSONException, so only the error responseText is
			// stored and requestId stays absent.
			map.put("requestId", config.getString("requestId"));
			map.put("responseText", HttpUtil.request(config));
		} catch (JSONException e) {
			map.put("responseText", "{success:false,data:\"invalid json request.\"}");
		} finally {
			// Counting down in finally releases the waiting thread even when the request fails.
			latch.countDown();
		}
	}
}
