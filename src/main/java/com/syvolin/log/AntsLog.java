package com.syvolin.log;

import android.util.Log;

/**
 * The app's log: tagged calls (d, e, i, w, v) go to logcat under their tag; the short upper-case
 * ones (D, E, I) log under the app's own tag.
 */
public class AntsLog {
    private static final String TAG = "AntsLog";

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void D(String msg) {
        d(TAG, msg);
    }

    public static void E(String msg) {
        e(TAG, msg);
    }

    public static void I(String msg) {
        i(TAG, msg);
    }
}
