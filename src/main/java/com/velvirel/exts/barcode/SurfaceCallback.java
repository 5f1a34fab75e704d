/*
 * Tracks whether CaptureActivity's preview surface exists and opens the camera once when it
 * appears.
 */
package com.velvirel.exts.barcode;

import android.view.SurfaceHolder;

final class SurfaceCallback implements SurfaceHolder.Callback {

	final CaptureActivity owner;

	SurfaceCallback(CaptureActivity owner) {
		this.owner = owner;
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		// Guard so a repeated create callback does not open the camera twice.
		if (!owner.hasSurface) {
			owner.hasSurface = true;
			owner.initCamera(holder);
		}
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so a later onResume waits for a new surface instead of using the destroyed one.
		owner.hasSurface = false;
	}
}
