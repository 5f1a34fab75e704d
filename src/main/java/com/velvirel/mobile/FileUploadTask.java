/*
 * Uploads one or more files in the background through HttpUtil, shows progress in a
 * ProgressDialog, and notifies the page in the activity's web view when done. The constructor
 * splits a parameter string into host, remote path, file names and an optional token. Each file
 * gets its own UploadCallback, which sets currentName and errorMessage and publishes progress.
 * onProgressUpdate and onPostExecute read those fields on the UI thread.
 */
package com.velvirel.mobile;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.velvirel.exts.transfer.HttpUtil;

final class FileUploadTask extends AsyncTask {

	final BaseActivity activity;
	
	String errorMessage = null;
	String host = "";
	String remotePath = "";
	String fileName = "";
	
	String token = null;
	String currentName = "";
	
	private ProgressDialog progressDialog;
	
	String[] fileNames;
	
	public FileUploadTask(BaseActivity activity, ProgressDialog progressDialog,String params) {
		this.activity = activity;
		this.progressDialog = progressDialog;
		// params needs at least three pipe-separated fields or the indexing below throws. For
		// example, "h|/up|a.jpg;b.jpg|t" gives host h, remotePath /up, two file names and token t.
		String[] paramSegs = params.split("\\|");
		this.host = paramSegs[0];
		this.remotePath = paramSegs[1];
		this.fileName = paramSegs[2];
		this.fileNames = paramSegs[2].split(";");
		if (paramSegs.length > 3)
			this.token = paramSegs[3];
	};
	
	// Lets the upload callback publish progress, which is protected in AsyncTask
	final void updateProgress(int progress) {
		publishProgress(new Integer[]{progress});
	}
	
	@Override
	protected final void onCancelled() {
	}
	@Override
	protected final void onPostExecute(Object result) {
		// errorMessage can also come from UploadCallback.onError, which does not stop the loop in
		// uploadFiles.
		if (errorMessage == null) {
			progressDialog.setMessage("上传成功.");
			progressDialog.dismiss();
			progressDialog = null;
			activity.runJavascript("javascript:application.onFileTransCompletion(\"" + fileName +"\");");
		} else {
			progressDialog.setMessage("发生错误:" + errorMessage);
			// On error the dialog stays shown but becomes cancelable, so the user can close it.
			progressDialog.setCancelable(true);
		}
	}
	@Override
	protected final void onPreExecute() {

	}
	@Override
	protected final void onProgressUpdate(Object... values) {
		Integer[] valuesNum = (Integer[])values;
		progressDialog.setMessage(currentName);
		progressDialog.setProgress(valuesNum[0]);
	}
	private Bitmap uploadFiles() {
		
		publishProgress(new Integer[]{0});
		try {
			for (int i=0;i<fileNames.length;i++){
				// fileName is overwritten on each pass, so after a full run it holds only the last
				// name. That last name is what onPostExecute passes to the page.
				fileName = fileNames[i];
				HttpUtil.uploadFile(host, remotePath, fileName, token, new UploadCallback(this));
				Thread.sleep(100);
			}
			return null;
		} catch (Exception e) {
			// Any exception stops the loop, so files after the failing one are not uploaded.
			errorMessage = e.getLocalizedMessage();
		}
		return null;
	}
	@Override
	protected final Object doInBackground(Object... params) {
		return uploadFiles();
	}
}
