/*
 * Custom view that outlines the latest detected face as a stroked rectangle. setDetectionFrame
 * stores the frame's rect and requests a redraw. onDraw scales that rect to the view's size,
 * flipping it horizontally when mirrored is set.
 */
package com.minofen.liveness;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.megvii.livenessdetection.DetectionFrame;

public class FaceMask extends View {

	public FaceMask(Context context, AttributeSet attrs) {
		super(context, attrs);
		drawRect = new RectF();

		paint = new Paint();
		// strokeColor already holds its value here, because field initializers run before the
		// constructor body.
		paint.setColor(strokeColor);
		paint.setStrokeWidth(5);
		paint.setStyle(Paint.Style.STROKE);
	}

	Paint paint = null;
	RectF faceRect = new RectF();
	RectF drawRect = null;

	private int strokeColor = 0xFF00B4FF;
	private int errorColor = 0xFFFF0000;

	public void setDetectionFrame(DetectionFrame detectionFrame) {
		if (detectionFrame != null) {
			faceRect = detectionFrame.b();
		} else {
			faceRect = null;
		}
		// postInvalidate lets this be called from a non-UI thread. Passing null clears the outline
		// on the next draw.
		postInvalidate();
	}

	private boolean mirrored = true;

	public void setMirrored(boolean mirrored) {
		this.mirrored = mirrored;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Reads the field once, so a setDetectionFrame(null) arriving mid-draw can't null it
		// between the check and its use.
		RectF faceRect = this.faceRect;
		if (null == faceRect) {
			return;
		}

		if (mirrored) {
			// onDraw treats the coordinates as fractions of the view. Mirroring flips x: left 0.2
			// and right 0.6 on a 1000-wide view draw from 400 to 800.
			drawRect.set(
					(1 - faceRect.right) * getWidth(),
					faceRect.top * getHeight(),
					(1 - faceRect.left) * getWidth(),
					faceRect.bottom * getHeight());

		} else {
			drawRect.set(
					faceRect.left * getWidth(),
					faceRect.top * getHeight(),
					faceRect.right * getWidth(),
					faceRect.bottom * getHeight());
		}

		canvas.drawRect(drawRect, paint);
	}

}
