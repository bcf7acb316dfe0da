package com.syvolin.base.bean;

import java.io.Serializable;

/**
 * One recorded stretch on a playback seek bar, from startTime to endTime in milliseconds.
 */
public class SeekBarEvent implements Serializable {
    private long startTime;
    private long endTime;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /** The time the event is found by: its start. */
    public long getTime() {
        return startTime;
    }
}
