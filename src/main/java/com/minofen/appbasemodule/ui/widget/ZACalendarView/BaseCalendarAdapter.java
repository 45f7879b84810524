/*
 * Abstract base type that CustomCalendarView holds as its adapter.
 */
package com.minofen.appbasemodule.ui.widget.ZACalendarView;

public abstract class BaseCalendarAdapter implements CalendarAdapter {
}
