/*
 * Stand-in for the Aliyun short-video SDK (not served), under the shrunk names its callers use.
 * No video editor or encoder is had here: see editor/g.java for how composing ends.
 */
package com.aliyun.svideosdk.common.struct.common;

/** A clip of a project; a() is its id. */
public class c extends ClipInfo {
    private static int nextId = 1;
    private final int id;
    protected final String source;

    protected c(String source) {
        synchronized (c.class) {
            this.id = nextId++;
        }
        this.source = source;
    }

    public int a() {
        return id;
    }
}
