/*
 * Callback that receives a month animator's translation as an int.
 */
package com.syvolin.calendar.listeners;

public interface OnMonthAnimatorListener {

    void onMonthAnimatorChanged(int translation);
}
