/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics), which can't be had: an analytics
 * service, so a plain stand-in that lets the app's code run. It reports nothing.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {
    /** Would fetch the SDK's online parameters; there are none here. */
    public static void updateOnlineConfig(Context context) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }
}
