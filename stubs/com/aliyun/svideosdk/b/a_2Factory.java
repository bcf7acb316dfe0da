/*
 * Stand-in for the Aliyun short-video SDK (not served), under the shrunk names its callers use.
 * No video editor or encoder is had here: see editor/g.java for how composing ends.
 */
package com.aliyun.svideosdk.b;

/** Makes clip builders for b.a.a_2. */
public class a_2Factory {
    public static a_2 create() {
        return new a_2();
    }
}
