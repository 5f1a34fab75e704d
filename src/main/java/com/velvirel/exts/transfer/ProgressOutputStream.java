/*
 * Passes writes through to the wrapped stream and reports the cumulative number of bytes written
 * after each call.
 */
package com.velvirel.exts.transfer;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ProgressOutputStream extends FilterOutputStream {

	private final ProgressListener listener;
	private long bytesWritten;

	public ProgressOutputStream(
			final OutputStream wrapped, final ProgressListener listener) {
		super(wrapped);
		this.listener = listener;
		bytesWritten = 0;
	}

	@Override
	public final void write(final int oneByte) throws IOException {
		out.write(oneByte);
		bytesWritten++;
		listener.onProgress(bytesWritten);
	}

	/**
	 * Overridden because FilterOutputStream's bulk write goes byte by byte, which would call
	 * onProgress once per byte.
	 */
	@Override
	public final void write(final byte[] buffer, final int offset, final int length)
			throws IOException {
		out.write(buffer, offset, length);
		bytesWritten += length;
		listener.onProgress(bytesWritten);
	}
}
