/*
 * Plain holder for a recording's state, channel, quality, resolution and time span.
 */
package com.dorvania.yicamera.bean;

public class RecordStats {
    public boolean enabled;
    public int status;
    public int channel;
    public int quality;
    public int resolution;
    public long startTime;
    public long endTime;
    public long duration;
}
