/*
 * Callback that receives the NDate of a reported date click.
 */
package com.syvolin.calendar.listeners;

import com.syvolin.calendar.entity.NDate;

public interface OnDateClickListener {

    void onDateClick(NDate date);
}
