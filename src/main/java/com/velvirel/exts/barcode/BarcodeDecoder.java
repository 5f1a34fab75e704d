/*
 * Loads an image file into ARGB pixels and runs ZXing's multi-format reader over a
 * hybrid-binarized luminance copy of it.
 */
package com.velvirel.exts.barcode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;

/**
 * Reads the barcode in an image file.
 */
public final class BarcodeDecoder {

	/**
	 * Answers the barcode's text, or "" when the file is no image or holds no code.
	 */
	public static String decode(String imagePath) {
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
		// decodeFile gives null for a missing or undecodable file.
		if (bitmap == null) {
			return "";
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// One ARGB int per pixel in row-major order; a 1000×800 image needs 800000 ints.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		// TRY_HARDER makes the reader search more thoroughly at the cost of speed.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			// HybridBinarizer turns luminance into black and white by local thresholds before
			// format readers try the bitmap.
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels))), hints).getText();
		} catch (NotFoundException e) {
			return "";
		}
	}
}
