/*
 * Stand-in for the Aliyun short-video SDK (not served), under the shrunk names its callers use.
 * No video editor or encoder is had here: see editor/g.java for how composing ends.
 */
package com.aliyun.svideosdk.common.struct.effect;

/** A transition between two clips, lasting a(duration µs). */
public class u {
    protected long durationUs;

    public void a(long durationUs) {
        this.durationUs = durationUs;
    }
}
