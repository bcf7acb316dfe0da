/*
 * Debounces taps through one static timestamp shared by all callers: a call passes only when at
 * least 2000 ms have gone by since the previous call.
 */
package com.syvolin.yiplayer;

public class ClickThrottle {
    private static final int MIN_INTERVAL_MS = 2000;
    private static long lastClickTime;

    /**
     * 是否符合点击触发条件，每次调用都会更新上次点击时间
     *
     * @return true：距离上次时长不小于MIN_INTERVAL_MS || false：距离上次时长小于MIN_INTERVAL_MS
     */
    public static boolean isIntervalElapsed() {
        long currentTime = System.currentTimeMillis();
        boolean result = currentTime - lastClickTime >= MIN_INTERVAL_MS;

        // This is updated even when the call is rejected, so taps kept under two seconds apart all
        // keep failing.
        lastClickTime = currentTime;

        return result;
    }
}
