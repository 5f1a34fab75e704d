package com.velvirel.exts;

import android.graphics.Bitmap;

/**
 * The source of a GIF's frames for MafbGifView.
 */
interface GifFrameSource {

	// the next frame in turn, back to the first after the last
	Bitmap nextFrame();

	int getFrameCount();

	void release();
}
