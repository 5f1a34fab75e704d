package com.velvirel.exts;

/**
 * Shows the GIF's frames in turn, one every 100 ms, holding while the view is paused.
 */
final class GifDecodeThread extends Thread {

	final MafbGifView owner;

	GifDecodeThread(MafbGifView view, byte flag) {
		owner = view;
	}

	@Override
	public final void run() {
		try {
			for (;;) {
				if (!owner.paused) {
					owner.frame = owner.decoder.nextFrame();
					owner.postUpdate();
				}
				sleep(100);
			}
		} catch (InterruptedException e) {
			// stopped
		}
	}
}
