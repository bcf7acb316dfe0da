/*
 * Stand-in for the Aliyun short-video SDK (not served), under the shrunk names its callers use.
 * No video editor or encoder is had here: see editor/g.java for how composing ends.
 */
package com.aliyun.svideosdk.common.struct.effect;

/** A shaped transition: a(float) its edge softness, a(int) its shape. */
public class y extends u {
    private float softness;
    private int shape;

    public void a(float softness) {
        this.softness = softness;
    }

    public void a(int shape) {
        this.shape = shape;
    }
}
