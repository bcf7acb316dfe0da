/*
 * Stand-in for the Aliyun short-video SDK (not served), under the shrunk names its callers use.
 * No video editor or encoder is had here: see editor/g.java for how composing ends.
 */
package com.aliyun.svideosdk.editor;

/** The editor's player callback: texture hooks, end, state, progress and errors. */
public interface p {
    int a(int texture, int width, int height);

    void a();

    void a(int state);

    void a(long maxDuration, long currentDuration);

    int b(int texture, int width, int height);

    void b(int errorCode);
}
