/*
 * Draws progress as three pieces on one horizontal center line: a reached-color line from the left
 * padding, the progress text such as "42%", and an unreached line running to the right edge.
 * onDraw does not call the ProgressBar drawing, so only these pieces appear. The maximum is set to
 * 100 so the raw progress shown with "%" reads as a percentage. The 10sp text, 4dp gap and 2dp
 * line thickness are fixed in the constructor.
 */
package com.minofen.appbasemodule.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * 水平进度条：已完成部分、百分比文字、未完成部分
 */
public class HorizontalProgressBarWithNumber extends ProgressBar {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int reachedBarColor = 0xFF2196F3;
    private int unReachedBarColor = 0xFFD3D6DA;
    private int textColor = 0xFF2196F3;
    private final float textSize;
    private final float textOffset;
    private final float barHeight;
    private boolean textVisible = true;

    public HorizontalProgressBarWithNumber(Context context) {
        this(context, null);
    }

    public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                getResources().getDisplayMetrics());
        textOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        barHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics());
        paint.setTextSize(textSize);
        setMax(100);
    }

    public void setReachedBarColor(int color) {
        reachedBarColor = color;
        // The percentage text always follows the reached color.
        textColor = color;
        invalidate();
    }

    public void setUnReachedBarColor(int color) {
        unReachedBarColor = color;
        invalidate();
    }

    public void setTextVisible(boolean visible) {
        textVisible = visible;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        float centerY = getHeight() / 2f;
        // A maximum of 0 gives ratio 0 instead of dividing by zero; a progress of 30 out of 100
        // gives 0.3.
        float ratio = getMax() > 0 ? getProgress() * 1f / getMax() : 0;
        String text = getProgress() + "%";
        float textWidth = textVisible ? paint.measureText(text) : 0;
        float reachedEnd = getPaddingLeft() + width * ratio;
        float textGap = textVisible ? textOffset : 0;
        // This keeps the text inside the bar near the end. With no padding, a width of 200,
        // progress 100, a text width of 30 and a gap of 8, reachedEnd drops from 200 to 162.
        if (reachedEnd + textGap + textWidth > getPaddingLeft() + width) {
            reachedEnd = getPaddingLeft() + width - textWidth - textGap;
        }

        paint.setStrokeWidth(barHeight);
        // The reached line stops half a gap before the text and is skipped when it would have no
        // length, as at progress 0.
        if (reachedEnd - textGap / 2 > getPaddingLeft()) {
            paint.setColor(reachedBarColor);
            canvas.drawLine(getPaddingLeft(), centerY, reachedEnd - textGap / 2, centerY, paint);
        }
        // The unreached line starts half a gap after the text.
        float unreachedStart = reachedEnd + textGap / 2 + textWidth + textGap / 2;
        if (textVisible) {
            paint.setColor(textColor);
            // Shifting the baseline by half of ascent plus descent centers the text's glyphs on
            // centerY.
            float textY = centerY - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(text, reachedEnd + textGap / 2, textY, paint);
        }
        if (unreachedStart < getPaddingLeft() + width) {
            paint.setColor(unReachedBarColor);
            canvas.drawLine(unreachedStart, centerY, getPaddingLeft() + width, centerY, paint);
        }
    }
}
