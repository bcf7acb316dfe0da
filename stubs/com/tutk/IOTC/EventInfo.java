package com.tutk.IOTC;

/**
 * Stand-in for the TUTK IOTC SDK's EventInfo: one recording on the camera's SD card, as the
 * camera stand-in lists it (start as STimeDay and in ms, end in ms, length in seconds).
 */
public class EventInfo {
    public AVIOCTRLDEFs.STimeDay sTimeDay;
    public long startTime;
    public long endTime;
    public int length;

    public EventInfo(long startTime, int length) {
        this.startTime = startTime;
        this.endTime = startTime + length * 1000L;
        this.length = length;
        this.sTimeDay = new AVIOCTRLDEFs.STimeDay(startTime);
    }
}
