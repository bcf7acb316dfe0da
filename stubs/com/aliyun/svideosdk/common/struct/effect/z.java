/*
 * Stand-in for the Aliyun short-video SDK (not served), under the shrunk names its callers use.
 * No video editor or encoder is had here: see editor/g.java for how composing ends.
 */
package com.aliyun.svideosdk.common.struct.effect;

/** A directional transition; a(int) picks the direction (0 to 3). */
public class z extends u {
    private int direction;

    public void a(int direction) {
        this.direction = direction;
    }
}
