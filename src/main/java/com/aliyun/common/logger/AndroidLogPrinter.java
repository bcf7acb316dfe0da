/*
 * Forwards each LogPrinter call unchanged to the android.util.Log method of the same level, with
 * the given tag and message; LoggerSettings.getPrinter falls back to this class when no printer
 * was set.
 */
package com.aliyun.common.logger;

import android.util.Log;

public class AndroidLogPrinter implements LogPrinter {

    @Override
    public void debug(String tag, String message) {
        Log.d(tag,message);
    }

    @Override
    public void error(String tag, String message) {
        Log.e(tag,message);
    }

    @Override
    public void warn(String tag, String message) {
        Log.w(tag,message);
    }

    @Override
    public void info(String tag, String message) {
        Log.i(tag,message);
    }


    @Override
    public void verbose(String tag, String message) {
        Log.v(tag,message);
    }


    @Override
    public void wtf(String tag, String message) {
        Log.wtf(tag,message);
    }

}
