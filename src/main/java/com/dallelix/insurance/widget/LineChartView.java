/*
 * Animated line chart on top of ChartView. drawData finds a rounded y maximum, builds five y
 * labels and clears the cached points; the next onDraw then lays out the chart and plot rectangles
 * and maps each entry to a pixel point. Every draw paints the axis and grid, then the line with a
 * gradient fill up to the point reached by the current animation progress, then the title and
 * subtitle. One shared Paint from ChartView is reused by every step, so each step resets and
 * reconfigures it before drawing.
 */
package com.dallelix.insurance.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import butterknife.BindDimen;
import com.dallelix.insurance.R;
import butterknife.ButterKnife;

import com.dallelix.insurance.ResourceIds;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description: 折线图
 */

public class LineChartView extends ChartView {
    private static final String TAG = "LineChartView";
    /**
     * Both fill colours use the same RGB and differ only in alpha, so the fill fades from partly
     * opaque at the top of the plot to transparent at its bottom.
     */
    private static final int FILL_START_COLOR = Color.argb(150, 149, 205, 237);
    private static final int FILL_END_COLOR = Color.argb(0, 149, 205, 237);
    private static final int LINE_COLOR = Color.rgb(4, 130, 254);

    /**
     * These pixel sizes are assigned by the generated binding when loadAttributes calls
     * ButterKnife.bind.
     */
    @BindDimen(R.dimen.dimen20)
    int chartMarginTop;
    @BindDimen(R.dimen.dimen10)
    int titleMarginBottom;

    /**
     * interpolatePoint treats this as the fraction of the line drawn, from 0 at the first point to
     * 1 at the last.
     */
    private float progress;
    /**
     * Set as a side effect of interpolatePoint and then used by drawLine as the last whole point
     * to include.
     */
    private int lastIndex;
    private Point2 lastPoint;
    /**
     * Pixel distance between neighbouring points, also used for the vertical grid lines and x
     * labels.
     */
    private float xStep;
    /**
     * Pixels per data unit on the y axis.
     */
    private float yScale;
    private float labelTextHeight;
    private float yLabelWidth;
    private Shader gradientShader;

    /**
     * An empty map is the signal for onDraw to recompute the layout and points.
     */
    private Map<ChartEntry, Point2> pointMap = new HashMap<>();
    private List<String> yLabels = new ArrayList<>();
    private double yAxisMax;
    /**
     * chartRect is the area below the title and subtitle, and plotRect lies inside it, leaving
     * room for the y labels and x labels.
     */
    private RectF chartRect = null;
    private RectF plotRect = null;
    private Paint paint;

    private String title = "";
    private float titleSize = 30.0F;
    @ColorInt
    private int titleColor = Color.DKGRAY;
    @ColorInt
    private int gradientStartColor = FILL_START_COLOR;
    @ColorInt
    private int gradientEndColor = FILL_END_COLOR;
    @ColorInt
    private int lineColor = LINE_COLOR;
    private float labelTextSize = 30.0F;
    @ColorInt
    private int labelColor = Color.DKGRAY;

    public LineChartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public LineChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        ButterKnife.bind(this);

