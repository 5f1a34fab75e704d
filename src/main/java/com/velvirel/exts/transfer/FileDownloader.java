/*
 * Downloads a URL into a local file in 1024-byte chunks, reporting the content length and then the
 * running byte count to a ProgressListener. Failures, including an unknown length, go to the
 * listener's onError instead of being thrown.
 */
package com.velvirel.exts.transfer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public final class FileDownloader {
	public static void download(String url, String destination, final ProgressListener listener){
		try {
			URL target = new URL(url);
			URLConnection conn = target.openConnection();
			conn.connect();

			InputStream is = conn.getInputStream();

			long len = conn.getContentLength();
			// onTotal fires before the length check, so a listener may see 0 or -1 just before
			// onError.
			listener.onTotal(len);
			if (len <= 0){
				throw new Exception("无法获取文件大小," + url);
			}

			if (is == null) {
				throw new RuntimeException("stream is null");
			}
			// 建立一个新的文件
			File myFile = new File(destination);
			FileOutputStream fos = new FileOutputStream(myFile);
			byte buf[] = new byte[1024];
			long copied = 0;
			do {
				int numread = is.read(buf);
				if (numread == -1) {
					break;
				}
				fos.write(buf, 0, numread);
				copied += numread;
				// The count is cumulative: a 2500-byte file read in full buffers reports 1024,
				// 2048, then 2500.
				listener.onProgress(copied);
			} while (true);

			is.close();
			fos.close();

		} catch (IOException e) {
			listener.onError(e.getLocalizedMessage());
		} catch (Exception e) {
			listener.onError(e.getLocalizedMessage());
		}
	}
}
