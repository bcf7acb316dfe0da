package com.syvolin.camera.sdk;

import java.io.Serializable;

/**
 * One decoded picture in YUV420p (the last frame of a camera is kept as one on disk).
 */
public class YUVData implements Serializable {
    private static final long serialVersionUID = 1L;
    public byte[] yuvbuf;
    public int width;
    public int height;

    public YUVData() {

    }

    public YUVData(byte[] buf, int w, int h) {
        this.yuvbuf = buf;
        this.width = w;
        this.height = h;
    }

    /**
     * Copies the pixel buffer so the copy does not share it; returns null when there is no buffer.
     */
    @Override
    public YUVData clone() {
        if (yuvbuf == null) {
            return null;
        } else {
            YUVData yuv = new YUVData();
            yuv.width = width;
            yuv.height = height;
            // Array clone copies the bytes, one level deep.
            yuv.yuvbuf = yuvbuf.clone();
            return yuv;
        }
    }
}
