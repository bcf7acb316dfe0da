package com.aliyun.svideosdk.common;

/**
 * position for playback.
 * <br/>
 * 用于播放的时间戳
 */
public class PlaybackPosition {
    /**
     * Starts at 0 until setTime is called; no range is enforced, so negative values are stored as
     * given.
     */
    protected long time = 0;

    /**
     * set position.
     * <br/>
     * 设置播放时间
     *
     * @param time position
     */
    public void setTime(long time) {
        this.time = time;
    }

    /**
     * get the position time.<br/>
     * 获取到时间戳
     *
     * @return time
     */
    public long getTime() {
        return time;
    }
}
