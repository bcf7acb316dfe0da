package com.dorvania.yicamera.base;

import android.content.Context;

import com.syvolin.camera.sdk.AntsCamera;

/**
 * A camera that stays connected while the app is in the background, and is brought back when a main
 * screen resumes. None is retained until a camera is handed to it.
 */
public class RetainedCamera {
    private static AntsCamera retained;

    public static boolean isRetained() {
        return retained != null;
    }

    public static AntsCamera getRetained() {
        return retained;
    }

    /** Connects the retained camera again if it lost its connection in the background. */
    public static void restore(Context context) {
        if (retained != null && !retained.isConnected()) {
            retained.connect();
        }
    }
}
