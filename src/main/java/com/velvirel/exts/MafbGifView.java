/*
 * ImageView that shows GIF frames from a GifFrameSource, stretched to fill the view. Decoding
 * reports back through onDecodeFinished, which, depending on decodeState and the progress value,
 * takes the next frame, starts a GifDecodeThread or posts a message to uiHandler. showFrame sets
 * the current frame as the bitmap and redraws. uiHandler comes from an instance initializer, so it
 * exists before either constructor finishes.
 */
package com.velvirel.exts;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

public class MafbGifView extends ImageView implements GifStateListener {

	public MafbGifView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		
	}

	public MafbGifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.setScaleType(ScaleType.FIT_XY);
	}

	GifFrameSource decoder = null;
	Bitmap frame = null;
	boolean autoStart = true;
	boolean paused = false;
	private GifDecodeThread decodeThread = null;
	private Context context = null;
	private boolean loaded = false;
	View contentView = null;


	@Override
	public final void onDecodeFinished(boolean success, int progress) {
		// A failed decode is ignored, and a success with no decoder only logs.
		if (success) {
			if (null == decoder) {
				Log.e("gif", "parse error");
				return;
			}
			// Progress 1 shows the next frame in SYNC_DECODER and COVER. Progress -1 posts an
			// update, except in WAIT_FINISH and COVER, where a decoder with more than one frame
			// starts a decode thread instead.
			switch (decodeState) {
			case SYNC_DECODER: {
				if (progress == 1) {
					frame = decoder.nextFrame();
					postUpdate();
				} else if (progress == -1) {
					postUpdate();
				} else if (decodeThread == null) {
					decodeThread = new GifDecodeThread(this, (byte) 0);
					decodeThread.start();
				}
			}
				break;
			case WAIT_FINISH: {
				if (progress == -1) {
					if (decoder.getFrameCount() > 1) {
						new GifDecodeThread(this, (byte) 0).start();
					} else {
						postUpdate();
					}
				}
			}
				break;
			case COVER: {
				if (progress == 1) {
					frame = decoder.nextFrame();
					postUpdate();
				} else if (progress == -1) {
					if (decoder.getFrameCount() > 1) {
						if (decodeThread == null) {
							decodeThread = new GifDecodeThread(this, (byte) 0);
							decodeThread.start();
						}
					} else {
						postUpdate();
					}
				}
			}
				break;
			}
		}
	}

	private DecodeState decodeState = DecodeState.SYNC_DECODER;
	Handler uiHandler;

	/**
	 * Does nothing while uiHandler is null; otherwise it sends an empty message, and GifHandler
	 * decides what to do with it.
	 */
	final void postUpdate() {
		if (null != uiHandler) {
			uiHandler.sendMessage(uiHandler.obtainMessage());
		}
	}

	// Puts the current frame on screen
	static void showFrame(MafbGifView view) {
		view.setImageBitmap(view.frame);
		view.invalidate();
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		// Calls release() on the decoder whenever state is saved, and returns null so no view
		// state is restored later.
		super.onSaveInstanceState();
		if (decoder != null)
			decoder.release();
		return null;
	}

	{
		uiHandler = new GifHandler(this);
	}

}
