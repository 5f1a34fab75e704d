package com.velvirel.exts.barcode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.velvirel.mobile.R;

/**
 * Decodes the preview frames (R.id.decode: camera width and height in arg1 and arg2, the YUV
 * bytes in obj) on the decode thread and reports to the scanner's main-thread handler.
 */
final class DecodeHandler extends Handler {

	final CaptureActivity owner;
	private final MultiFormatReader reader = new MultiFormatReader();

	DecodeHandler(CaptureActivity owner, Looper looper) {
		super(looper);
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg) {
		byte[] data = (byte[]) msg.obj;
		int width = msg.arg1;
		int height = msg.arg2;
		// the landscape frame is turned upright, as the framing rect is measured on the screen
		byte[] rotated = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				rotated[x * height + height - y - 1] = data[x + y * width];
			}
		}
		Result result = null;
		PlanarYUVLuminanceSource source = owner.cameraManager.buildLuminanceSource(rotated, height, width);
		if (source != null) {
			try {
				result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			} catch (ReaderException e) {
				// no code in this frame
			} finally {
				reader.reset();
			}
		}
		owner.handler.obtainMessage(result == null ? R.id.decode : R.id.return_scan_result, result)
				.sendToTarget();
	}
}
