/*
 * Stand-in for the GroMore mediation SDK (Pangle's com.bytedance.msdk, not served): an ad service,
 * so a plain stand-in that lets the app's code run. Hands a load its "no fill" error on the main thread, as the SDK answers after the call returns.
 */
package com.bytedance.msdk.api;

import android.os.Handler;
import android.os.Looper;

public final class NoFill {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private NoFill() {
    }

    public interface Target {
        void onNoFill(AdError error);
    }

    public static void post(Target target) {
        if (target != null) {
            MAIN.post(() -> target.onNoFill(AdError.noFill()));
        }
    }
}
