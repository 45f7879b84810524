/*
 * Draws a column of 27 index labels, A to Z and #, at the right edge of a text view. While a
 * finger is on that column, it also draws an enlarged copy of the touched label further left and
 * reports the label's index to a listener. Touch handling only records the touch's y in touchY,
 * with 0 meaning no touch, and invalidates. Hit testing and listener calls happen inside onDraw:
 * drawHint runs first and then calls drawLetters. drawLetters recomputes the sizes used for hit
 * testing on every draw, so hit testing uses the sizes from the previous frame.
 */
package com.dallelix.insurance.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dallelix.insurance.ResourceIds;

public class SideBar extends TextView
{
    private OnLetterChangedListener listener;
    /**
     * Height of one label in letterPaint's font (descent minus ascent), set in drawLetters;
     * onTouchEvent also uses it to widen the touch zone.
     */
    float letterHeight;
    private Paint letterPaint;
    private Paint highlightPaint;
    private Paint indicatorPaint;
    /**
     * Vertical slot per label, using integer division of the measured height by 27; for example,
     * 540 px gives 20 px slots.
     */
    private int itemHeight;
    private int viewWidth;
    private int viewHeight;

    public interface OnLetterChangedListener
    {
        void onLetterChanged(int index, String s);
    }

    private String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I",
                                "J", "K", "L", "M", "N", "O", "P", "Q", "R",
                                "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    /**
     * Y of the current touch inside the label column, or 0 for none; because drawHint treats 0 as
     * no touch, a touch at exactly y 0 shows no hint.
     */
    private float touchY = 0;
    private Canvas canvas;
    private int textScale = 1;
    private int visibleCount = 6;
    private float hintMargin;

    public SideBar(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs)
    {
        if (attrs != null)
        {
            // The indices 0, 1 and 2 read below are positions in the ResourceIds.SIDE_BAR array;
            // when attrs is null, hintMargin stays 0.
            TypedArray a = getContext().obtainStyledAttributes(attrs, ResourceIds.SIDE_BAR);

            textScale = a.getInteger(1, 1);
            visibleCount = a.getInteger(0, 6);
            // The default is 150 dp in pixels, e.g. 450 px at density 3.
            hintMargin = a.getDimensionPixelSize(2, dpToPx(150));

            a.recycle();
        }

        letterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        letterPaint.setColor(getCurrentTextColor());
        letterPaint.setTextSize(getTextSize());
        letterPaint.setTextAlign(Paint.Align.CENTER);

        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setColor(getCurrentTextColor());
        // The hint text is textScale + 3 times the view's text size, so the default scale 1 makes
        // it four times the label size.
        highlightPaint.setTextSize(getTextSize() * (textScale + 3));
        highlightPaint.setTextAlign(Paint.Align.CENTER);

        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint.setColor(getCurrentTextColor());
        indicatorPaint.setTextSize(getTextSize() * (textScale + 1));
        indicatorPaint.setTextAlign(Paint.Align.CENTER);
    }

    private int dpToPx(int dp) {
        // Adding 0.5 before truncation rounds to nearest: 150 dp at density 2.625 is 393.75,
        // giving 394.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            // down & move in view area
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Labels are centered on x = viewWidth - paddingRight, so this accepts touches
                // from about one label height plus 10 px left of that line rightwards.
                if (event.getX() > viewWidth - getPaddingRight() - letterHeight - 10)
                {
                    touchY = event.getY();
                    invalidate();
                    return true;
                }
                else
                {
                    // Outside the column, the hint is hidden and the event falls through to
                    // TextView's handling.
                    touchY = 0;
                    invalidate();
                }
                break;
            // Lifting inside the column clears the hint and consumes the event; lifting elsewhere
            // goes to TextView.
            case MotionEvent.ACTION_UP:
                if (event.getX() > viewWidth - getPaddingRight() - letterHeight - 10)
                {
                    touchY = 0;
                    invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                touchY = 0;
                invalidate();
                return true;
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // The canvas is kept in a field because drawHint and drawLetters draw through it instead
        // of taking it as a parameter.
        this.canvas = canvas;

        drawHint(touchY);
    }

    private void drawHint(float y)
    {
        if (y != 0)
        {
            for (int i = 0; i < letters.length; i++)
            {
                // Slot i covers [itemHeight*i, itemHeight*(i+1)); with 20 px slots, y 45 selects i
                // 2, "C", and y past the last slot matches none.
                if (y >= itemHeight * i && y < itemHeight * (i + 1))
                {
                    if (listener != null)
                    {
                        // This runs on every redraw while the touch lasts, so the same index can
                        // be reported many times.
                        listener.onLetterChanged(i, letters[i]);
                    }
                    Paint.FontMetrics fm = highlightPaint.getFontMetrics();
                    // This local shadows the viewHeight field and holds the height of the enlarged
                    // label.
                    float viewHeight = fm.descent - fm.ascent;

                    // The enlarged label sits hintMargin plus its own height left of the column,
                    // on the same baseline as label i.
                    canvas.drawText(letters[i], viewWidth - getPaddingRight() - hintMargin - viewHeight, letterHeight + itemHeight * i, highlightPaint);
                }
            }
        }
        drawLetters(y);
    }

    private void drawLetters(float y)
    {
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        itemHeight = viewHeight / letters.length;


        // draw letters
        Paint.FontMetrics fm = letterPaint.getFontMetrics();
        letterHeight = fm.descent - fm.ascent;
        for (int i = 0; i < letters.length; i++)
        {
            canvas.drawText(letters[i], viewWidth - getPaddingRight(), letterHeight + itemHeight * i, letterPaint);
        }
    }
}
