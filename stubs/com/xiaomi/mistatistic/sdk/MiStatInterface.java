// Stands for Xiaomi's statistics SDK (MiStat, not served; an analytics stand-in): gives the
// device id that its callers put in request headers; the events and pages it is told of go nowhere.
package com.xiaomi.mistatistic.sdk;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import java.util.Map;

public final class MiStatInterface {

    private MiStatInterface() {
    }

    public static String getDeviceID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static void recordCountEvent(String category, String key) {
    }

    public static void recordCountEvent(String category, String key, Map<String, String> params) {
    }

    public static void recordCalculateEvent(String category, String key, long value) {
    }

    public static void recordCalculateEvent(String category, String key, long value, Map<String, String> params) {
    }

    public static void recordPageStart(Activity activity, String pageName) {
    }

    public static void recordPageEnd() {
    }
}
