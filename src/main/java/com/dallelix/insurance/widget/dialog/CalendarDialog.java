/*
 * Shows a bare CalendarView in a titleless dialog, starting from a private copy of the caller's
 * Calendar. When a day is picked, the callback builds the result from that copy, dismisses the
 * dialog, then notifies the optional listener. The listener is read when the callback runs, so it
 * can be set at any time before a day is picked.
 */
package com.dallelix.insurance.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.CalendarView;

import java.util.Calendar;

/**
 * Month calendar opened on the given day. Picking a day closes it and reports a copy of the
 * starting calendar moved to that day (time of day kept).
 */
public class CalendarDialog extends Dialog {

    public interface OnDateSelectedListener {
        void onDateSelected(Calendar selected);
    }

    /**
     * Cloned in the constructor, so later changes to the caller's object move neither the start
     * day nor the reported time of day.
     */
    private final Calendar calendar;
    private OnDateSelectedListener listener;

    public CalendarDialog(Context context, Calendar calendar) {
        super(context);
        this.calendar = (Calendar) calendar.clone();
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        CalendarView calendarView = new CalendarView(getContext());
        calendarView.setDate(calendar.getTimeInMillis());
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                // A fresh clone for each pick leaves the stored calendar untouched; set(year,
                // month, day) takes the CalendarView's zero-based month unchanged and keeps the
                // hour and minute.
                Calendar selected = (Calendar) calendar.clone();
                selected.set(year, month, dayOfMonth);
                // Closing first means the dialog is gone even when no listener is set or the
                // listener throws.
                dismiss();
                if (listener != null) {
                    listener.onDateSelected(selected);
                }
            }
        });
        setContentView(calendarView);
    }
}
