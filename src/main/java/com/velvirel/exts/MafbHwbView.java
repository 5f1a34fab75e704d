/*
 * Freehand drawing view. Touch strokes build a Path, and on lift each stroke is painted onto an
 * offscreen white ARGB bitmap, which onDraw shows beneath the stroke in progress. The bitmap and
 * its canvas are re-created on every size change, and saveToFile writes the bitmap as a JPEG at
 * quality 90. postRedraw sends message 0 to an HwbHandler built for this view.
 */
package com.velvirel.exts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class MafbHwbView extends View {

	public MafbHwbView(Context context) {
		this(context, null);
	}

	public MafbHwbView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The stroke paint draws smooth 2-pixel black lines with round joins and caps, which suits
		// handwriting.
		strokePaint.setAntiAlias(true);
		strokePaint.setDither(true);
		strokePaint.setColor(Color.BLACK);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeWidth(2.0F);
		this.context = context;
		handler = new HwbHandler(this);

	}

	public MafbHwbView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private Paint strokePaint = new Paint();

	private float lastX;

	private float lastY;

	private Path path = new Path();

	private Paint bitmapPaint = new Paint(Paint.DITHER_FLAG);

	Bitmap bitmap;

	public Canvas canvas;

	private boolean hasDrawn = false;

	private Handler handler = null;

	public final void postRedraw() {
		handler.sendEmptyMessage(0);
	}

	/**
	 * Overwrites any existing file. It returns false and prints the stack trace on any failure,
	 * such as a missing directory or a bitmap that is still unset because no size change has
	 * happened yet.
	 */
	public final boolean saveToFile(String filename) {
		BufferedOutputStream bos;
		File f = new File(filename);
		try {
			bos = new BufferedOutputStream(new FileOutputStream(f));
			bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, bos);
			bos.flush();
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT);
		canvas.drawBitmap(bitmap, 0.0F, 0.0F, bitmapPaint);
		canvas.drawPath(path, strokePaint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Each size change makes a new white bitmap, so strokes drawn before a resize are lost.
		bitmap = Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			path.reset();
			path.moveTo(x, y);
			lastX = x;
			lastY = y;
			invalidate();
		}
			break;

		case MotionEvent.ACTION_MOVE: {
			// Moves under 4 pixels on both axes are skipped. Otherwise a quadratic curve runs with
			// the last point as control and the midpoint as end: from last (0,0) to (10,0) it ends
			// at (5,0), which smooths the stroke.
			float dx = Math.abs(x - lastX);
			float dy = Math.abs(y - lastY);
			if (dx >= 4F || dy >= 4F) {
				path.quadTo(lastX, lastY, (lastX + x) / 2.0F, (lastY + y) / 2.0F);
				lastX = x;
				lastY = y;
			}
			invalidate();
		}
			break;
		case MotionEvent.ACTION_UP: {
			// On lift the path is finished at the last accepted point, painted onto the bitmap and
			// reset, so the stroke is then shown only from the bitmap.
			path.lineTo(lastX, lastY);
			canvas.drawPath(path, strokePaint);
			path.reset();
			invalidate();
			if (!hasDrawn) {
				hasDrawn = true;
			}

		}
			break;

		}
		// Returning true for every event, including the down, keeps the following move and up
		// events coming to this view.
		return true;
	}

	private Context context = null;

}
