/*
 * Thin wrappers over android.util.Log. Each wrapper returns either the value Log gives back or a
 * negative status code. The single-argument methods always log under a fixed tag. The WithTag
 * methods log only after setEnabled(true) has been called. Every method checks its arguments for
 * null before anything else.
 */
package com.syvolin.babycam.util;

import android.util.Log;

/**
 * AntsLog utility
 */

public class LogUtil {

    /**
     * Both status codes are negative, so callers can tell them apart from a value passed back from
     * Log.
     */
    public static final int RESULT_DISABLED = -1;
    public static final int RESULT_INVALID_ARGS = -2;

    private static final String LOG_TAG = "AntsLog";
    /**
     * The flag is static and process-wide, and it starts false. Until it is set, every method
     * taking a tag returns RESULT_DISABLED without logging.
     */
    private static boolean enabled = false;

    public static void setEnabled(boolean flag) {
        enabled = flag;
    }

    /**
     * The untagged methods such as this one never read the enabled flag. They log whenever info is
     * non-null.
     */
    public static int verbose(String info) {
        if (info == null) {
            return RESULT_INVALID_ARGS;
        }

        return Log.v(LOG_TAG, info);
    }

    public static int verboseWithTag(String tag, String info) {
        // Argument checks come before the enabled check, so a null tag or info returns
        // RESULT_INVALID_ARGS even while logging is disabled.
        if (tag == null || info == null) {
            return RESULT_INVALID_ARGS;
        }

        if (!enabled) {
            return RESULT_DISABLED;
        }

        return Log.v(tag, info);
    }

    public static int debug(String info) {
        if (info == null) {
            return RESULT_INVALID_ARGS;
        }

        return Log.d(LOG_TAG, info);
    }

    public static int debugWithTag(String tag, String info) {
        if (tag == null || info == null) {
            return RESULT_INVALID_ARGS;
        }

        if (!enabled) {
            return RESULT_DISABLED;
        }

        return Log.d(tag, info);
    }

    public static int info(String info) {
        if (info == null) {
            return RESULT_INVALID_ARGS;
        }

        return Log.i(LOG_TAG, info);
    }

    public static int infoWithTag(String tag, String info) {
        if (tag == null || info == null) {
            return RESULT_INVALID_ARGS;
        }

        if (!enabled) {
            return RESULT_DISABLED;
        }

        return Log.i(tag, info);
    }

    public static int warn(String info) {
        if (info == null) {
            return RESULT_INVALID_ARGS;
        }

        return Log.w(LOG_TAG, info);
    }

    public static int warnWithTag(String tag, String info) {
        if (tag == null || info == null) {
            return RESULT_INVALID_ARGS;
        }

        if (!enabled) {
            return RESULT_DISABLED;
        }

        return Log.w(tag, info);
    }

    public static int error(String info) {
        if (info == null) {
            return RESULT_INVALID_ARGS;
        }

        return Log.e(LOG_TAG, info);
    }

    public static int errorWithTag(String tag, String info) {
        if (tag == null || info == null) {
            return RESULT_INVALID_ARGS;
        }

        if (!enabled) {
            return RESULT_DISABLED;
        }

        return Log.e(tag, info);
    }

    /**
     * Requires a non-null Throwable, so this method rejects an error call without an exception
     * instead of logging it.
     */
    public static int errorWithTagAndThrowable(String tag, String info, Throwable tr) {
        if (tag == null || info == null || tr == null) {
            return RESULT_INVALID_ARGS;
        }

        if (!enabled) {
            return RESULT_DISABLED;
        }

        return Log.e(tag, info, tr);
    }

    /**
     * Like error, but it also passes the Throwable to Log. It ignores the enabled flag, as the
     * other untagged methods do.
     */
    public static int errorWithThrowable(String info, Throwable tr) {
        if (info == null || tr == null) {
            return RESULT_INVALID_ARGS;
        }

        return Log.e(LOG_TAG, info, tr);
    }
}
