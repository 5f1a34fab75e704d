/*
 * Decodes a barcode from an image file in the background and stores the text in activity.resultMap
 * under the key BarCode. onPostExecute only signals application.scanBarCodeResult, so the page has
 * to fetch the value from the map. The entry is written before that signal runs.
 */
package com.velvirel.mobile;

import android.os.AsyncTask;

import com.velvirel.exts.barcode.BarcodeDecoder;

final class BarcodeScanTask extends AsyncTask {
	final BaseActivity activity;
	
	private String imagePath;	
	
	public BarcodeScanTask(BaseActivity baseActivity, String imagePath){
		this.activity = baseActivity;
		this.imagePath = imagePath;		
	}
	
	@Override
	protected final Object doInBackground(Object... params) {
		String data = BarcodeDecoder.decode(imagePath);
		activity.resultMap.put("BarCode", data);
		return null;
	}
	
	protected final void onPostExecute(Object result) {
		activity.runJavascript("javascript:application.scanBarCodeResult();");
    }
}