        paint = getPaint();
        if (attrs != null) {
            // The numeric indexes are positions in this styleable array: 0 label colour, 1 label
            // size, 2 line colour, 3 and 4 gradient end and start, 5 title, 6 title colour, 7
            // title size.
            TypedArray ta = context.obtainStyledAttributes(attrs, ResourceIds.AttrStyleables.lineChartViewAttrs);
            // getString returns null when the attribute is absent; drawTitle's isEmpty check
            // handles that.
            title = ta.getString(5);
            titleSize = ta.getDimension(7, 30.0F);
            titleColor = ta.getColor(6, Color.DKGRAY);
            gradientStartColor = ta.getColor(4, FILL_START_COLOR);
            gradientEndColor = ta.getColor(3, FILL_END_COLOR);
            lineColor = ta.getColor(2, LINE_COLOR);
            labelColor = ta.getColor(0, Color.DKGRAY);
            labelTextSize = ta.getDimension(1, 30.0F);
            ta.recycle();
        }
    }

    @Override
    public void drawData(List<ChartEntry> chartEntries) {
        // A null list leaves the previous yAxisMax. Because max starts at 0, data with no positive
        // values ends with an axis maximum of 1.
        if (chartEntries != null) {
            double max = 0;
            for (ChartEntry entry : chartEntries) {
                if (max < entry.value) {
                    max = entry.value;
                }
            }

            yAxisMax = roundUpToNiceValue(max);
        }
        buildNumberFormat();
        buildYLabels();

        // Clearing the points forces the next onDraw to redo the layout, since the new labels can
        // change the label column width.
        pointMap.clear();
    }

    /**
     * 计算最大值
     **/
    private double roundUpToNiceValue(double max) {
        // Always returns a value that is at least max and greater than 0, so yScale never divides
        // by zero. For 345: value 3.45, exponent 2, round gives 3, plus 0.5 gives 3.5, result 350. For
        // 37: 3.7 rounds to 4, result 40.
        if (max <= 1.0D) {
            return 1.0D;
        } else {
            int exponent = 1;
            double value = max / 10.0D;
            for (; value > 10.0D; ++exponent) {
                value /= 10.0D;
            }

            double rounded = Math.round(value);
            if (rounded < value) {
                rounded += 0.5D;
            }

            return rounded * Math.pow(10.0D, exponent);
        }
    }


    @Override
    public void onAnimationProgress(float progress) {
        this.progress = progress;
    }

    /**
     * 绘制坐标轴及标签
     **/
    private void drawYAxis(Canvas canvas) {
        // Labels are right-aligned against initXStart, starting at plotRect.bottom and moving up
        // by a quarter of the plot height, so the five labels end at plotRect.top.
        List<ChartEntry> entries = getData();
        resetPaint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(labelColor);
        paint.setTextSize(labelTextSize);
        Rect bounds = new Rect();
        float step = plotRect.height() / 4;
        float bottom = plotRect.bottom;
        float initXStart = chartRect.left + yLabelWidth;
        for (String yLabel : yLabels) {
            paint.getTextBounds(yLabel, 0, yLabel.length(), bounds);
            canvas.drawText(yLabel, initXStart - bounds.width(), bottom + bounds.height() / 2, paint);
            bottom -= step;
        }
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(1f);
        // The horizontal base line starts 30 pixels to the right of the label column.
        canvas.drawLine(initXStart + 30.0F, plotRect.bottom,
                chartRect.right, plotRect.bottom, paint);
        // Grid lines and x labels start at plotRect.left and advance by xStep, matching the x
        // positions given to the points.
        float xStart = plotRect.left;
        if (entries != null && !entries.isEmpty()) {
            for (ChartEntry entry : entries) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.LTGRAY);
                paint.setStrokeWidth(1f);
                canvas.drawLine(xStart, plotRect.bottom, xStart, chartRect.top, paint);

                paint.getTextBounds(entry.label, 0, entry.label.length(), bounds);
                float drawX = xStart - bounds.width() / 2;
                paint.setColor(labelColor);
                paint.setTextSize(labelTextSize);

                // Labels are centred on their grid line but clamped inside chartRect: a 60 pixel
                // label at x 120 with left edge 100 would start at 90, so it is moved to 100.
                if (drawX < chartRect.left) {
                    drawX = chartRect.left;
                }
                if (drawX + bounds.width() > chartRect.right) {
                    drawX = chartRect.right - bounds.width();
                }
                paint.setStyle(Paint.Style.FILL);
                canvas.drawText(entry.label, drawX, chartRect.bottom, paint);
                xStart += xStep;
            }
        }
    }

    /**
     * 绘制线条
     **/
    private void drawLine(Canvas canvas) {
        List<ChartEntry> entries = getData();
        if (entries == null || entries.isEmpty()) {
            return;
        }
        // This must come before the loop because it sets lastIndex.
        lastPoint = interpolatePoint(progress);
        resetPaint();
        Path path = null;
        // With 5 entries at progress 0.6, points 0 to 2 are joined and the path then runs to the
        // interpolated point between points 2 and 3.
        for (int i = 0; i <= lastIndex; i++) {
            ChartEntry entry = entries.get(i);
            Point2 point2 = pointMap.get(entry);
            if (path == null) {
                path = new Path();
                path.moveTo(point2.x, point2.y);
            } else {
                path.lineTo(point2.x, point2.y);
            }
        }

        path.lineTo(lastPoint.x, lastPoint.y);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        paint.setColor(lineColor);
        canvas.drawPath(path, paint);

        // The fill comes after the stroke because drawGradientFill adds the closing edges to this
        // same path, and those edges must not be stroked.
        drawGradientFill(canvas, path);
    }

    /**
     * 渐变填充
     **/
    private void drawGradientFill(Canvas canvas, Path path) {
        // The path starts at plotRect.left, so these two edges close it into an area above the
        // plot bottom.
        path.lineTo(lastPoint.x, plotRect.bottom);
        path.lineTo(plotRect.left, plotRect.bottom);

        resetPaint();
        paint.setStyle(Paint.Style.FILL);
        // The shader is built once from the plot area at the first fill and then reused.
        if (gradientShader == null) {
            gradientShader = new LinearGradient(plotRect.left, plotRect.top, plotRect.left, plotRect.bottom,
                    gradientStartColor, gradientEndColor, Shader.TileMode.MIRROR);
        }

        paint.setShader(gradientShader);
        canvas.drawPath(path, paint);
    }

    /**
     * 重置画笔状态
     **/
    private void resetPaint() {
        // Only the shader and style are reset; colour, text size and stroke width are set again by
        // each caller.
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * 计算预留的矩形
     **/
    private RectF computeInnerRect(float maxYLabelWidth, float textHeight, RectF rect) {
        RectF rect2 = new RectF();
        // For a 100 pixel label column and a chart left of 0, the plot starts at 150: the label
        // width plus 30 for the axis gap plus 20.
        rect2.left = rect.left + maxYLabelWidth + 30.0F + 20.0F;
        rect2.top = rect.top + 30.0F;
        rect2.bottom = rect.bottom - textHeight - 30.0F;
        rect2.right = rect.right - 20.0F;

        return rect2;
    }

    /**
     * 计算y轴最大长度
     **/
    private float measureMaxLabelWidth() {
        // Uses the same label text size as drawYAxis, so the measured column width matches the
        // drawn labels.
        paint.setTextSize(labelTextSize);

        Rect bounds = new Rect();
        float max = 0;
        for (String yLabel : yLabels) {
            paint.getTextBounds(yLabel, 0, yLabel.length(), bounds);
            if (max < bounds.width()) {
                max = bounds.width();
            }
        }

        return max;
    }

    /**
     * 计算矩形
     **/
    private RectF computeChartBounds() {
        float titleHeight = measureTextHeight(titleSize);
        float textHeight = measureTextHeight(this.getTextSize());

        float left = getPaddingLeft();

        float right = getWidth() - getPaddingRight();

        // Space for the title and subtitle is reserved from their text sizes even when either text
        // is empty.
        float top = getPaddingTop() + textHeight + titleHeight + chartMarginTop + titleMarginBottom;

        float bottom = getHeight() - getPaddingBottom();
        return new RectF(left, top, right, bottom);
    }

    /**
     * 构造label
     **/
    private void buildYLabels() {
        yLabels.clear();
        // Four steps give five labels. With yAxisMax 350 they are 0, 87.5, 175.0, 262.5 and 350.0;
        // zero is always written as plain 0.
        int count = 4;
        NumberFormat valueFormat = buildNumberFormat();
        for (int i = 0; i <= count; ++i) {

            double v = i * (yAxisMax / count);
            String numStr = v != 0 ? valueFormat.format(v) : "0";
            Log.i(TAG, "numStr:" + numStr);
            yLabels.add(numStr);
        }
    }

    /**
     * 构建float类型的格式
     **/
    private NumberFormat buildNumberFormat() {
        String format = "0";
        double maxYLabel = yAxisMax;
        double step = maxYLabel / 4;
        // One decimal place is added for each digit after the point in the step's fraction: 350
        // gives a step of 87.5 and the pattern 0.0, 1 gives 0.25 and 0.00, and 40 gives a whole
        // step and the pattern 0.
        int wholeStep = (int) step;
        double decimal = step - wholeStep;
        if (decimal != 0) {
            int length = String.valueOf(decimal).length();
            length -= 2;
            StringBuilder formatBuilder = new StringBuilder(format);
            formatBuilder.append(".");
            for (int i = 0; i < length; i++) {
                formatBuilder.append("0");
            }

            format = formatBuilder.toString();
        }

        Log.i(TAG, "text format:" + format);
        return new DecimalFormat(format);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Layout must come before the points, since computePoints reads plotRect.
        if (pointMap.isEmpty()) {
            initLayout();
            computePoints();
        }
        drawYAxis(canvas);
        drawLine(canvas);
        drawTitle(canvas);
        drawSubtitle(canvas);
    }

    /**
     * 初始化布局
     **/
    private void initLayout() {
        chartRect = computeChartBounds();
        // The subtitle height is measured before the label column width, and the plot rectangle is
        // derived from both.
        paint.setTextSize(30.0F);
        paint.setColor(Color.DKGRAY);
        yLabelWidth = measureMaxLabelWidth();
        labelTextHeight = measureTextHeight(30.0F);
        plotRect = computeInnerRect(yLabelWidth, labelTextHeight, chartRect);
    }

    /**
     * 计算每条数据对应的坐标
     **/
    private void computePoints() {
        List<ChartEntry> entries = getData();
        pointMap.clear();
        if (entries != null) {
            // With a plot 200 pixels high and yAxisMax 350, an entry of 175 is placed 100 pixels
            // above plotRect.bottom.
            yScale = (float) (plotRect.height() / yAxisMax);
            // With a single entry xStep is not recomputed, and that one point sits at
            // plotRect.left.
            if (entries.size() > 1) {
                xStep = plotRect.width() / (entries.size() - 1);
            }

            float xStart = plotRect.left;

            for (ChartEntry entry : entries) {
                float top = plotRect.bottom - (float) (entry.value * yScale);
                pointMap.put(entry, new Point2(xStart, top));
                xStart += xStep;
            }
        }
    }

    /**
     * 按动画进度在相邻两点间插值计算当前终点
     **/
    private Point2 interpolatePoint(float progress) {
        // Returns null before any layout has run; drawLine only calls this once the list is
        // non-empty.
        if (plotRect == null) {
            return null;
        } else {
            List<ChartEntry> entries = getData();
            // For 5 entries at progress 0.6, position is 2.4: lastIndex is 2 and nextIndex is 3. At
            // progress 1, position is a whole number, so the point is returned before the out-of-range
            // nextIndex is read.
            float position = (entries.size() - 1) * progress;
            lastIndex = (int) position;
            int nextIndex = (int) (1 + position);
            ChartEntry entry1 = entries.get(lastIndex);
            Point2 point1 = pointMap.get(entry1);

            if (lastIndex == position) {
                return point1;
            } else {
                ChartEntry entry2 = entries.get(nextIndex);
                Point2 point2 = pointMap.get(entry2);
                // The end point's x comes from progress across the whole plot width, which lines
                // up with the entries because they are evenly spaced.
                float startX = plotRect.left + plotRect.width() * progress;
                float startInterval = plotRect.bottom - point1.y;
                float endInterval = plotRect.bottom - point2.y;
                float interval1 = startX - point1.x;
                float interval2 = point2.x - startX;
                // Heights are blended by distance: point1 100 pixels high at x 0, point2 200 high
                // at x 100 and startX 25 give 100 times 75 plus 200 times 25, over 100, which is
                // 125.
                float top = plotRect.bottom - (startInterval * interval2 + endInterval * interval1) / (interval1 + interval2);
                return new Point2(startX, top);
            }
        }
    }

    /**
     * 测量指定字号下的文字高度
     **/
    private float measureTextHeight(float textSize) {
        resetPaint();
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        Rect bounds = new Rect();
        String s = "测试字符";
        // Measures the bounds of a fixed sample string and leaves the paint in fill style at the
        // given size.
        paint.getTextBounds(s, 0, s.length(), bounds);
        return bounds.height();
    }


    private void drawTitle(Canvas canvas) {
        if (TextUtils.isEmpty(title)) {
            return;
        }
        resetPaint();
        paint.setTextSize(titleSize);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(titleColor);
        float textHeight = measureTextHeight(titleSize);
        // The title's baseline sits one title height below the top padding.
        float y = getPaddingTop() + textHeight;
        canvas.drawText(title, 0, title.length(), chartRect.left, y, paint);
    }

    private void drawSubtitle(Canvas canvas) {
        String s = getText();
        if (TextUtils.isEmpty(s)) {
            return;
        }
        resetPaint();
        paint.setTextSize(getTextSize());
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getTextColor());
        // The subtitle's baseline sits chartMarginTop above the chart area.
        float y = chartRect.top - chartMarginTop;
        canvas.drawText(s, 0, s.length(), chartRect.left, y, paint);
    }


    public void setTitle(String title) {
        this.title = title;
        // Only a redraw is requested; the space for the title was already reserved from titleSize,
        // so the layout is not recomputed.
        invalidate();
    }
}
