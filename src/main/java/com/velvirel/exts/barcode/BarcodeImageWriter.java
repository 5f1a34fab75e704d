/*
 * Renders each module of the matrix as one pixel and compresses the result to a JPEG file.
 */
package com.velvirel.exts.barcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a BitMatrix as an image file.
 */
public final class BarcodeImageWriter {

	/**
	 * Black modules on white, as a JPEG.
	 */
	public static void writeJpeg(BitMatrix matrix, File file) throws IOException {
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Row-major index: pixel (x, y) sits at y * width + x; a set bit is black.
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(file);
		// Quality 100 keeps JPEG blurring of module edges as low as the format allows.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
	}
}
