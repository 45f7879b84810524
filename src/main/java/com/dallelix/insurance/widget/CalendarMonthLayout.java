/*
 * Lays out one month as a grid of day `TextView`s under a title, with Sunday-first columns, and
 * highlights a selected day. `setMonth` stores the calendar and selection and rebuilds the grid.
 * Each day view's tag holds its `Date`, which both the styling pass and clicks read back. A click
 * makes that day the selection, restyles every day and notifies the listener if one is set.
 */
package com.dallelix.insurance.widget;

import android.content.Context;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallelix.insurance.R;

import java.util.Calendar;
import java.util.Date;

public class CalendarMonthLayout extends LinearLayout implements View.OnClickListener {

    private static final String TAG = "CalendarMonthLayout";

    private TextView titleTextView;

    private GridLayout daysLayout;

    /**
     * Optional; clicks still update the selection when it is null.
     */
    private OnDateClickListener listener;

    /**
     * The caller's `Calendar` itself; `buildDays` moves it, so after a build it points at the
     * month's last day.
     */
    private Calendar month;

    /**
     * When null, today's date is highlighted instead.
     */
    private Calendar selectedDate;

    /**
     * Cached screen width in pixels; 0 means it has not been read yet.
     */
    private int gridWidth;

    public CalendarMonthLayout(Context context) {
        super(context);
        init(context);
    }

    public CalendarMonthLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CalendarMonthLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.item_calendar_month_layout, this);
        titleTextView = findViewById(R.id.item_calendar_month_layout_title);
        daysLayout = findViewById(R.id.item_calendar_month_layout_days);
    }

    public void setMonth(String title, Calendar calendar, Calendar selected) {
        month = calendar;

        titleTextView.setText(title);
        selectedDate = selected;

        buildDays();
    }

    private void buildDays() {
        // Both the row count and the per-day row formula count from day 1.
        month.set(Calendar.DAY_OF_MONTH, 1); // 月首天
        int maxDays = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Rows are Sunday-first weeks, matching the columns, whatever the locale's week rules.
        int maxWeeks = (maxDays - 1 + month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY) / 7 + 1;
        int maxDaysOfWeek = month.getActualMaximum(Calendar.DAY_OF_WEEK);

        daysLayout.removeAllViews();
        // For example, a 31-day month starting on a Friday (`DAY_OF_WEEK` 6) gives (31 - 1 + 6 -
        // 1) / 7 + 1 = 6 rows.
        daysLayout.setRowCount(maxWeeks);
        daysLayout.setColumnCount(maxDaysOfWeek);

        for (int i = 0; i < maxDays; i++) {
            // The first pass adds 0 so day 1 is included, and each later pass advances one day;
            // `addDayView` stores a separate `Date` from `getTime`, so the tags do not share the
            // moving calendar.
            month.add(Calendar.DAY_OF_MONTH, i == 0 ? 0 : 1);
            addDayView(month);
        }

        updateDayStyles();
    }

    private void updateDayStyle(TextView tv) {
        Context context = getContext();
        // A day matches when its year and day of year equal the selection's, so time of day is
        // ignored.
        Calendar ca = selectedDate == null ? Calendar.getInstance() : selectedDate;
        Date date = (Date) tv.getTag();
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        if (c.get(Calendar.YEAR) == ca.get(Calendar.YEAR) &&
                c.get(Calendar.DAY_OF_YEAR) == ca.get(Calendar.DAY_OF_YEAR)) {
            tv.setSelected(true);
            tv.setTextAppearance(context, R.style.calendar_item_days_style_selected);
        } else {
            tv.setTextAppearance(context, R.style.calendar_item_days_style_normal);
            tv.setSelected(false);
        }
    }

    private void addDayView(Calendar date) {
        int day = date.get(Calendar.DAY_OF_MONTH);

        // Inflated with no parent; its size and grid position come from the params built below.
        TextView tv = (TextView) inflate(getContext(), R.layout.item_calendar_days_text, null);
        tv.setTag(date.getTime());
        tv.setText(String.valueOf(day));
        tv.setOnClickListener(this);

        int maxDaysOfWeek = date.getActualMaximum(Calendar.DAY_OF_WEEK);
        // The cell side is the screen width, not this view's width, divided by the days per week,
        // giving square cells; 1080 px over 7 gives 154 px.
        int width = getGridWidth() / maxDaysOfWeek;
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec(date), columnSpec(date));
        params.height = width;
        params.width = width;
        daysLayout.addView(tv, params);
    }

    private int getGridWidth() {
        if (gridWidth == 0) {
            WindowManager wm = (WindowManager) getContext().getSystemService(
                    Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            gridWidth = outMetrics.widthPixels;
        }
        return gridWidth;
    }

    private GridLayout.Spec rowSpec(Calendar date) {
        // Sunday-first week of the month, counted from day 1, independent of the locale.
        int row = (date.get(Calendar.DAY_OF_MONTH) - date.get(Calendar.DAY_OF_WEEK) + 6) / 7;
        return GridLayout.spec(row, 1, GridLayout.CENTER);
    }

    private GridLayout.Spec columnSpec(Calendar date) {
        // Sunday (1) maps to column 0 and Saturday (7) to column 6.
        return GridLayout.spec(date.get(Calendar.DAY_OF_WEEK) - 1, 1, GridLayout.CENTER);
    }

    private void updateDayStyles() {
        int count = daysLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            TextView tv = (TextView) daysLayout.getChildAt(i);
            updateDayStyle(tv);
        }
    }

    /**
     * Changes only the styling of the existing day views; the grid is not rebuilt.
     */
    public void setSelectedDate(Calendar date) {
        selectedDate = date;
        updateDayStyles();
    }

    @Override
    public void onClick(View v) {
        // A new `Calendar` is built from the tag, so the selection and the listener get their own
        // copy.
        Date date = (Date) v.getTag();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        setSelectedDate(c);

        if (listener != null) {
            listener.onDateClick(c);
        }
    }

    public void setListener(OnDateClickListener listener) {
        this.listener = listener;
    }

    public interface OnDateClickListener {
        void onDateClick(Calendar calendar);
    }
}
