/*
 * Stand-in for the Xiaomi app store's update SDK (com.xiaomi.market.sdk), which can't be had: an
 * app-update service, so a plain stand-in. There is no store here, so a check always answers that
 * there is no update.
 */
package com.xiaomi.market.sdk;

import android.content.Context;

public class XiaomiUpdateAgent {
    private static XiaomiUpdateListener listener;

    public static void setUpdateListener(XiaomiUpdateListener updateListener) {
        listener = updateListener;
    }

    /** Checks for an update: the listener is told there is none (1). */
    public static void update(Context context) {
        if (listener != null) {
            listener.onUpdateReturned(1, null);
        }
    }
}
