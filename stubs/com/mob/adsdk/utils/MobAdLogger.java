// Stands for the MobAD ad SDK's logger (com.mob.adsdk, an ad mediation SDK whose core is not in the
// tree and is not served): a plain stand-in with only the members the app's files call, writing to
// the Android log.
package com.mob.adsdk.utils;

import android.util.Log;

public class MobAdLogger {
    private static final String TAG = "MobAd";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    /** What the SDK keeps for its own report; here it goes to the log. */
    public static void offlineLog(String msg) {
        Log.i(TAG, msg);
    }
}
