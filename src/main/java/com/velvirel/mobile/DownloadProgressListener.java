/*
 * Passes transfer events to a FileDownloadTask: progress as a percentage of the total reported by
 * onTotal, and errors into the task's error field.
 */
package com.velvirel.mobile;

import com.velvirel.exts.transfer.ProgressListener;

final class DownloadProgressListener implements ProgressListener {

	final FileDownloadTask task;

	private long totalSize = 0;

	DownloadProgressListener(FileDownloadTask task){
		this.task = task;
	}

	@Override
	public final void onProgress(long current){
		// For example, 512 bytes of 2048 gives 0.25 * 100, which is 25.
		task.updateProgress((int) (current / (float) totalSize * 100));
	}

	@Override
	public final void onError(String message){
		task.error = message;
	}

	@Override
	public final void onTotal(long total){
		totalSize = total;
	}

	@Override
	public final void onFileStart(String filePath){
	}
}
