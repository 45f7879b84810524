/*
 * Gives the calendar grid its day count, per-day items and an icon flag.
 */
package com.minofen.appbasemodule.ui.widget.ZACalendarView;

public interface CalendarAdapter {
    int getCount();

    CalendarItem getItem(int position);

    boolean hasIcons();
}
