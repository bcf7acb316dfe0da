/*
 * Stand-in for the Aliyun short-video SDK (not served), under the shrunk names its callers use.
 * No video editor or encoder is had here: see editor/g.java for how composing ends.
 */
package com.aliyun.svideosdk.editor;

/**
 * The editor's player callback: texture hooks, end, state, progress and errors. It is the tree's
 * EffectProcessor under the shrunk names (the same six methods, in the same order): each of
 * EffectProcessor's methods hands on to its shrunk one.
 */
public abstract class p extends EffectProcessor {
    public abstract int a(int texture, int width, int height);

    public abstract void a();

    public abstract void a(int state);

    public abstract void a(long curTime, long total);

    public abstract int b(int texture, int width, int height);

    public abstract void b(int errorCode);

    @Override
    public final int process(int inputId, int surfaceWidth, int height) {
        return a(inputId, surfaceWidth, height);
    }

    @Override
    public final void reset() {
        a();
    }

    @Override
    public final void onStateChanged(int state) {
        a(state);
    }

    @Override
    public final void onProgress(long curTime, long total) {
        a(curTime, total);
    }

    @Override
    public final int processFrame(int eglEnv, int width, int height) {
        return b(eglEnv, width, height);
    }

    @Override
    public final void onError(int result) {
        b(result);
    }
}
