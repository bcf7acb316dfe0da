/*
 * Stand-in for the Aliyun short-video SDK (not served), under the shrunk names its callers use.
 * No video editor or encoder is had here: see editor/g.java for how composing ends.
 */
package com.aliyun.svideosdk.editor;

import com.aliyun.svideosdk.common.struct.common.c;

import java.util.List;

/** The clips of the project being edited (c()). */
public class Timeline {
    private final List<c> clips;

    Timeline(List<c> clips) {
        this.clips = clips;
    }

    public List<c> c() {
        return clips;
    }
}
