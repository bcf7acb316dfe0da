/*
 * Stand-in for the Aliyun short-video SDK (not served), under the shrunk names its callers use.
 * No video editor or encoder is had here: see editor/g.java for how composing ends.
 */
package com.aliyun.svideosdk.common.struct.common;

/** Output video settings: size, frame rate and bit rate (kbit/s). */
public class AliyunVideoParam {
    public final int width;
    public final int height;
    public final int frameRate;
    public final int bitrate;

    public AliyunVideoParam(int width, int height, int frameRate, int bitrate) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.bitrate = bitrate;
    }
}
