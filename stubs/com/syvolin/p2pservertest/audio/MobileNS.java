/*
 * Stand-in for the native noise suppressor of the audio library (WebRTC's NS). It keeps its
 * settings; no noise is removed here.
 */
package com.syvolin.p2pservertest.audio;

public class MobileNS {
    private int sampleRate;
    private int policyMode;

    public int init(int sampleRate) {
        this.sampleRate = sampleRate;
        return 0;
    }

    public int setPolicyMode(int mode) {
        this.policyMode = mode;
        return 0;
    }

    public int close() {
        return 0;
    }
}
