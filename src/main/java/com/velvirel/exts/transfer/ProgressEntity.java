package com.velvirel.exts.transfer;

import java.io.OutputStream;
import java.nio.charset.Charset;

public final class ProgressEntity extends b.a.a.a.a.h {
	private final ProgressListener listener;

	public ProgressEntity(
			final b.a.a.a.a.e mode, final Charset charset,
			final ProgressListener listener) {
		super(mode, charset);
		this.listener = listener;
	}

	@Override
	public final void writeTo(OutputStream outstream) {
		super.writeTo(new ProgressOutputStream(outstream, listener));
	}
}
