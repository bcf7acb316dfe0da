/*
 * Stand-in for the Aliyun short-video SDK (not served), under the shrunk names its callers use.
 * No video editor or encoder is had here: see editor/g.java for how composing ends.
 */
package com.aliyun.svideosdk.b.a;

import android.content.Context;

/** Makes a clip builder. */
public class a_2 {
    public static com.aliyun.svideosdk.b.a_2 a(Context context) {
        return com.aliyun.svideosdk.b.a_2Factory.create();
    }
}
