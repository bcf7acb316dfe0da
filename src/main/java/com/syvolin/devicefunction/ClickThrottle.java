/*
 * Reports whether at least 3000 ms have passed since the previous call; every call, elapsed or
 * not, resets the shared static timestamp.
 */
package com.syvolin.devicefunction;

public class ClickThrottle {

    private static final int INTERVAL_MS = 3000;
    private static long lastCallTime = 0;

    public static boolean isIntervalElapsed() {
        long currentTimeMillis = System.currentTimeMillis();
        final boolean elapsed = (currentTimeMillis - lastCallTime >= INTERVAL_MS);
        lastCallTime = currentTimeMillis;
        return elapsed;
    }

}
