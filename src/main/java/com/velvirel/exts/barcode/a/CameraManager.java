/*
 * Wraps one android.hardware.Camera for barcode scanning. openDriver opens and configures it,
 * startPreview starts frames, and requestPreviewFrame and requestAutoFocus arm one-shot callbacks
 * that post R.id.decode and R.id.auto_focus messages to the caller's Handler. A shared
 * ConfigManager supplies screen and camera resolutions to the callbacks and to the geometry code.
 * getFramingRect caches a centered square scan area in screen pixels, and getFramingRectInPreview
 * scales it to preview coordinates, which buildLuminanceSource uses to crop each frame. The
 * expected order is openDriver, startPreview, the request calls, stopPreview, then closeDriver.
 */
package com.velvirel.exts.barcode.a;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.velvirel.mobile.R;

import java.io.IOException;

/**
 * This object wraps the Camera service object and exposes the
 * functionality we need for barcode scanning.
 * 
 */
public final class CameraManager {

	private static final String TAG = CameraManager.class
			.getSimpleName();
	private final Context context;

	private Camera camera;
	private boolean initialized;
	private boolean previewing;
	private boolean invertScan;
	private int requestedWidth;
	private int requestedHeight;
	private final PreviewCallbackHandler previewCallback;
	private final AutoFocusCallbackHandler autoFocusCallback;
	private Rect framingRect;
	private Rect framingRectInPreview;
	private final ConfigManager configManager;

	public CameraManager(Context context, boolean isInvertScan) {
		this.context = context;
		// The invert flag is assigned on the ConfigManager class, not on this instance, before the
		// ConfigManager is built.
		ConfigManager.invertScan = isInvertScan;

		this.configManager = new ConfigManager(
				context);
		previewCallback = new PreviewCallbackHandler(this.configManager);
		autoFocusCallback = new AutoFocusCallbackHandler();
	}

	/**
	 * Returns null while no framing rect can be computed, which happens when no camera is open.
	 * The instance invertScan, set to false by each openDriver, is passed as the
	 * reverse-horizontal flag.
	 */
	public final PlanarYUVLuminanceSource buildLuminanceSource(byte[] data,
			int width, int height) {
		Rect rect = getFramingRectInPreview();
		return rect == null ? null : new PlanarYUVLuminanceSource(data, width,
				height, rect.left, rect.top, rect.width(), rect.height(),
				invertScan);
	}

	/**
	 * Clearing both cached rects makes them recompute for the next camera, but initialized stays
	 * true, so a later openDriver skips initFromCameraParameters.
	 */
	public final void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;

