package com.minofen.appbasemodule.ui.widget.ZACalendarView;

/**
 * One day cell of the calendar: whether it shows the dots, and the icon drawn below it.
 */
public class CalendarItem {
    /**
     * Drawable resource drawn below the cell, or -1 for none.
     */
    public int resId = -1;
    public boolean hasDot;
}
