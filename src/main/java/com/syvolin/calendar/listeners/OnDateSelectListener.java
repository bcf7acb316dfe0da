/*
 * Callback that receives the NDate reported when a date is selected.
 */
package com.syvolin.calendar.listeners;

import com.syvolin.calendar.entity.NDate;

public interface OnDateSelectListener {

    void onDateSelect(NDate date);
}
