/*
 * Wraps one lazily built, shared Apache HttpClient for three jobs: a plain GET returning body
 * text, a JSON-driven request returning a JSON string with success and data, and a multipart file
 * upload with progress. All three go through getClient, so a timeout set by one call stays on the
 * client for later calls. request always replies in one shape: success false with the body or
 * error message in data, or success true with parsed JSON on status 200. uploadFile posts each
 * file on its own through ProgressEntity, so the bytes sent reach the ProgressListener.
 */
package com.velvirel.exts.transfer;

import com.velvirel.mobile.AppUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HttpUtil {
	/**
	 * Set as the default User-Agent in getClient and added again as an explicit header by request.
	 */
	private static String userAgent = "MobileShell/1.0";
	private static HttpClient sharedClient;

	/**
	 * Picks the type by the first character: "{" gives a JSONObject, "[" a JSONArray, and anything
	 * else gives null. Malformed JSON becomes a generic Exception with a short message that
	 * callers put into data.
	 */
	private static Object parseJson(String s) throws Exception{
		Object data = null;
		try{
			if (s.startsWith("{")){
				data = new JSONObject(s);
			}else if (s.startsWith("[")){
				data = new JSONArray(s);
			}
		}catch (JSONException e){
			throw new Exception("invalid data format.");
		}
		return data;
	}

	public static String httpGet(String url, List<NameValuePair> params){
		HttpClient httpClient = HttpUtil.getClient();
		HttpConnectionParams.setConnectionTimeout(
				httpClient.getParams(), 5000);

		// Form-encodes params in UTF-8, so a=1 and b="x y" become a=1&b=x+y. Null params leave the
		// URL unchanged, while an empty list appends a bare "?".
		String queryString = params == null ? null : URLEncodedUtils.format(params, HTTP.UTF_8);
		HttpGet httpGet = new HttpGet(url + (queryString == null ? "" : ("?" + queryString)));


		HttpResponse response;
		String result = null;
		try {
			response = httpClient.execute(httpGet);
			String responseText = EntityUtils.toString(response.getEntity(),
					HTTP.UTF_8);
			// Any status other than 200 yields null, the same result as an IOException.
			if(response.getStatusLine().getStatusCode() == 200){
				result = responseText;
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reads url (required), method (lowercased, default get), timeout in ms and a param object
	 * from args, then dispatches on method. "post" sends param as a UTF-8 form, "postbody" sends
	 * the param object as a JSON body, and any other value sends a GET with param as the query
	 * string.
	 */
	public static String request(JSONObject args){
		HttpClient httpClient = HttpUtil.getClient();
		JSONObject result = null;
		JSONObject data = null;
		String requestBody = "{}";
		String queryString = null;
		String url ;
		String method ;
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		try{
			url = args.getString("url");
			method = args.has("method")?args.getString("method").toLowerCase():"get";
			// Only a positive parsed value replaces the socket timeout, and it then stays on the
			// shared client for later requests too.
			int timeout = args.has("timeout")?AppUtils.parseInt(args.getString("timeout").toLowerCase()):0;
			if (timeout > 0){
				httpClient.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, timeout);
			}
			//params
			if(args.has("param")){
				data = args.getJSONObject("param");
				// Keeps the object's JSON text for postbody before the keys are flattened; without
				// param the body stays "{}".
				requestBody = data.toString();
				JSONArray keys = data.names();
				if (keys != null){
					// Flattens the top-level keys of param into name/value pairs used by both the
					// form body and the query string.
					for(int i=0;i<keys.length();i++){
						String key = keys.getString(i);
						String val = data.getString(key);
						params.add(new BasicNameValuePair(key,val));
					}
				}
				queryString = URLEncodedUtils.format(params, HTTP.UTF_8);
			}
		}catch (Exception e) {
			e.printStackTrace();
			// Builds the early error reply by hand; quote escapes the message so it stays a valid
			// JSON string literal.
			return "{success:false,data:" + JSONObject.quote(e.getLocalizedMessage()) + "}";
		}

		HttpResponse response;
		if (method.equals("post")) {
			//post
			HttpPost httpPost = new HttpPost(url);
			try {
				httpPost.addHeader("User-Agent", userAgent);
				// Starts from success false, so an exception below still leaves a reply that
				// reports failure, with the message in data.
				result = new JSONObject("{success:false}");
				httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				response = httpClient.execute(httpPost);
				String responseText = EntityUtils.toString(response.getEntity(),
						HTTP.UTF_8);
				if(response.getStatusLine().getStatusCode() == 200){
					// On 200, data holds the parsed JSON, as in {"success":true,"data":{...}};
					// other statuses keep the raw body text as data.
					result.put("data", parseJson(responseText));
					result.put("success", true);
				}else{
					result.put("data", responseText);
				}
			} catch (Exception e) {
				e.printStackTrace();
				try {
					result.put("data", e.getLocalizedMessage());
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
			}
		} else if (method.equals("postbody")) {
			//post raw data
			HttpPost httpPost = new HttpPost(url);
			try {
				httpPost.addHeader("User-Agent", userAgent);
				result = new JSONObject("{success:false}");
				StringEntity entity = new StringEntity(requestBody, HTTP.UTF_8);
		        // Marks the body as JSON so the server reads requestBody rather than form fields.
		        entity.setContentType("application/json; charset=UTF-8");
		        httpPost.setEntity(entity);
				response = httpClient.execute(httpPost);
				String responseText = EntityUtils.toString(response.getEntity(),
						HTTP.UTF_8);
				if(response.getStatusLine().getStatusCode() == 200){
					result.put("data", parseJson(responseText));
					result.put("success", true);
				}else{
					result.put("data", responseText);
				}
			} catch (Exception e) {
				e.printStackTrace();
				try {
					result.put("data", e.getLocalizedMessage());
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
			}
		}else {
			//get
			HttpGet httpGet = new HttpGet(url + (queryString == null ? "" : ("?" + queryString)));
			httpGet.addHeader("User-Agent", userAgent);

			try {
				result = new JSONObject("{success:false}");
				response = httpClient.execute(httpGet);
				String responseText = EntityUtils.toString(response.getEntity(),
						HTTP.UTF_8);
				if(response.getStatusLine().getStatusCode() == 200){
					result.put("data", parseJson(responseText));
					result.put("success", true);
				}else{
					result.put("data", responseText);
				}

			} catch (Exception e) {
				e.printStackTrace();
				try {
					result.put("data", e.getLocalizedMessage());
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
			}
		}
		// Each branch assigns result first inside its try, from a constant, so result is set by
		// the time it is serialized here.
		return result.toString();
	}

	/**
	 * Synchronized so that concurrent first callers build a single client; the thread-safe
	 * connection manager then lets several threads send requests over it at once.
	 */
	private static synchronized HttpClient getClient(){
		if (sharedClient == null){
			HttpParams params = new BasicHttpParams();

			// 设置一些基本参数
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
			HttpProtocolParams.setUseExpectContinue(params, true);
			HttpProtocolParams.setUserAgent(params, userAgent);
			// Waits at most 1000 ms for a free pooled connection before the request fails.
			ConnManagerParams.setTimeout(params, 1000);
			// 超时设置

			/* 连接超时 */
			HttpConnectionParams.setConnectionTimeout(params, 5000);

			/* 请求超时 */
			HttpConnectionParams.setSoTimeout(params, 5000);

			// 注册HTTP协议
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			// Only the http scheme is registered, with 80 as its default port.
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));			

			sharedClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params,
					schemeRegistry), params);
		}
		return sharedClient;
	}

	/**
	 * Returns true only if every file got status 200, and stops at the first failure. A path that
	 * is an empty JSON array uploads nothing and returns true. For each file the listener sees
	 * onFileStart, onTotal and progress counts, and the upload as a whole reports at most one
	 * onError.
	 */
	public static boolean uploadFile(String url, String appId,String filePath, String customPath, ProgressListener listener){
		boolean success = true;
		List<String> files = new ArrayList<String>();
		// A bracketed value is read as a JSON array of paths, so ["/a.jpg","/b.jpg"] uploads two
		// files in order; any other value is a single path.
		if (filePath.startsWith("[") && filePath.endsWith("]")){
			//json array path
			try {
				JSONArray jArray = new JSONArray(filePath);
				for(int i=0;i<jArray.length();i++){
					String s = jArray.getString(i);
					files.add(s);
				}
			} catch (Exception e) {
				listener.onError("The file data error:" + filePath);
				return false;
			} 

		}else{
			files.add(filePath);
		}

		HttpClient httpClient = HttpUtil.getClient();
		// One HttpPost is reused for every file, with its entity replaced on each pass.
		HttpPost httpPost = new HttpPost(url);

		for(int i=0;i<files.size();i++){
			try {
				String src = files.get(i);
				listener.onFileStart(src);

				File srcFile = new File(src);
				if (!srcFile.exists()){
					throw new Exception("The file does not exist:"+src);
				}

				// Progress counts every byte of the multipart body, including boundaries and the
				// text fields, not only the file content.
				MultipartEntity multipartEntity = new ProgressEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE, Charset.forName("UTF-8"), listener);
				multipartEntity.addPart(new FormBodyPart("appId", new StringBody(appId, Charset.forName("UTF-8"))));

				multipartEntity.addPart("file", new FileBody(srcFile));

				multipartEntity.addPart(new FormBodyPart("customPath", new StringBody(customPath == null ? "":customPath, Charset.forName("UTF-8"))));

				httpPost.setEntity(multipartEntity);
				// The total is the full multipart length, which matches what onProgress counts up
				// to.
				listener.onTotal(multipartEntity.getContentLength());

				HttpResponse response = httpClient.execute(httpPost);
				// Consuming the body releases the pooled connection so that the next file's
				// request can obtain one.
				EntityUtils.consume(response.getEntity());
				if(response.getStatusLine().getStatusCode() != 200){
					success = false;
					listener.onError(response.getStatusLine().toString());
					break;
				}
			}catch(Exception e) {
				e.printStackTrace();
				success = false;
				listener.onError(e.getLocalizedMessage());
				break;
			} 
		}

		return success;
	}
}
