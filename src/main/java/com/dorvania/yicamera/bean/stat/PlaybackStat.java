/*
 * Mutable record of playback statistics: a duration stored as a double, a count, start, end and ts
 * values, and a one-line toString.
 */
package com.dorvania.yicamera.bean.stat;

/**
 * 回放信息记录
 */
public class PlaybackStat {
    private double duration;
    private int count;
    private long start;
    private long end;
    private long ts;

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public int getCount() {
        return count;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public long getStart() {
        return start;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public long getEnd() {
        return end;
    }

    public long getTs() {
        return ts;
    }

    @Override
    public String toString() {
        // The output begins with a space, which keeps entries apart when UserStat.toString appends
        // them back to back. For example: " duration: 1.5 cnt: 2 start: 10 end: 20 ts: 30".
        return " duration: " + duration+ " cnt: " + count + " start: " + start + " end: " + end + " ts: " + ts;
    }
}
