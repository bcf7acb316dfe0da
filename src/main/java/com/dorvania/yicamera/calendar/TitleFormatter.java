package com.dorvania.yicamera.calendar;

import com.syvolin.babycam.calendar.CalendarDay;

/**
 * Handles formatting the month being viewed
 */
public interface TitleFormatter {

    /**
     * @param day {@linkplain CalendarDay} that represents the month being displayed via the calendar
     * @return text to be used for the header when viewing the given month
     */
    CharSequence format(CalendarDay day);
}
