package com.xiaomi.fastvideo;

/**
 * Stand-in for the fastvideo decoder library's callback: one frame was decoded and shown.
 */
public interface DecodeOneVideoFrameCallback {
    void onDecodeOneVideoFrameFinish(VideoFrame videoFrame);
}
