package com.xiaomi.fastvideo;

/**
 * Stand-in for the fastvideo decoder library's callback: what a video view reports of its
 * decoding.
 */
public interface HardDecodeExceptionCallback {
    void onHardDecodeException(Exception e);

    void onOtherException(Throwable throwable);

    /** Average decode time of the last frames, in ms. */
    void onDecodePerformance(long averageMs);
}
