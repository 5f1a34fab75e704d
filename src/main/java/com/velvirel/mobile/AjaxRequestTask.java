/*
 * Sends one HTTP request, described by a JSON string, on a background thread and hands the
 * response to the page. doInBackground calls sendRequest, which parses the request, keeps its
 * requestId and calls HttpUtil.request. onPostExecute then calls application.callAjaxResult with
 * that id and the raw response text.
 */
package com.velvirel.mobile;

import android.os.AsyncTask;

import com.velvirel.exts.transfer.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 执行ajax请求的线程, 结果传递到前端
 */

final class AjaxRequestTask extends AsyncTask{
	final BaseActivity activity;
	
    private String request = null;
    private String requestId = "";
    private String response = null;
    
    public AjaxRequestTask(BaseActivity baseActivity, String request){
    	this.activity = baseActivity;
    	this.request = request;
    }

    /**
     * If the request is not valid JSON or has no requestId, a fixed failure object is returned and
     * requestId stays "", so the page receives an empty id.
     */
    private String sendRequest(){
    	publishProgress(new Integer[]{0});

    	JSONObject opts;
		try {
			opts = new JSONObject(request);
			requestId = opts.getString("requestId");
			response = HttpUtil.request(opts);
		} 
		catch (JSONException e) {
			response = "{success:false,data:\"invalid json request.\"}";
		}          
        return response;
    }
    
    protected final void onProgressUpdate(Object... values) {
    	
    }
    
    protected final Object doInBackground(Object... params) {
    	return sendRequest();
    }

    /**
     * This method is invoked on the UI thread before the task is executed
     */
    protected final void onPreExecute() {
    }

    /**
     * This method is invoked on the UI thread after the background computation finishes
     */
    protected final void onPostExecute(Object result) {
    	// Concatenating with "" turns a null result into the text null. The response is written
    	// into the call unquoted, so it has to be a JavaScript value itself.
    	final String res = "" + result;
    	activity.runJavascript("javascript:application.callAjaxResult(\"" + requestId + "\"," + res + ");");
    }

	@Override
	protected final void onCancelled() {
	}

}
