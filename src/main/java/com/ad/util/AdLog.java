/*
 * Gates this SDK's Logcat output on one static flag, enabled, which starts false and is switched
 * by setEnabled or setDebug. Debug output goes through Log.d and errors through Log.e, tagged
 * PhoneAd_Log, or PhoneAd_Log with the type number in parentheses when a type is given. Only
 * logDebug, logDebugWithCode, logDebugWithAd and logError write anything. The short-named methods
 * at the end each forward to one level method and print only when that method does.
 */
package com.ad.util;

import android.util.Log;

import com.ad.loader.AdTask;

import java.text.SimpleDateFormat;

public class AdLog {
    /**
     * Public, so it can also be set directly; while false every method here returns without
     * writing.
     */
    public static boolean enabled = false;
    private static final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");

    public static final void logDebug(String msg) {
        if(enabled) {
            Log.d("PhoneAd_Log", msg);
        }

    }

    public static final void logDebugWithCode(String msg, int type) {
        if(enabled) {
            // With type 3 the tag is PhoneAd_Log（3）; the parentheses are full-width characters, so
            // Logcat filters must match them exactly.
            Log.d(String.format("PhoneAd_Log（%d）", type), msg);
        }

    }

    public static final void logDebugWithAd(String msg, int type, AdTask ad) {
        if(enabled) {
            // The AdTask argument takes no part in the output; the tag comes from type alone, as
            // in logDebugWithCode.
            Log.d(String.format("PhoneAd_Log（%d）", type), msg);
        }

    }

    public static void setEnabled(boolean debug) {
        enabled = debug;
    }

    public static final void logVerbose(String msg) {

    }

    public static final void logVerboseWithCode(String msg, int type) {

    }

    public static final void logVerboseWithAd(String msg, int type, AdTask ad) {

    }


    public static final void logError(String msg, int type) {
        if(enabled) {
            // Error level, but still silent while enabled is false.
            Log.e(String.format("PhoneAd_Log（%d）", type), msg);
        }

    }
    public static final void logErrorWithAd(String msg, int type, AdTask ad) {

    }

    public static final void logInfo(String msg, int type) {

    }

    // The callers use these shorter names for the levels above.
    public static void setDebug(boolean debug) {
        setEnabled(debug);
    }

    public static void log(String msg) {
        logDebug(msg);
    }

    public static void log(String msg, int type) {
        logDebugWithCode(msg, type);
    }

    public static void log(String msg, int type, AdTask ad) {
        logDebugWithAd(msg, type, ad);
    }

    public static void d(String msg) {
        logDebug(msg);
    }

    public static void print(String msg) {
        logDebug(msg);
    }

    public static void debug(String msg) {
        logDebug(msg);
    }

    public static void debug(String msg, int type) {
        logDebugWithCode(msg, type);
    }

    public static void debug(String msg, int type, AdTask ad) {
        logDebugWithAd(msg, type, ad);
    }

    public static void logWithType(String msg, int type) {
        logDebugWithCode(msg, type);
    }

    public static void logForType(String msg, int type) {
        logDebugWithCode(msg, type);
    }

    public static void logSuccess(String msg, int type) {
        logDebugWithCode(msg, type);
    }

    public static void info(String msg) {
        // Routes to the verbose level, not to logInfo as info(msg, type) does.
        logVerbose(msg);
    }

    public static void info(String msg, int type) {
        logInfo(msg, type);
    }

    public static void info(String msg, int type, AdTask ad) {
        logVerboseWithAd(msg, type, ad);
    }

    public static void warn(String msg, int type) {
        // Warnings are written at error level through Log.e.
        logError(msg, type);
    }

    public static void error(String msg, int type) {
        logError(msg, type);
    }

    public static void error(String msg, int type, AdTask ad) {
        // Forwards to logErrorWithAd, not logError, whose body is empty, so nothing is written.
        logErrorWithAd(msg, type, ad);
    }
}
