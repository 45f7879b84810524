package com.dallelix.insurance.widget.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.DatePicker;

/**
 * Date picker limited to [minDate, maxDate] (0 means no limit). In MODE_HIDE_DAY the day column of
 * the spinner picker is hidden, so only year and month are chosen.
 */
public class DayHidingDatePickerDialog extends DatePickerDialog {

    public static final int MODE_UNUSED = 0;
    public static final int MODE_HIDE_DAY = 1;

    public DayHidingDatePickerDialog(Context context, int theme, OnDateSetListener listener,
                                     int year, int month, int dayOfMonth,
                                     long maxDate, long minDate, int mode) {
        super(context, theme, listener, year, month, dayOfMonth);
        DatePicker picker = getDatePicker();
        if (maxDate != 0) {
            picker.setMaxDate(maxDate);
        }
        if (minDate != 0) {
            picker.setMinDate(minDate);
        }
        if (mode == MODE_HIDE_DAY) {
            int dayId = Resources.getSystem().getIdentifier("day", "id", "android");
            View dayView = dayId == 0 ? null : picker.findViewById(dayId);
            if (dayView != null) {
                dayView.setVisibility(View.GONE);
            }
        }
    }
}
