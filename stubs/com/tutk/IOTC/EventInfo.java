package com.tutk.IOTC;

/**
 * Stand-in for the TUTK IOTC SDK's EventInfo: one recording on the camera's SD card, as the
 * camera stand-in lists it (start as STimeDay and in ms, end in ms, length in seconds); the older
 * SDK's event list gives it with its channel and status.
 */
public class EventInfo {
    /** The older event list's filter: every event type; the events not yet seen. */
    public static final int EVENT_ALL = 0;
    public static final int STATUS_UNREAD = 1;

    public AVIOCTRLDEFs.STimeDay sTimeDay;
    public long startTime;
    public long endTime;
    public int length;
    public byte channel;
    public byte status;

    public EventInfo(long startTime, int length) {
        this.startTime = startTime;
        this.endTime = startTime + length * 1000L;
        this.length = length;
        this.sTimeDay = new AVIOCTRLDEFs.STimeDay(startTime);
    }

    public EventInfo(AVIOCTRLDEFs.STimeDay sTimeDay, byte channel, byte status, short length) {
        this(sTimeDay.getTimeInMillis(), length);
        this.channel = channel;
        this.status = status;
    }
}
