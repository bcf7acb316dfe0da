package com.dorvania.yicamera.util;

import com.syvolin.log.AntsLog;

/**
 * Writes the lifecycle events that {@link LifecycleMessageHandler} sees to the app's log.
 */
public class LifecycleEventLog {

    private static final String TAG = "LifecycleEventLog";

    public static void record(String event) {
        AntsLog.d(TAG, event);
    }
}
