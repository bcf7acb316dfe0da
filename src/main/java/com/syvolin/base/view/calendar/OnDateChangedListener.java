package com.syvolin.base.view.calendar;

import com.syvolin.babycam.calendar.CalendarDay;

/**
 * Told when the user picks a day on a MaterialCalendarView.
 */
public interface OnDateChangedListener {
    void onDateChanged(MaterialCalendarView widget, CalendarDay date);
}