			framingRect = null;
			framingRectInPreview = null;
		}
	}

	/**
	 * Does nothing unless a camera is open and previewing. The callback fires once, so the caller
	 * must call again for each further frame.
	 */
	public final void requestPreviewFrame(Handler handler) {
		Camera camera = this.camera;
		if (camera != null && previewing) {
			previewCallback.setHandler(handler, R.id.decode);
			camera.setOneShotPreviewCallback(this.previewCallback);
		}
	}

	/**
	 * Reuses an open camera, or opens the default one and throws IOException when Camera.open
	 * returns null. The surface is attached on every call, while the one-time setup runs only on
	 * the first call.
	 */
	public final void openDriver(SurfaceHolder holder) throws IOException {
		Camera camera = this.camera;
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException();
			}
			this.camera = camera;
		}
		camera.setPreviewDisplay(holder);
		if (!initialized) {
			initialized = true;
			configManager.initFromCameraParameters(camera);
			// A manual frame is built only when both requested sizes are positive, and the sizes
			// are then reset to 0 so they apply once.
			if (requestedWidth > 0 && requestedHeight > 0) {
				int accurateWidth = this.requestedWidth;
				int accurateHeight = this.requestedHeight;
				// Center a frame of the requested size, limited to the screen
				if (initialized) {
					Point screenResolution = configManager.getScreenResolution();
					if (accurateWidth > screenResolution.x) {
						accurateWidth = screenResolution.x;
					}
					if (accurateHeight > screenResolution.y) {
						accurateHeight = screenResolution.y;
					}
					// Example: with a 1080x1920 screen and a 600x400 request, left is
					// (1080-600)/2=240 and top is (1920-400)/2=760, giving Rect(240,760,840,1160).
					int leftOffset = (screenResolution.x - accurateWidth) / 2;
					int topOffset = (screenResolution.y - accurateHeight) / 2;
					framingRect = new Rect(leftOffset, topOffset, leftOffset + accurateWidth,
							topOffset + accurateHeight);
					Log.d(TAG, "Calculated manual framing rect: " + framingRect);
					framingRectInPreview = null;
				} else {
					requestedWidth = accurateWidth;
					requestedHeight = accurateHeight;
				}
				this.requestedWidth = 0;
				this.requestedHeight = 0;
			}
		}
		// Desired parameters are applied on every open, not only the first.
		configManager.setDesiredCameraParameters(camera);
		invertScan = false;
	}

	public final void startPreview() {
		Camera camera = this.camera;
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	/**
	 * A RuntimeException from autoFocus is only logged, and the callback keeps the handler set on
	 * it.
	 */
	public final void requestAutoFocus(Handler handler) {
		if (camera != null && previewing) {
			autoFocusCallback.setHandler(handler, R.id.auto_focus);
			try {
				camera.autoFocus(autoFocusCallback);
			} catch (RuntimeException e) {
				Log.w(TAG,"Unexpected exception while focusing", e);
			}
		}
	}

	/**
	 * Clearing both handlers makes a late preview or focus callback log and drop the result
	 * instead of posting it.
	 */
	public final void stopPreview() {
		if (camera != null && previewing) {
			camera.stopPreview();
			previewCallback.setHandler(null, 0);
			autoFocusCallback.setHandler(null, 0);
			previewing = false;
		}
	}

	/**
	 * Example with a 720x1280 screen: width is 576, and height is 1024, clamped to 1000. The
	 * square side is then the shorter value, 576, so left is (720-576)/2=72, top is
	 * (1280-576)/2=352, and the rect is (72,352,648,928). The side never drops below 180, because
	 * width is at least 180 and height at least 240.
	 */
	public final Rect getFramingRect() {
		if (framingRect == null) {
			if (camera == null) {
				return null;
			}
			Point screenResolution = configManager.getScreenResolution();

			int totalW = screenResolution.x;
			int totalH = screenResolution.y;

			int width = screenResolution.x * 4 / 5;
			if (width < 180) {
				width = 180;
			} else if (width > 1000) {
				width = 1000;
			}
			int height = screenResolution.y * 4 / 5;
			if (height < 240) {
				height = 240;
			} else if (height > 1000) {
				height = 1000;
			}
			// the frame is a square with the shorter of both sides
			if (width > height) {
				width = height;
			} else if (height > width) {
				height = width;
			} else {

				int oldWidth = width;
				width = height;
				height = oldWidth;
			}

			int left = (totalW - height) / 2;
			int top = (totalH - width) / 2;

			framingRect = new Rect(left, top, left + height, top + width);

			Log.d(TAG, "Calculated framing rect: " + framingRect);
		}
		return framingRect;
	}

	/**
	 * The axes are crossed, with x scaled by camera y over screen x and y by camera x over screen
	 * y, and integer division truncates. Example: for camera 1920x1080 and screen 720x1280, the
	 * rect (72,352,648,928) becomes (108,528,972,1392).
	 */
	public final Rect getFramingRectInPreview() {
		if (framingRectInPreview == null) {
			Rect frame = getFramingRect();
			if (frame == null) {
				return null;
			}
			Rect rect = new Rect(frame);
			Point cameraResolution = configManager.getCameraResolution();
			Point screenResolution = configManager.getScreenResolution();
			rect.left = rect.left * cameraResolution.y / screenResolution.x;
			rect.right = rect.right * cameraResolution.y / screenResolution.x;
			rect.top = rect.top * cameraResolution.x / screenResolution.y;
			rect.bottom = rect.bottom * cameraResolution.x / screenResolution.y;
			framingRectInPreview = rect;
		}
		return framingRectInPreview;
	}

}
