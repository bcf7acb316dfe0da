/*
 * Summary for one day: a duration, a count and start, end and ts values, with two one-line string
 * dumps.
 */
package com.syvolin.cloud.newCloud.bean;

import java.text.SimpleDateFormat;

public class QuickViewDay {

    private double duration;
    private int cnt;
    private long start;
    private long end;
    private long ts;


    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public int getCnt() {
        return cnt;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    @Override
    public String toString() {
        // Each entry begins with a space, so dumps from several days can be appended back to back.
        String retStr = "";
        retStr += (" duration: " + duration);
        retStr += (" cnt: " + cnt);
        retStr += (" start: " + start);
        retStr += (" end: " + end);
        retStr += (" ts: " + ts);
        return retStr;
    }

    /**
     * start, end and ts are treated as epoch seconds and multiplied by 1000 for the formatter, so
     * start 1000 prints the date of 1,000,000 ms; the multiply is done in long and does not
     * overflow int.
     */
    public String toDateString(SimpleDateFormat format) {
        String retStr = "";
        retStr += (" duration: " + duration);
        retStr += (" cnt: " + cnt);
        retStr += (" start: " + format.format(start * 1000));
        retStr += (" end: " + format.format(end * 1000));
        retStr += (" ts: " + format.format(ts * 1000));
        return retStr;
    }
}
