package com.dorvania.yicamera.calendar;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Called when the selected date changes
 */
public interface OnDateChangedListener {

    /**
     * Called when a new day is selected
     *
     * @param widget the widget associated with the event
     * @param date   the newly selected date
     */
    void onDateChanged(@NonNull MaterialCalendarView widget, @Nullable CalendarDay date);

}
