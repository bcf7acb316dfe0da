/*
 * Stand-in for the Aliyun short-video SDK (not served), under the shrunk names its callers use.
 * No video editor or encoder is had here: see editor/g.java for how composing ends.
 */
package com.aliyun.svideosdk.common.struct.effect;

/** An animated overlay on a clip: b(clip id), a(start µs), b(duration µs), scale from a(float) to b(float), a(boolean) on. */
public class g {
    private int clipId;
    private long startUs;
    private long durationUs;
    private float fromScale;
    private float toScale;
    private boolean enabled;

    public void b(int clipId) {
        this.clipId = clipId;
    }

    public void a(long startUs) {
        this.startUs = startUs;
    }

    public void b(long durationUs) {
        this.durationUs = durationUs;
    }

    public void a(float fromScale) {
        this.fromScale = fromScale;
    }

    public void b(float toScale) {
        this.toScale = toScale;
    }

    public void a(boolean enabled) {
        this.enabled = enabled;
    }
}
