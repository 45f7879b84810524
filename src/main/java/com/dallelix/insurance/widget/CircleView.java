/*
 * Draws a single filled, anti-aliased circle in one color, which comes from the android color
 * attribute or from setColor and defaults to transparent. The radius is half the smaller padded
 * side, and the circle is centered on the full view.
 */
package com.dallelix.insurance.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View {

    private static final int[] ATTRS = new int[]{
            android.R.attr.color};

    private Paint paint;
    private int color = Color.TRANSPARENT;

    public CircleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public CircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray androidAttrs = context.obtainStyledAttributes(attrs, ATTRS);
            color = androidAttrs.getColor(0, Color.TRANSPARENT);
            androidAttrs.recycle();
        }

        paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = getRadius();
        // Centers the circle in the full view. Example: a 200x100 view with no padding gives
        // radius 50, dx 50, dy 0, and a center at (100,50).
        float dx = (float) (getWidth() - radius * 2) / 2;
        float dy = (float) (getHeight() - radius * 2) / 2;
        canvas.drawCircle(radius + dx, radius + dy, radius, paint);
    }

    private int getContentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getContentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private float getRadius() {
        // The halving is integer division before the float conversion, so a 101-pixel side gives
        // radius 50.
        return Math.min(getContentWidth(), getContentHeight()) / 2;
    }

    public void setColor(int color) {
        // Invalidate so the new color shows on the next draw.
        this.color = color;
        paint.setColor(color);
        invalidate();
    }
}
