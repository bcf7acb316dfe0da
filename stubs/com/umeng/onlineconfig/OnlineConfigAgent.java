/*
 * Stand-in for Umeng's online-config SDK (com.umeng.onlineconfig), which can't be had: an app-update
 * service, so a plain stand-in that lets the app's code run. It holds no online parameters.
 */
package com.umeng.onlineconfig;

import android.content.Context;

public class OnlineConfigAgent {
    private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();

    public static OnlineConfigAgent getInstance() {
        return INSTANCE;
    }

    /** Would fetch the online parameters; there is no service to fetch them from. */
    public void updateOnlineConfig(Context context) {
    }

    /** No parameter is set online here. */
    public String getConfigParams(Context context, String key) {
        return "";
    }
}
