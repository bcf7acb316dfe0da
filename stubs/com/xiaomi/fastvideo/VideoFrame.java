package com.xiaomi.fastvideo;

/**
 * Stand-in for the fastvideo decoder library's VideoFrame: one frame handed to the decoder
 * (time stamp in seconds, picture size, number, data).
 */
public class VideoFrame {
    public byte[] data;
    public int width;
    public int height;
    public long num;
    public long timeStamp;
    public boolean isIFrame;

    public VideoFrame(byte[] data, int width, int height, long num, long timeStamp, boolean isIFrame) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.num = num;
        this.timeStamp = timeStamp;
        this.isIFrame = isIFrame;
    }
}
