package com.dorvania.yicamera.calendar;

import com.syvolin.babycam.calendar.CalendarDay;
import com.syvolin.base.view.calendar.MaterialCalendarView;

/**
 * Called when the month being viewed by the widget changes
 */
public interface OnMonthChangedListener {

    /**
     * The operation should be quick and efficient since it will be called every time the
     * user pages to a different month.
     *
     * @param widget the widget associated with the event
     * @param month  the newly visible month
     */
    void onMonthChanged(MaterialCalendarView widget, CalendarDay month);

}
