/*
 * Receives location fixes and passes each one to the page as a single JSON object. Both callbacks
 * build {success:true, location:...} through BaseActivity.locationToJson, and only the general
 * callback adds reverse-geocoded mapInfo for GPS fixes. A JSON failure sets success to false and
 * adds errorText, and the page is still called.
 */
package com.velvirel.mobile;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

import org.json.JSONException;
import org.json.JSONObject;

final class BaiduLocationListener implements BDLocationListener {
	final BaseActivity activity;
	
	BaiduLocationListener(BaseActivity activity){
		this.activity = activity;
	}
	
	@Override
	public final void onReceiveLocation(BDLocation location) {
		// A null fix is dropped without calling the page.
		if(location == null){
			return;
		}
		JSONObject result = null;
        try {
        	result = new JSONObject("{success:true}");
			result.put("location", BaseActivity.locationToJson(location));
			// Only GPS-type fixes get the mapInfo field. The text from reverseGeocode must parse
			// as a JSON object, or the catch marks the result as failed.
			if(location.getLocType() == BDLocation.TypeGpsLocation){
				String reverseResult = BaseActivity.reverseGeocode(activity, location.getLatitude(), location.getLongitude());
				result.put("mapInfo", new JSONObject(reverseResult));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			try {
				// Fields added before the failure stay in the object alongside success false.
				result.put("success", false);
				result.put("errorText", e.getLocalizedMessage());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
        activity.runJavascript("javascript:application.onLocationCallback(" + result.toString() + ");");
	}

	@Override
	public final void onReceivePoi(BDLocation location) {
		if(location == null){
			return;
		}
		JSONObject result = null;
        try {
        	result = new JSONObject("{success:true}");
			result.put("location", BaseActivity.locationToJson(location));
		} catch (JSONException e) {
			e.printStackTrace();
			try {
				result.put("success", false);
				result.put("errorText", e.getLocalizedMessage());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
        // POI results go to a separate page callback and carry no mapInfo.
        activity.runJavascript("javascript:application.onPoiLocationCallback(" + result.toString() + ");");		
	}
	
}
