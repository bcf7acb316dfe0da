/*
 * Stand-in for the Aliyun short-video SDK (not served), under the shrunk names its callers use.
 * No video editor or encoder is had here: see editor/g.java for how composing ends.
 */
package com.aliyun.svideosdk.common.struct.common;

/** A video clip. */
public class g extends c {
    private g(String source) {
        super(source);
    }

    /** Builder: a(path or URL), then a() builds. */
    public static class a_2 {
        private String source;

        public a_2 a(String source) {
            this.source = source;
            return this;
        }

        public g a() {
            return new g(source);
        }
    }
}
