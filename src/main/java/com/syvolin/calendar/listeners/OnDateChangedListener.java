/*
 * Callback that receives the calendar layout, the new NDate, and whether a user click caused the
 * change.
 */
package com.syvolin.calendar.listeners;

import com.syvolin.calendar.calendar.BaseCalendar;
import com.syvolin.calendar.entity.NDate;

public interface OnDateChangedListener {

    void onDateChanged(BaseCalendar calendarLayout, NDate date, boolean userClick);

}
