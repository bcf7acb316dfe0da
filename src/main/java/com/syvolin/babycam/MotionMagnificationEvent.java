/*
 * Carries a single on/off flag, set at construction and publicly writable.
 */
package com.syvolin.babycam;

public class MotionMagnificationEvent {
    public boolean enable = false;

    public MotionMagnificationEvent(boolean enable) {
        this.enable = enable;
    }
}
