/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics), which can't be had: an analytics
 * service, so a plain stand-in that lets the app's code run. It reports nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    /** Would fetch the SDK's online parameters; there are none here. */
    public static void updateOnlineConfig(Context context) {
    }
}
