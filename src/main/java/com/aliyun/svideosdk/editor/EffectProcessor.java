/*
 * Abstract per-frame processor: subclasses implement two frame entry points, reset, and callbacks
 * for state, progress and error, while three int constants name the idle, running and done states.
 */
package com.aliyun.svideosdk.editor;

public abstract class EffectProcessor {

    public static final int STATE_IDLE = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_DONE = 2;

    /**
     * Starts at STATE_IDLE; as a plain public int it can be set to any value.
     */
    public int mode = STATE_IDLE;

    /**
     * 处理一帧
     *
     * @param inputId      输入纹理id
     * @param surfaceWidth 输出分辨率 width
     * @param height       输出分辨率 height
     */
    public abstract int process(int inputId, int surfaceWidth, int height);

    public abstract void reset();

    public abstract void onStateChanged(int state);

    public abstract void onProgress(long curTime, long total);


    public abstract int processFrame(int eglEnv, int width, int height);

    public abstract void onError(int result);
}
