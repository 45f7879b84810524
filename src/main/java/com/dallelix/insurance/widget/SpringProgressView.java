/*
 * Draws a flat horizontal bar whose width is the progress fraction of a fixed full width taken
 * from a dimension resource. setProgress caps the value and requests layout. onMeasure then sizes
 * the view to the bar: 15 dp tall unless the height is exact, and as wide as the progress allows.
 * onDraw fills that width with the color set through setColor.
 */
package com.dallelix.insurance.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dallelix.insurance.R;

public class SpringProgressView extends View{

    private Paint paint;
    private float progress;
    float progressRatio;
    private float maxProgress = 100;
    private int color;
    /**
     * Full-bar width in pixels from R.dimen.spring_progress_width; it is set once at construction,
     * not from measurement.
     */
    private int measuredWidth;
    private int measuredHeight;

    public SpringProgressView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initDimensions(context);
    }

    public SpringProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDimensions(context);
    }

    private void initDimensions(Context context) {
        measuredWidth = (int)context.getResources().getDimension(R.dimen.spring_progress_width);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint = new Paint();
        paint.setAntiAlias(true);
        RectF rectF;
        if(progress > 0){
            // Example: progress 40 of 100 with a 300 px full width draws a 120 px bar.
            progressRatio = progress/maxProgress;
            rectF = new RectF(0, 0,measuredWidth*progressRatio, measuredHeight);
        }else{
            // Zero or negative progress still shows a 10 px stub.
            rectF = new RectF(0, 0, 10, measuredHeight);
        }

        paint.setColor(color);
        // With both corner radii 0, this is a plain rectangle.
        canvas.drawRoundRect(rectF, 0, 0, paint);
    }

    private int dpToPx(int dp) {
        // Rounds half away from zero: 15 dp at density 1.5 is 22.5, giving 23.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + (dp >= 0 ? 0.5f : -0.5f));
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setProgress(float progress) {
        // Values above maxProgress are capped; negatives pass through unchanged and draw as the
        // stub. requestLayout makes onMeasure size the view for the new value.
        this.progress = progress > maxProgress ? maxProgress : progress;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightModel = MeasureSpec.getMode(heightMeasureSpec);

        switch (heightModel) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
                // Without an exact height, the bar is 15 dp tall.
                measuredHeight = dpToPx(15);
                break;
            default:
            case MeasureSpec.EXACTLY:
                measuredHeight = heightSize;
                break;

        }

        setMeasuredDimension(measureWidth(widthMeasureSpec), measuredHeight);
    }

    /**
     * The result depends only on progress; the parent's spec mode and size are read but do not
     * change it.
     */
    private int measureWidth(int measureSpec) {
        int result = 0;

        int specMode;
        int specSize;


        // Decode the measurement specifications.
        specMode = MeasureSpec.getMode(measureSpec);
        specSize = MeasureSpec.getSize(measureSpec);

        if(progress > maxProgress ){
            result = measuredWidth;
        }else if (progress > 0) {
            result = (int)((progress/maxProgress) * measuredWidth);

        } else {
            result = 10;
        }
        return result;
    }

}
