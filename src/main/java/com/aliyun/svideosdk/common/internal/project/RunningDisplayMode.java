/*
 * Mutable holder that pairs a stream id and a display id with a display mode and a start time and
 * duration in milliseconds; beyond getters, setters and toString it has no behaviour.
 */
package com.aliyun.svideosdk.common.internal.project;

public class RunningDisplayMode {
    private int displayId;
    private int streamId;
    private int displayMode;//窗口调整模式
    private long startTimeMillis;//播放时间
    private long durationMillis;//播放时长

    /**
     * The constructor assigns streamId; setStreamId can change it later.
     */
    public RunningDisplayMode(int streamId, int displayId, int displayMode, long startTimeMills,
            long durationMills) {
        // The constructor takes streamId before displayId, the reverse of the field order, and
        // both are int, so swapped arguments still compile.
        this.streamId = streamId;
        this.displayId = displayId;
        this.displayMode = displayMode;
        this.startTimeMillis = startTimeMills;
        this.durationMillis = durationMills;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public void setStartTimeMillis(long startTimeMillis) {
        this.startTimeMillis = startTimeMillis;
    }

    public long getStartTimeMillis() {
        return startTimeMillis;
    }

    public void setDisplayId(int displayId) {
        this.displayId = displayId;
    }

    public void setDurationMillis(long durationMillis) {
        this.durationMillis = durationMillis;
    }

    public long getDurationMillis() {
        return durationMillis;
    }

    public void setStreamId(int streamId) {
        this.streamId = streamId;
    }

    public int getDisplayId() {
        return displayId;
    }

    public int getStreamId() {
        return streamId;
    }

    @Override
    public String toString() {
        // The labels differ from the field names: displayId is printed as mId, and the time fields
        // as mStartTimeMills and mDurationMills.
        return "RunningDisplayMode{" +
                "mId=" + displayId +
                ", mDisplayMode=" + displayMode +
                ", mStartTimeMills=" + startTimeMillis +
                ", mDurationMills=" + durationMillis +
                ", mStreamId=" + streamId +
                '}';
    }
}
