package com.velvirel.exts.barcode.a;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;

/**
 * Reads the screen size and picks the camera preview size for it.
 * The scanner runs upright while the camera delivers landscape frames.
 */
final class ConfigManager {

	static boolean invertScan;

	private final Context context;
	private Point screenResolution;
	private Point cameraResolution;

	ConfigManager(Context context) {
		this.context = context;
	}

	/**
	 * The preview size nearest to the screen, whose long side is matched against the preview width.
	 */
	final void initFromCameraParameters(Camera camera) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
		int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
		int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
		int bestDiff = Integer.MAX_VALUE;
		for (Camera.Size size : camera.getParameters().getSupportedPreviewSizes()) {
			int diff = Math.abs(size.width - longSide) + Math.abs(size.height - shortSide);
			if (diff < bestDiff) {
				bestDiff = diff;
				cameraResolution = new Point(size.width, size.height);
			}
		}
	}

	final Point getScreenResolution() {
		return screenResolution;
	}

	final Point getCameraResolution() {
		return cameraResolution;
	}

	/**
	 * The torch is lit when the scanner was opened with the "flashlight" extra set to 1.
	 */
	final void setDesiredCameraParameters(Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
		if (((Activity) context).getIntent().getIntExtra("flashlight", 0) == 1) {
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		}
		if (invertScan) {
			parameters.setColorEffect(Camera.Parameters.EFFECT_NEGATIVE);
		}
		camera.setParameters(parameters);
		camera.setDisplayOrientation(90);
	}
}
