package com.dorvania.yicamera.calendar;

import android.support.annotation.NonNull;

/**
 * Convert a {@linkplain CalendarDay} to a string to be used as a label
 */
public interface DayFormatter {

    /**
     * @param day {@linkplain CalendarDay} represented by the button
     * @return label to be used in buttons
     */
    @NonNull
    String format(@NonNull CalendarDay day);

    /**
     * Format by {@linkplain DateFormatDayFormatter}
     */
    DayFormatter DEFAULT = new DateFormatDayFormatter();

}
