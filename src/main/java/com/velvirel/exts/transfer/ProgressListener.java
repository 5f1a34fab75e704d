/*
 * Callbacks for transfers: the start of a file, the total size in bytes, the running byte count,
 * and error messages.
 */
package com.velvirel.exts.transfer;

public interface ProgressListener {
	public abstract void onProgress(long copied);
	public abstract void onError(String message);
	public abstract void onTotal(long total);
	public abstract void onFileStart(String filePath);
}
