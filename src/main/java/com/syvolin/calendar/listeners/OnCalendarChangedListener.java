/*
 * Callback pair that reports the selected NDate and whether the calendar is expanded.
 */
package com.syvolin.calendar.listeners;

import com.syvolin.calendar.entity.NDate;

public interface OnCalendarChangedListener {

    void onCalendarDateSelected(NDate localDate);

    void onCalendarVisibilityChanged(boolean isExpand);
}
