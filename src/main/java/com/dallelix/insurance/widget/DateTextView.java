/*
 * A text view that opens a date picker on tap, starting from the date parsed from its own
 * yyyy-MM-dd text. The picker is a DayHidingDatePickerDialog shown in MODE_HIDE_DAY.
 */
package com.dallelix.insurance.widget;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import com.dallelix.insurance.widget.dialog.DayHidingDatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateTextView extends AppCompatTextView implements View.OnClickListener {

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public DateTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {
        Calendar calendar = Calendar.getInstance();
        // The text is trimmed before parsing so surrounding whitespace does not cause a parse
        // failure.
        String used = getText().toString().trim();
        try {
            // If parsing fails, including on empty text, the exception is printed and the calendar
            // keeps the current date as the starting point.
            calendar.setTime(dateFormat.parse(used));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The year, the zero-based Calendar month and the day from the calendar become the
        // dialog's initial selection.
        DayHidingDatePickerDialog datePickerDialog = new DayHidingDatePickerDialog(getContext(),
                3, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), System.currentTimeMillis(), 0,
                DayHidingDatePickerDialog.MODE_HIDE_DAY);
        datePickerDialog.show();
    }
}
