/*
 * Stand-in for the Aliyun short-video SDK (not served), under the shrunk names its callers use.
 * No video editor or encoder is had here: see editor/g.java for how composing ends.
 */
package com.aliyun.svideosdk.editor;

import android.content.Context;
import android.view.SurfaceView;

import com.aliyun.svideosdk.common.struct.common.AliyunVideoParam;
import com.aliyun.svideosdk.common.struct.common.c;
import com.aliyun.svideosdk.common.struct.effect.u;

import java.util.List;
import java.util.Map;

/**
 * The video editor of a project (its clips). It keeps transitions, overlays and speed settings,
 * but no renderer or encoder is had here: a(SurfaceView, Context) answers ERROR_NO_RENDERER, and
 * a composing asked for anyway ends with that error.
 */
public class g {
    public static final int ERROR_NO_RENDERER = -20003;

    private final List<c> clips;
    private final p callback;
    private Map<Integer, u> transitions;
    private com.aliyun.svideosdk.common.struct.effect.g overlay;
    private float speed = 1f;

    g(List<c> clips, p callback) {
        this.clips = clips;
        this.callback = callback;
    }

    public int a(SurfaceView view, Context context) {
        return ERROR_NO_RENDERER;
    }

    public void a(Map<Integer, u> transitions) {
        this.transitions = transitions;
    }

    public Timeline B() {
        return new Timeline(clips);
    }

    public void a(com.aliyun.svideosdk.common.struct.effect.g overlay) {
        this.overlay = overlay;
    }

    public void a(float speed, long startUs, long durationUs, boolean seekable) {
        this.speed = speed;
    }

    /** The project's length (µs); clips are not decoded here, so 0. */
    public long i() {
        return 0L;
    }

    public void a(AliyunVideoParam param, String outputPath, f listener) {
        if (listener != null) {
            listener.a(ERROR_NO_RENDERER);
        }
    }
}
