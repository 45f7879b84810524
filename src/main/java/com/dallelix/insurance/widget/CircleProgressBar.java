/*
 * Draws a circular progress indicator: a disc in the progress color, then a pie wedge in the
 * background color over the unfinished share, then a white inner disc that leaves a ring, then
 * centered labels showing the formatted percentage and an optional caption. Attributes are read
 * once at construction into fields. The first onDraw starts an animation that moves a 0..1
 * fraction, which scales progress/max so the ring and the number grow together. setProgress clamps
 * negatives and restarts that animation. All steps share one Paint, so each draw step sets its own
 * style, color and text size before using it.
 */
package com.dallelix.insurance.widget;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;

import com.dallelix.insurance.ResourceIds.AttrStyleables;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class CircleProgressBar extends View {

    private static final String TAG = CircleProgressBar.class.getSimpleName();
    /**
     * readAttributes reads this array by index (0 textSize, 1 format, 2 max and so on), so
     * reordering it changes what every index returns.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.textSize,
            android.R.attr.format,
            android.R.attr.max,
            android.R.attr.progress,
            android.R.attr.interpolator,
            android.R.attr.text,
            android.R.attr.duration,
            android.R.attr.angle,
            android.R.attr.delay};
    private static final int DEFAULT_COLOR = Color.rgb(79,147,236);
    private float strokeWidth = 10;
    private TimeInterpolator interpolator = new AccelerateDecelerateInterpolator();
    private long duration = 1000;
    private long delay = 0;
    /**
     * Canvas angles are measured clockwise from 3 o'clock, so 270 starts the sweep at the top of
     * the circle.
     */
    private float startAngle = 270;
    @ColorInt
    private int progressColor = DEFAULT_COLOR;
    @ColorInt
    private int backgroundColor = Color.LTGRAY;
    private float textSize = 20;
    private int progress;
    private int max = 100;
    private String formatPattern = "#";
    private String text;
    private boolean animate;
    private Paint paint;
    private NumberFormat numberFormat;
    /**
     * Size of the percentage number; textSize is used for the caption and for the "%" sign.
     */
    private float percentTextSize = 40;
    private ValueAnimator animator;
    /**
     * Animated multiplier on progress in getProgressRatio; it stays 0 until the animation runs, so
     * the first frame shows 0%.
     */
    private float fraction = 0;

    public CircleProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public CircleProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    @SuppressLint("ResourceType")
    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray barAttrs = context.obtainStyledAttributes(attrs, AttrStyleables.CIRCLE_PROGRESS_BAR);
            strokeWidth = barAttrs.getDimension(3, 10);
            progressColor = barAttrs.getColor(1, DEFAULT_COLOR);
            backgroundColor = barAttrs.getColor(0, Color.LTGRAY);
            percentTextSize = barAttrs.getDimension(2, 40);
            barAttrs.recycle();

            TypedArray androidAttrs = context.obtainStyledAttributes(attrs, ATTRS);
            textSize = androidAttrs.getDimension(0, 20);
            String format = androidAttrs.getString(1);
            // A missing or empty format keeps "#", which DecimalFormat prints as a whole number,
            // e.g. 45.6 becomes "46".
            if (!TextUtils.isEmpty(format)) {
                formatPattern = format;
            }
            max = androidAttrs.getInt(2, 100);
            progress = androidAttrs.getInt(3, 0);
            int interpolatorResId = androidAttrs.getResourceId(4, 0);
            if (interpolatorResId != 0) {
                interpolator = AnimationUtils.loadInterpolator(context, interpolatorResId);
            }
            text = androidAttrs.getString(5);
            duration = androidAttrs.getInt(6, 1000);
            startAngle = androidAttrs.getFloat(7, 270);
            // Delay is read as a float and truncated to whole milliseconds for setStartDelay.
            delay = (long) androidAttrs.getFloat(8, 0);
            androidAttrs.recycle();

            TypedArray animateAttrs = context.obtainStyledAttributes(attrs, AttrStyleables.CIRCLE_PROGRESS_BAR_ANIMATE);
            // Animation is on unless the attribute is set to false.
            animate = animateAttrs.getBoolean(0, true);
            animateAttrs.recycle();
        }
        paint = new Paint();
        paint.setAntiAlias(true);
        // Built after the attribute reads so a format pattern from XML takes effect.
        numberFormat = new DecimalFormat(formatPattern);
    }

    //开始动画
    public void startProgressAnimation() {
        // Cancels any running animator so two animators never write fraction at the same time
        // after repeated setProgress calls.
        if (animator != null) {
            animator.cancel();
        }
        if (animate) {
            animator = ValueAnimator.ofFloat(0, 1);
            animator.setInterpolator(interpolator);
            animator.setDuration(duration);
            animator.setStartDelay(delay);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    // getAnimatedFraction is already passed through the interpolator, so the
                    // easing shows directly in the drawn sweep and number.
                    setFraction(animator.getAnimatedFraction());
                }
            });
            animator.start();
        } else {
            setFraction(1);
        }
    }

    private void setFraction(float fraction) {
        this.fraction = fraction;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Starting on the first draw makes the view animate when it is first shown, without a
        // caller having to start it.
        if (animator == null) {
            startProgressAnimation();
        }
        // Order matters: each layer paints over the one before it, and the white center disc is
        // what turns the pie into a ring.
        drawFilledCircle(canvas);
        drawSweep(canvas);
        drawCenterCircle(canvas);
        drawLabels(canvas);
    }

    private int getContentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getContentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /**
     * Returns a square whose side is the smaller padded content side minus inset on both edges,
     * clamped at 0 and centered on the whole view. Example: a 200x120 view with padding 10 and
     * inset 10 gives content 180x100, usable 160x80, side 80, and bounds (60,20,140,100).
     */
    private RectF getInsetBounds(float inset) {
        float contentWidth = getContentWidth();
        float padding = inset * 2;
        float usableWidth = contentWidth - padding;
        float usableHeight = getContentHeight() - padding;
        float size = Math.min(usableWidth, usableHeight);
        if (size < 0) size = 0;

        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        return new RectF(left, top, left + size, top + size);
    }

    //画一个填充圆
    private void drawFilledCircle(Canvas canvas) {
        RectF bounds = getInsetBounds(0);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(progressColor);
        Circle circle = toCircle(bounds);
        canvas.drawCircle(circle.centerX, circle.centerY, circle.radius, paint);
    }

    //画弧形，使用后背景色
    private void drawSweep(Canvas canvas) {
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.FILL);
        RectF bounds = getInsetBounds(0);
        //计算进度
        float sweep = (1 - getProgressRatio()) * 360;
        canvas.drawArc(bounds, startAngle, sweep, true, paint);
    }

    private void drawCenterCircle(Canvas canvas) {
        // The inset of strokeWidth on every side makes the visible ring exactly strokeWidth thick.
        Circle circle = toCircle(getInsetBounds(strokeWidth));
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(circle.centerX, circle.centerY, circle.radius, paint);
    }

    //绘制数字
    private void drawLabels(Canvas canvas) {
        RectF bounds = getInsetBounds(strokeWidth);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(progressColor);
        Rect textBounds = new Rect();

        float textHeight = 0;
        float textWidth = 0;
        if (!TextUtils.isEmpty(text)) {
            paint.setTextSize(textSize);
            paint.getTextBounds(text, 0, text.length(), textBounds);
            textHeight = textBounds.height();
            textWidth = textBounds.width();
        }
        // Only the width is used, to reserve room for the sign when the number and sign are
        // centered as one group.
        paint.getTextBounds("%", 0, "%".length(), textBounds);
        float percentSymbolWidth = textBounds.width();
        float progressPercentage = getProgressRatio() * 100;
        String data = numberFormat.format(progressPercentage);

        paint.setTextSize(percentTextSize);
        paint.getTextBounds(data, 0, data.length(), textBounds);
        float percentTextWidth = textBounds.width();
        float percentTextHeight = textBounds.height();
        float offset;
        float p = 20;
        // The offset splits the free height evenly above and below the label block. Example: inner
        // height 100, caption 14, gap p 20, number 30 gives offset (100-14-20-30)/2 = 18. The
        // caption baseline is then at top+32 and the number baseline at bottom-18.
        if (textHeight != 0) {
            offset = (bounds.height() - textHeight - p - percentTextHeight) / 2;
        } else {
            offset = (bounds.height() - percentTextHeight) / 2;
        }

        //绘制描述文字内容
        if (!TextUtils.isEmpty(text)) {
            float xPos = bounds.left + (bounds.width() - textWidth) / 2;
            float yPos = bounds.top + offset + textHeight;
            paint.setTextSize(textSize);
            canvas.drawText(text, xPos, yPos, paint);
        }

        //绘制百分数
        float t = 10;
        float xPos = (bounds.left + (bounds.width() - percentTextWidth - percentSymbolWidth - t) / 2);
        float yPos = bounds.bottom - offset;

        paint.setTextSize(percentTextSize);
        canvas.drawText(data, xPos, yPos, paint);

        //绘制百分号
        paint.setTextSize(textSize);
        // The sign shares the number's baseline but is drawn at the smaller textSize.
        canvas.drawText("%", xPos + percentTextWidth + t, yPos, paint);
    }

    /**
     * Capped at 1 so a progress above max draws as a full ring and shows 100.
     */
    private float getProgressRatio() {
        float ratio = (progress * fraction) / max;
        return ratio > 1 ? 1 : ratio;
    }

    /**
     * Only the width is read, which works because getInsetBounds always returns a square.
     */
    private Circle toCircle(RectF rect) {
        float size = rect.width();
        float radius = size / 2;
        float circleX = rect.left + radius;
        float circleY = rect.top + radius;
        return new Circle(circleX, circleY, radius);
    }

    public void setProgress(int progress) {
        // Every call restarts the animation from fraction 0, so each new value grows in from
        // empty.
        this.progress = progress < 0 ? 0 : progress;
        startProgressAnimation();
    }

    private static class Circle {

        Circle(float centerX, float centerY, float radius) {
            this.radius = radius;
            this.centerY = centerY;
            this.centerX = centerX;
        }

        private float radius;

        private float centerX;

        private float centerY;
    }
}
