package com.minofen.appbasemodule.ui.widget.ZACalendarView;

import java.util.Calendar;

/**
 * 日历计算，月份从 1 开始
 */
public class CalendarUtils {

    /**
     * Weekday of the first day of the month: 0 for Sunday, 1 for Monday ... 6 for Saturday.
     */
    public static int getFirstWeekday(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    public static int getDaysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
