/*
 * Wraps android.util.Log behind a global on/off switch and a minimum level. Tagged calls prefix
 * the tag and compare currentLogLevel with the call's level before logging. The one-argument
 * overloads instead use the fixed tag "emar", skip the level check, and drop empty messages or a
 * null throwable. Class overloads use the class's simple name as the tag.
 */
package com.dranero.reward.util;

import android.text.TextUtils;
import android.util.Log;

public class EmarLogger {
    /**
     * A tag Foo is logged as "EmarAdLog----->Foo----->".
     */
    private static final String START_TAG = "EmarAdLog" + "----->";
    private static final String END_TAG = "----->";//为了拼装名称，一目了然
    //默认打开日志打印
    private static boolean isOpenLog = true;

    /**
     * 默认日志等级
     */
    private static LogLevel currentLogLevel = LogLevel.LOG_LEVEL_V;

    /**
     * 是否开启日志开关 true 开启 false 不开启
     *
     * @param isOpenLog
     */
    public static void isOpenLog(boolean isOpenLog) {
        // Applies to every method here; false silences all output whatever the level.
        EmarLogger.isOpenLog = isOpenLog;
    }

    /*===========================VERBOSE级别日志打印===================================*/
    public static void v(final Class cls, final String msg) {
        v(cls.getSimpleName(), msg);
    }

    public static void v(final String tag, final String msg) {
        v(tag, msg, null);
    }

    public static void v(final String tag, final String msg, Throwable tr) {
        // Logs only when currentLogLevel's value is no greater than the verbose level's value;
        // currentLogLevel stays at its initial verbose value because this class has no setter for
        // it.
        if (isOpenLog && currentLogLevel.getValue() <= LogLevel.LOG_LEVEL_V.getValue()) {
                Log.v(START_TAG + tag + END_TAG, msg, tr);
        }
    }

    /*===========================DEBUG级别日志打印===================================*/

    public static void d(final Class cls, final String msg) {
        d(cls.getSimpleName(), msg);
    }

    /**
     * Unlike the tagged overloads, this skips the level check and drops null or empty messages.
     */
    public static void d(final String msg) {
        if (isOpenLog) {
            if(!TextUtils.isEmpty(msg)) {
                Log.d("emar", msg);
            }
        }
    }

    public static void d(final String tag, final String msg) {
        d(tag, msg, null);
    }

    public static void d(final String tag, final String msg, Throwable tr) {
        if (isOpenLog && currentLogLevel.getValue() <= LogLevel.LOG_LEVEL_D.getValue()) {
                Log.d(START_TAG + tag + END_TAG, msg, tr);
        }
    }

    /*===========================ERROR级别日志打印===================================*/
    public static void e(final Class cls, final String msg) {
        e(cls.getSimpleName(), msg);
    }

    public static void e(final String msg) {
        if (isOpenLog) {
            if(!TextUtils.isEmpty(msg)) {
                Log.e("emar", msg);
            }
        }
    }
    /**
     * Only the throwable's toString is logged, not its stack trace.
     */
    public static void e(final Throwable tr) {
        if (isOpenLog) {
            if(tr!=null) {
                Log.e("emar", tr.toString());
            }
        }
    }


    public static void e(final String tag, final String msg) {
        e(tag, msg, null);
    }

    public static void e(final String tag, final String msg, Throwable tr) {
        if (isOpenLog && currentLogLevel.getValue() <= LogLevel.LOG_LEVEL_E.getValue()) {
                Log.e(START_TAG + tag + END_TAG, msg, tr);
        }
    }

    /**
     * Passes a null tag, which concatenation turns into "EmarAdLog----->null----->".
     */
    public static void e(final String msg, Throwable e) {
        e(null, msg, e);
    }

    /*===========================INFO级别日志打印===================================*/
    public static void i(final Class cls, final String msg) {
        i(cls.getSimpleName(), msg);
    }

    public static void i(final String msg) {
        if (isOpenLog) {
            if(!TextUtils.isEmpty(msg)) {
                Log.i("emar", msg);
            }
        }
    }


    public static void i(final String tag, final String msg) {
        i(tag, msg, null);
    }

    public static void i(final String tag, final String msg, Throwable tr) {
        if (isOpenLog && currentLogLevel.getValue() <= LogLevel.LOG_LEVEL_I.getValue()) {
                Log.i(START_TAG + tag + END_TAG, msg, tr);
        }
    }

    /*===========================WARN级别日志打印===================================*/
    public static void w(final Class cls, final String msg) {
        w(cls.getSimpleName(), msg);
    }

    public static void w(final String tag, final String msg) {
        w(tag, msg, null);
    }

    public static void w(final String tag, final String msg, Throwable tr) {
        if (isOpenLog && currentLogLevel.getValue() <= LogLevel.LOG_LEVEL_W.getValue()) {
                Log.w(START_TAG + tag + END_TAG, msg, tr);
        }
    }
}
