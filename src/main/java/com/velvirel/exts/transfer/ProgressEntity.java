/*
 * A multipart entity that reports send progress by writing its body through a
 * ProgressOutputStream, which passes cumulative byte counts to the listener.
 */
package com.velvirel.exts.transfer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public final class ProgressEntity extends MultipartEntity {
	private final ProgressListener listener;

	public ProgressEntity(
			final HttpMultipartMode mode, final Charset charset,
			final ProgressListener listener) {
		super(mode, null, charset);
		this.listener = listener;
	}

	@Override
	public final void writeTo(OutputStream outstream) throws IOException {
		// A fresh wrapper per call restarts the count at zero each time the entity is written.
		super.writeTo(new ProgressOutputStream(outstream, listener));
	}
}
