/*
 * Lazily builds one shared Logger through LoggerFactory; setDebugEnabled takes effect only if
 * called before the first getLogger, since the level is fixed when the logger is created.
 */
package com.aliyun.common.logger;

public final class GlobalLogger {
    public static final String TAG = "QuLogger";

    private static Logger logger;

    private static boolean debugEnabled = false;

    public static Logger getLogger() {
        if (logger == null) {
            logger = LoggerFactory.create(TAG,debugEnabled);
        }
        return logger;
    }

    public static void setDebugEnabled(boolean debug) {
        GlobalLogger.debugEnabled = debug;
    }

}
