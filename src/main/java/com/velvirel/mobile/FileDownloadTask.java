/*
 * Downloads one file, or every file in a server folder, into a local directory while a
 * ProgressDialog shows progress. A URL ending in / is treated as a folder: the file list comes
 * from HttpUtil with list=true, and each name is downloaded in turn. Any other URL is fetched as a
 * single file. DownloadProgressListener reports progress through updateProgress. onPostExecute
 * then either dismisses the dialog and tells the page the final path, or leaves the dialog open
 * with the error.
 */
package com.velvirel.mobile;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.velvirel.exts.transfer.FileDownloader;
import com.velvirel.exts.transfer.HttpUtil;
import com.velvirel.exts.transfer.ProgressListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class FileDownloadTask extends AsyncTask{
	final BaseActivity activity;
	
	/**
	 * Null means success. It is set on the background thread and read in onPostExecute.
	 */
	String error = null;
    private ProgressDialog dialog;
    /**
     * Text shown when progress 0 is published; it starts as the file name.
     */
    private String progressText = "";
    private ProgressListener listener = null;
    
    private String url;
    private String localDir;
    private String fileName;
    private String[] fileNames;
    public FileDownloadTask(BaseActivity baseActivity, ProgressDialog progressDlg, String url, String localDir, String fileName){
    	this.activity = baseActivity;
    	dialog = progressDlg;
    	this.url = url;
    	this.localDir = localDir;
    	this.fileName = fileName;
    	this.progressText = fileName;
    	this.listener = new DownloadProgressListener(this);
    }

    // Lets the download listener publish progress, which is protected in AsyncTask
    final void updateProgress(int progress) {
    	publishProgress(new Integer[]{progress});
    }

    /**
     * Always returns null; the outcome is carried by error and fileName.
     */
    private Bitmap download(){
    	// if is a directory
    	if(this.url.endsWith("/")){
    		// create sub folder
			if(!fileName.endsWith("/")){
				fileName += "/";
			}
			localDir += fileName;
			File dir = new File(localDir);
			if(!dir.exists()){
				dir.mkdirs();
			}
    		// retrieve all files
    		Map<String,Object> opts = new HashMap<String, Object>();
    		opts.put("url", url);
    		Map<String,Object> param = new HashMap<String, Object>();
    		param.put("list", "true");
    		opts.put("param", param);
    		String result = HttpUtil.request(new JSONObject(opts));
    		// list all
			try {
				JSONObject jsonResp;
				jsonResp = new JSONObject(result);
				// The response must be an object whose data array holds the file names; otherwise
				// error is set and nothing is downloaded.
				JSONArray jsonData = jsonResp.getJSONArray("data");
				fileNames = new String[jsonData.length()];
				for(int i = 0; i < jsonData.length(); i++){
					fileNames[i] = jsonData.getString(i);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				error = e.getLocalizedMessage();
				return null;
			}
    		// download all
			try {
				for(int i = 0; i < fileNames.length; i++){
					String name = fileNames[i];
					// A name with a .. segment stops the loop, so later files are not fetched and
					// the exception message becomes the error.
					if(hasParentSegment(name)){
						throw new IllegalArgumentException("Invalid file name: " + name);
					}
					fileName = localDir + name;
					// For example, the second of five files, named a.txt, shows (2/5)a.txt.
					// Publishing 0 makes onProgressUpdate display that text.
					progressText = String.format("(%d/%d)", i + 1, fileNames.length) + name;
					publishProgress(new Integer[]{0});
					// The name is URL-encoded for the request, while the local path uses it
					// unchanged.
					FileDownloader.download(url + Uri.encode(name), fileName, listener);					
				}
				return null;
			} 
			catch (Exception e1) {
				error = e1.getLocalizedMessage();
				return null;
			}
    	}
    	else{// is a file
			try {
				// fileName becomes the full local path, which is what the page later receives.
				fileName = localDir + fileName;
				FileDownloader.download(url, fileName, listener);
			} catch (Exception e) {
				error = e.getLocalizedMessage();
			}
    	}
    	return null;
    }
    
    /**
     * Splits the name on forward and back slashes. a/../b is rejected, ..a and a..b are not, and
     * null passes.
     */
    private static boolean hasParentSegment(String name){
    	if(name == null){
    		return false;
    	}
    	for(String segment : name.split("[/\\\\]")){
    		if("..".equals(segment)){
    			return true;
    		}
    	}
    	return false;
    }
    
    protected final void onProgressUpdate(Object... values) {
    	Integer progress = ((Integer[])values)[0];
    	// Progress 0 marks the start of a file, so the message text is refreshed only then.
    	if(progress == 0){
    		dialog.setMessage(progressText);
    	}
    	dialog.setProgress(progress);
    }
    
    protected final Object doInBackground(Object... params) {
    	return download();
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
        // Dismiss the progress dialog
    	if(error == null){
			dialog.setMessage("下载成功.");
			dialog.dismiss();
			dialog = null;
			// For a folder this is the last file's path. With an empty listing it is still the
			// folder name, for example docs/.
			activity.runJavascript("javascript:application.onFileTransCompletion(" + JSONObject.quote(fileName) + ");");
    	}
    	else{
    		dialog.setMessage("发生错误:" + error);
    		// The dialog stays open showing the error and can then be dismissed by the user.
    		dialog.setCancelable(true);
    	}
    }

	@Override
	protected final void onCancelled() {
	}

}
