/*
 * Draws an animated pie chart whose wedges carry leader lines out to edge labels, with an optional
 * dot and multi-line text in the middle. drawData turns entry values into full angles in sliceMap.
 * onAnimationProgress scales each sweep by the progress, chains the start angles and redraws.
 * onDraw then paints a circle in holeColor, the wedges with their labels, the dot and the centre
 * text, in that order. All geometry comes from computeRect, which centres a square of side 2r in
 * the content area. The base class supplies one shared paint, so every step sets the colour and
 * style it needs.
 */
package com.dallelix.insurance.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.dallelix.insurance.ResourceIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PieChartView extends ChartView {

    private Paint paint;
    /**
     * Radius of the wedges and of the circle beneath them; it stays -1 unless the attribute gives
     * a value of zero or more.
     */
    private float holeRadius = -1;
    private int holeColor;
    private float dotRadius = 0;
    private @ColorInt int dotColor = Color.WHITE;
    /**
     * Start angle in degrees of the first slice only.
     */
    private float sliceGap;

    /**
     * Filled by drawData and resized by layoutSlices; entries with a null or zero value get no
     * slice, so drawSlice skips them.
     */
    private Map<ChartView.ChartEntry, Slice> sliceMap = new HashMap<>();

    public PieChartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public PieChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
    }

    /**
     * Attributes are read by index from the styleable array; without attrs every field keeps its
     * initializer.
     */
    private void loadAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, ResourceIds.AttrStyleables.PieChartView);
            dotRadius = ta.getDimension(2, 0);
            float radius = ta.getDimension(3, -1);
            sliceGap = ta.getFloat(4, 0);
            holeColor = ta.getColor(0, Color.GRAY);
            if (radius >= 0) {
                this.holeRadius = radius;
            }
            ta.recycle();
        }
        paint = getPaint();
    }

    private int getContentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight() - 100;
    }

    private int getContentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom() - 100 - (int) getTextSize() * 2;
    }

    private RectF getInnerRect() {
        return computeRect(holeRadius);
    }

    /**
     * Returns the point at radius from org on the slice's bisector; degrees run clockwise from the
     * positive x axis, as drawArc uses. E.g. start 0 and sweep 90 give 45 degrees.
     */
    private Point2 polarPoint(Slice s, float radius, Point2 org) {
        double angle = (s.startAngle + s.sweep / 2) * Math.PI / 180;
        return new Point2((float) (org.x + radius * Math.cos((float) angle)),
            (float) (org.y + radius * Math.sin((float) angle)));
    }

    /**
     * Labels anchored left of the content width start at center.x, those at the right edge end
     * there by shifting left by their measured width; the text sits 20 px above the leader line.
     */
    private void drawLabel(Canvas canvas, String text, Point2 center) {
        paint.setColor(getTextColor());
        paint.setTextSize(getTextSize());
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        if (center.x < getContentWidth()) {
            canvas.drawText(text, 0, text.length(), center.x, center.y - 20, paint);
        } else {
            canvas.drawText(text, 0, text.length(), center.x - rect.width(), center.y - 20, paint);
        }
    }

    /**
     * The 50 px and text-height offsets mirror the 100 and doubled text size taken off the content
     * size, so the rect spans 2r. E.g. width 600, no padding, r 100: content width 500, x 150,
     * left 200, right 400.
     */
    private RectF computeRect(float r) {
        float textHeight = this.getTextSize(); //文字高度
        int contentWidth = getContentWidth();  //控件内容宽度
        float x = (contentWidth - 2 * r) / 2;  //图表区域左右的间隙
        float y = (getContentHeight() - 2 * r) / 2; //图标区域上下的间隙

        float left = getPaddingLeft() + x + 50;

        float top = getPaddingTop() + y + 50 + textHeight;
        float right = getWidth() - getPaddingRight() - x - 50;
        float bottom = getHeight() - getPaddingBottom() - y - 50 - textHeight;
        return new RectF(left, top, right, bottom);
    }

    private RectF getDotRect() {
        return computeRect(dotRadius);
    }

    @Override
    public void drawData(List<ChartEntry> chartEntries) {
        if (chartEntries == null) {
            return;
        }
        double sum = 0.0;
        for (ChartEntry entry : chartEntries) {
            sum += entry == null ? 0 : entry.value;
        }
        sliceMap.clear();
        // the first slice starts after the gap, every following one right after the previous slice
        float prevAngle = sliceGap, startAngle = 0, accumulate = 0, over = 0, n = 0;
        for (ChartEntry entry : chartEntries) {
            if (entry == null || entry.value == 0) {
                continue;
            }
            startAngle += prevAngle;
            float angle = (float) (entry.value / sum) * 360;
            // Slices under 20 degrees are widened to 20; n counts only the unclamped slices, which
            // later absorb the excess.
            if (angle <= 20) {
                angle = 20;
            } else {
                n++;
            }
            accumulate += angle;
            sliceMap.put(entry, new Slice(startAngle, angle));
            prevAngle = angle;
        }

        // Spreads the degrees added by clamping over the unclamped slices. E.g. values 1 and 99:
        // 3.6 becomes 20, accumulate is 376.4, over is 16.4, and the large slice drops from 356.4
        // to 340. Start angles are left as they are here; layoutSlices rechains them.
        if ((accumulate - 360) != 0) {
            over = (accumulate - 360) / n;
        }

        for (ChartEntry entry : sliceMap.keySet()) {
            Slice s = sliceMap.get(entry);
            if (s.value > 20) {
                s.value -= over;
            }
        }
    }

    /**
     * Draws a 10 px dot 20 px past the wedge edge on its bisector, a line out to 70 px past it,
     * then a horizontal line to the padding edge on the dot's side, where the label goes.
     */
    private void drawSlice(ChartEntry entry, Canvas canvas, RectF rect) {
        Slice slice = sliceMap.get(entry);

        if (slice != null) {
            paint.setColor(entry.color);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawArc(rect, slice.startAngle, slice.sweep, true, paint);

            // The inner rect has side 2 * holeRadius, so its left and top plus holeRadius give the
            // centre.
            Point2 wheelCenter = new Point2(rect.left + holeRadius, rect.top + holeRadius);
            Point2 point1 = polarPoint(slice, holeRadius + 20, wheelCenter);
            canvas.drawCircle(point1.x, point1.y, 10, paint);

            Point2 point2 = polarPoint(slice, holeRadius + 70, wheelCenter);
            paint.setStrokeWidth(2);
            canvas.drawLine(point1.x, point1.y, point2.x, point2.y, paint);

            float lineEnd = point1.x > wheelCenter.x ? (getWidth() - getPaddingRight()) : getPaddingLeft();
            canvas.drawLine(point2.x, point2.y, lineEnd, point2.y, paint);

            Point2 textPoint = new Point2(lineEnd, point2.y);
            drawLabel(canvas, entry.label, textPoint);
        }
    }

    /**
     * Shares its centre with the wedges because getDotRect and getInnerRect both come from
     * computeRect.
     */
    private void drawDot(Canvas canvas) {
        if (dotRadius > 0) {
            paint.setColor(dotColor);
            paint.setStyle(Paint.Style.FILL);
            RectF r = getDotRect();
            canvas.drawCircle(r.left + dotRadius, r.top + dotRadius, dotRadius, paint);
        }
    }

    /**
     * Centres the block of lines vertically in the dot rect and each line horizontally; every
     * baseline is placed after adding that line's height. With dotRadius 0 the rect is a point at
     * the chart centre.
     */
    private void drawCenterText(Canvas canvas) {
        String[] lines = getText().split("\n");
        List<Rect> rectList = new ArrayList<>();
        for (String s : lines) {
            Rect r = new Rect();
            paint.getTextBounds(s, 0, s.length(), r);
            rectList.add(r);
        }

        int sh = 0, sw = 0;
        for (Rect r : rectList) {
            sh += r.height();
            if (sw < r.width()) {
                sw = r.width();
            }
        }

        RectF rect = getDotRect();
        float top = rect.top + (rect.height() - sh) / 2;
        float left = rect.left;

        paint.setColor(getTextColor());
        paint.setTextSize(getTextSize());
        for (int i = 0; i < lines.length; i++) {
            String s = lines[i];
            Rect r = rectList.get(i);
            top += r.height();
            canvas.drawText(s, left + (rect.width() - r.width()) / 2, top, paint);
        }
    }

    /**
     * Goes through entries in list order. The first slice keeps its start from drawData, and each
     * later one starts where the previous one ended. E.g. full angles 340 and 20 at progress 0.5
     * give sweeps 170 and 10, the second starting 170 degrees after the first. -1 marks that no
     * slice has been seen yet.
     */
    private void layoutSlices(float progress) {
        List<ChartEntry> entryList = getData();
        if (entryList != null) {
            float startAngle = -1;
            for (ChartEntry entry : entryList) {
                Slice slice = sliceMap.get(entry);
                if (slice != null) {
                    if (startAngle != -1) {
                        slice.startAngle = startAngle;
                    }
                    slice.sweep = slice.value * progress;
                    startAngle = slice.startAngle + slice.sweep;
                }
            }
        }
    }

    @Override
    public void onAnimationProgress(float progress) {
        layoutSlices(progress);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawChart(canvas);
    }

    /**
     * The holeColor circle is drawn first and lies under the wedges; the dot and text go on top.
     */
    private void drawChart(Canvas canvas) {
        List<ChartEntry> entryList = getData();
        RectF rect = getInnerRect();
        drawHole(canvas);
        if (entryList != null) {
            for (ChartEntry entry : entryList) {
                drawSlice(entry, canvas, rect);
            }
        }
        drawDot(canvas);
        drawCenterText(canvas);
    }

    private void drawHole(Canvas canvas) {
        RectF rect = getInnerRect();
        paint.setColor(holeColor);
        canvas.drawCircle(rect.left + holeRadius, rect.top + holeRadius, holeRadius, paint);
    }

    /**
     * Each attach restarts the base class animation that feeds onAnimationProgress.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    /**
     * value holds the full angle after clamping and trimming; sweep is the part drawn now and
     * stays 0 until layoutSlices runs.
     */
    private static class Slice {
        public float startAngle;
        public float value;
        private float sweep;

        public Slice(float startAngle, float value) {
            this.startAngle = startAngle;
            this.value = value;
        }
    }
}
