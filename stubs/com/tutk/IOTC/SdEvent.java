package com.tutk.IOTC;

/**
 * Stand-in for the TUTK IOTC SDK's SdEvent: a day or span with SD-card recordings, start in
 * seconds since the epoch.
 */
public class SdEvent {
    public long starttime;

    public SdEvent(long starttime) {
        this.starttime = starttime;
    }
}
