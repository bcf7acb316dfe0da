/*
 * Stand-in for the native voice activity detector of the audio library (WebRTC's VAD). It keeps
 * its setting.
 */
package com.syvolin.p2pservertest.audio;

public class MobileVAD {
    private int policyMode;

    public int init() {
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
