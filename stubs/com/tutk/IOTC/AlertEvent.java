package com.tutk.IOTC;

/**
 * Stand-in for the TUTK IOTC SDK's AlertEvent: an alert the camera keeps, start in seconds since
 * the epoch and its category.
 */
public class AlertEvent {
    public long starttime;
    public int category;

    public AlertEvent(long starttime, int category) {
        this.starttime = starttime;
        this.category = category;
    }
}
