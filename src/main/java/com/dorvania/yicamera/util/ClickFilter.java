package com.dorvania.yicamera.util;

import android.os.SystemClock;

/**
 * Drops taps that come too soon after the last allowed one, so a quick double tap acts once. Each
 * check answers true when the tap may go on (and starts a new wait), false inside the wait.
 */
public class ClickFilter {

    /** The least time between two allowed taps. */
    private static final long INTERVAL_MS = 1000L;

    private static long lastAllowedTime;

    public static synchronized boolean isClickAllowed() {
        long now = SystemClock.elapsedRealtime();
        if (lastAllowedTime != 0 && now - lastAllowedTime < INTERVAL_MS) {
            return false;
        }
        lastAllowedTime = now;
        return true;
    }

    public static boolean isValidClick() {
        return isClickAllowed();
    }

    public static boolean isAllowed() {
        return isClickAllowed();
    }

    public static boolean canClick() {
        return isClickAllowed();
    }

    public static boolean isIntervalElapsed() {
        return isClickAllowed();
    }

    public static boolean isFastClick() {
        return isClickAllowed();
    }
}
