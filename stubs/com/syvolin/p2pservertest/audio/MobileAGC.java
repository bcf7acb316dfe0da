/*
 * Stand-in for the native automatic gain control of the audio library (WebRTC's AGC). It keeps
 * its settings; no gain is applied here.
 */
package com.syvolin.p2pservertest.audio;

public class MobileAGC {
    private int minLevel;
    private int maxLevel;
    private int mode;
    private int sampleRate;
    private short targetLevelDbfs;
    private short compressionGainDb;
    private boolean limiterEnable;

    public int init(int minLevel, int maxLevel, int mode, int sampleRate) {
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
        this.mode = mode;
        this.sampleRate = sampleRate;
        return 0;
    }

    public int setConfig(short targetLevelDbfs, short compressionGainDb, boolean limiterEnable) {
        this.targetLevelDbfs = targetLevelDbfs;
        this.compressionGainDb = compressionGainDb;
        this.limiterEnable = limiterEnable;
        return 0;
    }
}
