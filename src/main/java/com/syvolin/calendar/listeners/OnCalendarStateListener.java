package com.syvolin.calendar.listeners;

/**
 * Carries the same flag as onCalendarVisibilityChanged, without any date selection.
 */
public interface OnCalendarStateListener {

    /**
     * callback when calendar state changed
     */
    void onCalendarStateChanged(boolean isExpand);

}
