/*
 * Stand-in for the Aliyun short-video SDK (not served), under the shrunk names its callers use.
 * No video editor or encoder is had here: see editor/g.java for how composing ends.
 */
package com.aliyun.svideosdk.common.struct.common;

/** An image clip shown for a duration (ms). */
public class d extends c {
    public final long durationMs;

    private d(String source, long durationMs) {
        super(source);
        this.durationMs = durationMs;
    }

    /** Builder: a(path), a(duration ms), then a() builds. */
    public static class a_2 {
        private String path;
        private long duration;

        public a_2 a(String path) {
            this.path = path;
            return this;
        }

        public a_2 a(long durationMs) {
            this.duration = durationMs;
            return this;
        }

        public d a() {
            return new d(path, duration);
        }
    }
}
