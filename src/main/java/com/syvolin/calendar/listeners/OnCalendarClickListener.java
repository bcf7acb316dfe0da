/*
 * Callback that receives a Joda LocalDate when a calendar click is reported.
 */
package com.syvolin.calendar.listeners;

import org.joda.time.LocalDate;

public interface OnCalendarClickListener {

    void onCalendarClick(LocalDate localDate);
}
