/*
 * Draws two cosine waves across the bounds, the second shifted by 3π/4, in colorA and colorB. A
 * repeating one-second linear animator sweeps a shared phase from 0 to 2π and invalidates the
 * drawable each frame. draw starts the animator when needed, and hiding the drawable cancels it.
 * Each frame rebuilds both paths from the current bounds, so one wavelength always spans the
 * width.
 */
package com.dallelix.insurance.wave;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.animation.LinearInterpolator;

public class WaveDrawable extends Drawable {

  private static final String TAG = "a";

  private int width;
  private int height;

  @ColorInt
  private int colorA = Color.BLACK;
  @ColorInt
  private int colorB = Color.BLUE;

  private Paint paint;
  private ValueAnimator animator;

  public WaveDrawable() {
    init();
  }

  private void init() {
    paint = new Paint();
    paint.setAntiAlias(true);

    animator = ValueAnimator.ofFloat(0, (float) (2 * Math.PI));
    animator.setDuration(1000);
    animator.setInterpolator(new LinearInterpolator());
    animator.setRepeatCount(ValueAnimator.INFINITE);
    animator.setRepeatMode(ValueAnimator.RESTART);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        // Read by waveY when the next draw rebuilds the paths.
        phase = (Float) animation.getAnimatedValue();
        invalidateSelf();
      }
    });
  }

  private float phase;

  @Override
  public void draw(@NonNull Canvas canvas) {
    // Stored on every draw because buildPath and waveY read these fields rather than the bounds.
    width = getBounds().width();
    height = getBounds().height();

    if (!animator.isStarted()) {
      animator.start();
    }

    int saveCount = canvas.save();
    // Paths are built from (0,0), so the canvas is shifted to the bounds' origin and restored
    // afterwards.
    canvas.translate(getBounds().left, getBounds().top);
    drawWaves(canvas);
    canvas.restoreToCount(saveCount);
  }

  @Override
  public boolean setVisible(boolean visible, boolean restart) {
    boolean changed = super.setVisible(visible, restart);
    if (!visible) {
      // The next draw starts the animation again.
      animator.cancel();
    }
    return changed;
  }

  private void drawWaves(Canvas canvas) {
    Path pathA = buildPath(0);
    Path pathB = buildPath((float) (3 * Math.PI / 4));

    paint.setStrokeWidth(5);
    paint.setStyle(Paint.Style.STROKE);

    paint.setColor(colorA);
    canvas.drawPath(pathA, paint);

    paint.setColor(colorB);
    canvas.drawPath(pathB, paint);
  }

  private Path buildPath(float phaseDiff) {
    Path path = new Path();
    int y0 = height / 2;
    // Samples every 10 pixels and then adds the exact right edge. With width 95, for example, the
    // points fall at 0, 10 through 90, and a final one at 95.
    for (int x = 0; x < width; x += 10) {
      float y = waveY(x, phaseDiff);
      y = y0 + y;
      if (path.isEmpty()) {
        path.moveTo(x, y);
      } else {
        path.lineTo(x, y);
      }
    }
    float y = waveY(width, phaseDiff);
    path.lineTo(width, y0 + y);
    return path;
  }

  private float waveY(int x, float phaseDiff) {
    // Integer division keeps a 10-pixel margin. With height 120 the radius is 50, so y spans 10 to
    // 110 around y0 = 60.
    double radius = (height - 20) / 2;
    // angularStep maps x = width to 2π, so one full period fills the width whatever its size.
    return (float) (radius * Math.cos(angularStep(width) * x + phase + phaseDiff));
  }

  @Override
  public void setAlpha(int alpha) {
    paint.setAlpha(alpha);
  }

  @Override
  public void setColorFilter(@Nullable ColorFilter colorFilter) {
    // The paint is shared, so the filter applies to both waves.
    paint.setColorFilter(colorFilter);
  }

  @Override
  public int getOpacity() {
    return PixelFormat.UNKNOWN;
  }

  private float angularStep(int width) {
    return (float) (2 * Math.PI / width);
  }


  /**
   * No invalidate is issued, so the new colour shows on the next animated frame.
   */
  public void setColorA(@ColorInt int color) {
    colorA = color;
  }

  public void setColorB(@ColorInt int color) {
    colorB = color;
  }
}
