/*
 * Stand-in for the Aliyun short-video SDK (not served), under the shrunk names its callers use.
 * No video editor or encoder is had here: see editor/g.java for how composing ends.
 */
package com.aliyun.svideosdk.editor;

/** Told how composing goes: a() done, a(error code), b(progress %). */
public interface f {
    void a();

    void a(int errorCode);

    void b(int progress);
}
