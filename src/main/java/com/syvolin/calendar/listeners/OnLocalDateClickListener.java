/*
 * Callback that receives the Joda LocalDate of a reported click.
 */
package com.syvolin.calendar.listeners;

import org.joda.time.LocalDate;

public interface OnLocalDateClickListener {

    void onLocalDateClick(LocalDate localDate);
}
