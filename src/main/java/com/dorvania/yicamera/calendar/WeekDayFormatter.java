package com.dorvania.yicamera.calendar;

/**
 * Handles converting the day of week into a label
 */
public interface WeekDayFormatter {

    /**
     * @param dayOfWeek value between {@linkplain java.util.Calendar#SUNDAY} and {@linkplain java.util.Calendar#SATURDAY}
     * @return A label for the given day of week
     */
    CharSequence format(int dayOfWeek);


    /**
     * Use {@linkplain CalendarWeekDayFormatter}'s default constructor
     */
    WeekDayFormatter DEFAULT = new CalendarWeekDayFormatter(CalendarUtils.getInstance());
}
