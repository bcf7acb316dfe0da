/*
 * Stand-in for the native echo canceller of the audio library (WebRTC's mobile AEC), which
 * removes the speaker's sound from the microphone's while talking to a camera. Here the near-end
 * sound passes through unchanged. mRecordFlag and mPlayerFlag tell whether the microphone and
 * the player run.
 */
package com.syvolin.p2pservertest.audio;

public class MobileAEC {
    public enum AggressiveMode {
        MILD, MEDIUM, HIGH, AGGRESSIVE, MOST_AGGRESSIVE
    }

    public static volatile boolean mRecordFlag;
    public static volatile boolean mPlayerFlag;

    private static MobileAEC instance;
    private AggressiveMode mode;

    private MobileAEC(AggressiveMode mode) {
        this.mode = mode;
    }

    public static synchronized MobileAEC getInstance(AggressiveMode mode) {
        if (instance == null) {
            instance = new MobileAEC(mode);
        }
        instance.mode = mode;
        return instance;
    }

    public void reset() {
        mRecordFlag = false;
    }

    /** Writes nrOfSamples samples of nearEnd to out; the far end is not subtracted here. */
    public int echoCancellation(short[] nearEnd, short[] nearEndHigh, short[] out, short nrOfSamples, short delayMs) {
        int n = Math.min(nrOfSamples, Math.min(nearEnd.length, out.length));
        System.arraycopy(nearEnd, 0, out, 0, n);
        return n;
    }
}
