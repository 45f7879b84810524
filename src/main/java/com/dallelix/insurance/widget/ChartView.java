/*
 * Abstract base for a chart view that reads text and animation settings from layout attributes,
 * holds a list of `ChartEntry` values and drives a 0-to-1 progress. `setData` stores the list and
 * calls `updateChart`, which first has the subclass prepare with `drawData` and then starts the
 * animation. Each animation frame passes the interpolated fraction to `onAnimationProgress` and
 * then invalidates. With animation off, progress is set to 1 once. Subclasses read the paint, text
 * size, colour and text through the getters.
 */
package com.dallelix.insurance.widget;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;

import com.dallelix.insurance.ResourceIds.AttrStyleables;

import java.util.List;

public abstract class ChartView extends View {

    /**
     * The position of each attribute here is the index `loadAttributes` reads: 0 text size, 1
     * colour, 2 interpolator, 3 text, 4 duration, 5 delay.
     */
    public static final int[] ATTRS = new int[]{
            android.R.attr.textSize,
            android.R.attr.textColor,
            android.R.attr.interpolator,
            android.R.attr.text,
            android.R.attr.duration,
            android.R.attr.delay
    };

    /**
     * Defaults to true only when no attributes are given; with attributes, the styleable flag is
     * read with a default of false.
     */
    private boolean animate = true;

    private boolean dirty = false;

    private List<ChartEntry> data;

    private ValueAnimator animator;

    private TimeInterpolator interpolator = new AccelerateDecelerateInterpolator();

    private long duration = 1000;

    private long startDelay = 0;

    private float textSize = 30;

    private
    @ColorInt
    int textColor = Color.DKGRAY;

    private String text = "";

    private Paint paint;

    public ChartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public ChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
    }

    public abstract void drawData(List<ChartEntry> data);

    public float getTextSize() {
        return textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public Paint getPaint() {
        return paint;
    }

    public String getText() {
        // `text` can be null because `getString` gives null for an absent attribute, so callers
        // get "" instead.
        return text != null ? text : "";
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<ChartEntry> getData() {
        return data;
    }

    @SuppressLint("ResourceType")
    private void loadAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
            textColor = a.getColor(1, Color.DKGRAY);
            textSize = a.getDimension(0, 30);
            text = a.getString(3);

            int interpolatorResId = a.getResourceId(2, 0);
            duration = a.getInt(4, 1000);
            // The delay is read as a float and truncated to whole milliseconds.
            startDelay = (long) a.getFloat(5, 0);
            a.recycle();

            a = context.obtainStyledAttributes(attrs, AttrStyleables.chartView);
            animate = a.getBoolean(0, false);

            // The default interpolator is replaced only when a resource id other than 0 was given.
            if (interpolatorResId > 0) {
                interpolator = AnimationUtils.loadInterpolator(context, interpolatorResId);
            }
            a.recycle();
        }

        // The paint is created whether or not attributes were given, so `getPaint` is non-null
        // after construction.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        this.paint = paint;
    }

    public void startAnimation() {
        // Cancels a running animation so two animators never feed progress at once.
        if (animator != null) {
            animator.cancel();
        }

        if (animate) {
            animator = ValueAnimator.ofFloat(0.0f, 1.0f);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    onAnimationProgress(animation.getAnimatedFraction());
                    invalidate();
                }
            });
            animator.setStartDelay(startDelay);
            animator.setDuration(duration);
            animator.setInterpolator(interpolator);
            animator.start();
        } else {
            // This path calls no `invalidate`, so progress jumps to 1 without a forced redraw.
            onAnimationProgress(1.0f);
        }
    }

    public void setData(List<ChartEntry> data) {
        this.data = data;
        updateChart();
    }

    /**
     * Can be called again after the list has been changed in place to rerun preparation and
     * animation.
     */
    public void updateChart() {
        drawData(data);
        startAnimation();
    }

    public abstract void onAnimationProgress(float progress);

    /**
     * Immutable x/y pair of floats.
     */
    public static class Point2 {
        public final float x;
        public final float y;

        public Point2(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * One chart value with its colour and label; its fields are public and mutable.
     */
    public static class ChartEntry {
        public double value;
        public String label;
        public @ColorInt
        int color;

        public ChartEntry(@ColorInt int color, String label, double value) {
            this.color = color;
            this.label = label;
            this.value = value;
        }
    }
}
