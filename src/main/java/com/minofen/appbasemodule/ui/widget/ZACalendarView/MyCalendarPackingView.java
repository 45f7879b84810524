/*
 * Wraps the calendar grid with month and year labels and previous/next buttons. It reads its XML
 * attributes into CustomCalendarView's static style fields before inflating its layout, so the
 * inner calendar view is built with those values. A button click runs stepMonth, which changes the
 * month label and, at year ends, the year label. The click then hands the new year and month to
 * the calendar view, and to the optional date listener along with that month's day count.
 */
package com.minofen.appbasemodule.ui.widget.ZACalendarView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minofen.appbasemodule.R;

public class MyCalendarPackingView extends LinearLayout {
    private CustomCalendarView calendarView;
    private TextView titleView, yearView;
    private int spacing;
    private int textColor;
    private float padding;
    /**
     * Month labels in order; stepMonth finds the current month by matching the title text exactly
     * against these.
     */
    private String[] monthNames = new String[] { "一月", "二月", "三月", "四月", "五月", "六月", "七月",
            "八月", "九月", "十月", "十一月", "十二月" };
    private int monthNumbers[] = new int[] { 1,2,3,4,5,6,7,8,9,10,11,12 };

    public MyCalendarPackingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public MyCalendarPackingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    /**
     * Each style value falls back to a dp default when absent: spacing 10dp, text size 15dp,
     * header spacing equal to spacing, top margin 8dp. footerSpacing is written only when its
     * attribute is present, so otherwise the static keeps what an earlier instance set, or its
     * default 0.
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray attr = getContext().obtainStyledAttributes(attrs, R.styleable.MyCalendarPackingView, defStyleAttr, 0);
        if (attr.hasValue(R.styleable.MyCalendarPackingView_rowSpacing)) {
            spacing = (int) attr.getDimension(R.styleable.MyCalendarPackingView_rowSpacing, dpToPx(context, 10.0f));
            CustomCalendarView.spacing = spacing;
        } else {
            CustomCalendarView.spacing = dpToPx(context, 10.0f);
        }
        if (attr.hasValue(R.styleable.MyCalendarPackingView_textColor)) {
            textColor = attr.getColor(R.styleable.MyCalendarPackingView_textColor, 0xFF282828);
            CustomCalendarView.textColor = textColor;
        } else {
            CustomCalendarView.textColor = 0xFF282828;
        }
        if (attr.hasValue(R.styleable.MyCalendarPackingView_textSize)) {
            // The dimension is truncated to whole pixels before it is stored.
            CustomCalendarView.textSize = (int) attr.getDimension(R.styleable.MyCalendarPackingView_textSize,
                    dpToPx(context, 15.0f));
        } else {
            CustomCalendarView.textSize = dpToPx(context, 15.0f);
        }
        if (attr.hasValue(R.styleable.MyCalendarPackingView_headerSpacing)) {
            CustomCalendarView.headerSpacing = (int) attr.getDimension(R.styleable.MyCalendarPackingView_headerSpacing,
                    CustomCalendarView.spacing);
        } else {
            CustomCalendarView.headerSpacing = CustomCalendarView.spacing;
        }
        if (attr.hasValue(R.styleable.MyCalendarPackingView_footerSpacing)) {
            CustomCalendarView.footerSpacing = (int) attr.getDimension(R.styleable.MyCalendarPackingView_footerSpacing,
                    0.0f);
        }

        if (attr.hasValue(R.styleable.MyCalendarPackingView_calendarTopMargin)) {
            this.padding = attr.getDimension(R.styleable.MyCalendarPackingView_calendarTopMargin,
                    dpToPx(context, 8.0f));
        } else
            this.padding = dpToPx(context, 8.0f);

        Drawable drawable1 = null;
        if (attr.hasValue(R.styleable.MyCalendarPackingView_previousIcon)) {
            drawable1 = attr.getDrawable(R.styleable.MyCalendarPackingView_previousIcon);
        }
        Drawable drawable2 = null;
        if (attr.hasValue(R.styleable.MyCalendarPackingView_nextIcon)) {
            drawable2 = attr.getDrawable(R.styleable.MyCalendarPackingView_nextIcon);
        }

        // The statics above must be set before inflating, because CustomCalendarView reads
        // textColor and textSize in its constructor.
        attr.recycle();
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.calendar_packing_view, this, true);
        calendarView = findViewById(R.id.calendar_view);
        titleView = ((TextView) findViewById(R.id.month_text));
        yearView = ((TextView) findViewById(R.id.year_text));
        this.titleView.setTextColor(CustomCalendarView.textColor);
        this.yearView.setTextColor(CustomCalendarView.textColor);
        // The title and year labels use the calendar text size plus 1dp.
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, CustomCalendarView.textSize + dpToPx(context, 1f));
        this.yearView.setTextSize(TypedValue.COMPLEX_UNIT_PX, CustomCalendarView.textSize + dpToPx(context, 1f));

        if (drawable1 != null) {
            ((ImageView) findViewById(R.id.previous_month)).setImageDrawable(drawable1);
        }
        if (drawable2 != null) {
            ((ImageView) findViewById(R.id.next_month)).setImageDrawable(drawable2);
        }

        // The cast requires the calendar view's parent in calendar_packing_view to be a
        // RelativeLayout; calendarTopMargin becomes the calendar view's top margin.
        RelativeLayout.LayoutParams calendarParams = (RelativeLayout.LayoutParams) calendarView.getLayoutParams();
        calendarParams.topMargin = (int) this.padding;
        findViewById(R.id.previous_month).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // stepMonth returns null when the title matches no month name, and then nothing is
                // updated or reported.
                int date[] = stepMonth(true);
                if (date != null) {
                    MyCalendarPackingView.this.calendarView.setYear(date[0]);
                    MyCalendarPackingView.this.calendarView.setMonth(date[1]);
                    if (listener != null) {
                        // The listener gets a 1-based month and that month's length from
                        // CalendarUtils.
                        listener.onDateChanged(date[0], date[1], CalendarUtils.getDaysInMonth(date[0], date[1]));
                    }
                }

            }
        });
        findViewById(R.id.next_month).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the previous-month button, stepping forward.
                int date[] = stepMonth(false);
                if (date != null) {
                    MyCalendarPackingView.this.calendarView.setYear(date[0]);
                    MyCalendarPackingView.this.calendarView.setMonth(date[1]);
                    if (listener != null) {
                        listener.onDateChanged(date[0], date[1], CalendarUtils.getDaysInMonth(date[0], date[1]));
                    }
                }
            }
        });
    }

    /**
     * Converts dp to pixels with the display density, adding 0.5 to round to the nearest pixel:
     * 15dp at density 1.5 is 22.5 + 0.5, which gives 23px.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (0.5F + dp
                * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Moves the title one month back or forward and returns {year, month} with a 1-based month, or
     * null if the title matches no month name. The year is parsed from yearView, so a non-numeric
     * year label makes Integer.valueOf throw NumberFormatException.
     */
    private int[] stepMonth(boolean backward) {
        int[] date = {0, 0};

        for (int cursor = 0; cursor < this.monthNames.length; cursor++) {
            if (this.titleView.getText().toString().equals(this.monthNames[cursor])) {
                // Only 十二月 contains the last month name, so stepping forward from it wraps to 一月
                // and increases the year label.
                if (!backward && this.monthNames[cursor].contains(this.monthNames[11])) {
                    this.titleView.setText(this.monthNames[0]);
                    int year = Integer.valueOf(this.yearView.getText().toString()).intValue() + 1;
                    this.yearView.setText("" + year);
                    date[0] = year;
                    date[1] = +1;
                    return date;
                }
                // Stepping backward from 一月 wraps to 十二月 and decreases the year label.
                if (backward && this.monthNames[cursor].equals(this.monthNames[0])) {
                    this.titleView.setText(this.monthNames[11]);
                    int year = Integer.valueOf(this.yearView.getText().toString()).intValue() - 1;
                    this.yearView.setText("" + year);
                    date[0] = year;
                    date[1] = 12;
                    return date;
                }
                // cursor is the 0-based index of the old month, so the month before it has number
                // cursor. Backward from 五月 (cursor 4) shows 四月 and returns 4.
                if (backward) {
                    this.titleView.setText(this.monthNames[(cursor - 1)]);
                    date[0] = Integer.valueOf(yearView.getText().toString()).intValue();
                    date[1] = cursor;
                    return date;
                }
                // Stepping forward, the new month has number cursor + 2: 五月 (cursor 4) becomes 六月,
                // month 6. cursor is at most 10 here, so cursor + 1 stays in range.
                this.titleView.setText(this.monthNames[(cursor + 1)]);
                date[0] = Integer.valueOf(yearView.getText().toString()).intValue();
                date[1] = cursor+2;
                return date;
            }
        }

        return null;
    }

    /**提供日期变化的接口*/
    public interface OnDateChangeListener {
        void onDateChanged(int year, int month, int days);
    }

    /**
     * Optional; while it is null, month changes are not reported.
     */
    private OnDateChangeListener listener;

    public void setOnDateChangeListener(OnDateChangeListener listener) {
        this.listener = listener;
    }
}
