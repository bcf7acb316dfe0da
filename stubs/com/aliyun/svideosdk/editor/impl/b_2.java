/*
 * Stand-in for the Aliyun short-video SDK (not served), under the shrunk names its callers use.
 * No video editor or encoder is had here: see editor/g.java for how composing ends.
 */
package com.aliyun.svideosdk.editor.impl;

import android.net.Uri;

import com.aliyun.svideosdk.b.a_2;
import com.aliyun.svideosdk.editor.g;
import com.aliyun.svideosdk.editor.p;

/** Makes the editor of a project that a clip builder (b.a_2) wrote. */
public class b_2 {
    public static g a(Uri project, p callback) {
        return a_2.open(project, callback);
    }
}
