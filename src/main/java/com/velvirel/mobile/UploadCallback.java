/*
 * Relays HttpUtil upload events for one file to a FileUploadTask. It sets the task's current name
 * and error message and reports progress as a percentage.
 */
package com.velvirel.mobile;

import com.velvirel.exts.transfer.ProgressListener;

final class UploadCallback implements ProgressListener {

	final FileUploadTask task;

	private long totalSize = 0;
	
	UploadCallback(FileUploadTask task){
		this.task = task;
	}
	
	@Override
	public final void onProgress(long current){
		// Float division keeps the fraction; for example, 512 of 2048 bytes gives 25. Long
		// division would give 0 until the upload completes.
		task.updateProgress((int) (current / (float) totalSize * 100));
	}

	@Override
	public final void onError(String msg){
		task.errorMessage = msg;
	}

	@Override
	public final void onTotal(long total){
		totalSize = total;
		task.updateProgress(0);
	}

	@Override
	public final void onFileStart(String filePath){
		// Keeps only the text after the last slash. A path with no slash is kept whole, because
		// lastIndexOf returns -1.
		task.currentName = filePath.substring(filePath.lastIndexOf("/") + 1);
	}
}
