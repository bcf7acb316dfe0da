/*
 * Callback that receives the scrolled BaseCalendar along with its dx and dy distances.
 */
package com.syvolin.calendar.listeners;

import com.syvolin.calendar.calendar.BaseCalendar;

public interface OnCalendarScrollListener {

    void onCalendarScrolled(BaseCalendar baseCalendar, int dx, int dy);
}
