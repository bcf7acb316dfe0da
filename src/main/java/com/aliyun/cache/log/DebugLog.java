/*
 * Writes Android log lines that begin with the file and line number of the code that called the
 * public method. The *To variants then send that same tagged line to the AlivcLog found for a
 * handle, filtered by the SDK's debug logger level.
 */
package com.aliyun.cache.log;

import android.util.Log;

import com.alivc.conan.log.AlivcLog;
import com.aliyun.sys.AlivcSdkCore;

public class DebugLog {
    /**
     * Walks the stack twice, once for the file name and once for the line number; an element that
     * cannot be found gives an empty part, for example "[ ]msg".
     */
    private static String getCallerTag() {
        return "[" + getFileName() + " " + getLineNumber() + "]";
    }

    private static String getLineNumber() {
        StackTraceElement element = getCallElement();
        if (element != null) {
            return String.valueOf(element.getLineNumber());
        } else {
            return "";
        }
    }

    /**
     * String.valueOf turns a frame with no file name into "null" rather than an empty string.
     */
    private static String getFileName() {
        StackTraceElement element = getCallElement();
        if (element != null) {
            return String.valueOf(element.getFileName());
        } else {
            return "";
        }
    }

    private static StackTraceElement getCallElement() {
        // Depth matters here: frame 0 is this method, 1 is getFileName or getLineNumber, 2 is
        // getCallerTag, 3 is printLine, 4 is the public method such as info, and 5 is that
        // method's caller.
        StackTraceElement[] stack = new Throwable().getStackTrace();
        if (stack.length < 5) {
            return null;
        }
        return stack[5];
    }

    /**
     * Returns the tagged text so the *To methods can forward exactly what went to logcat, for
     * example "[Foo.java 42]started".
     */
    private static String printLine(int level, String tag, String msg) {
        String text = DebugLog.getCallerTag() + msg;
        Log.println(level, tag, text);
        return text;
    }

    private static void writeToLog(long mLogHandle, int level, String tag, String msg){
        AlivcLog log = AlivcLog.a(mLogHandle);
        // Stops when the handle has no AlivcLog or when AlivcSdkCore.b() is AlivcDLClose; in both
        // cases the line still reached logcat through printLine.
        if (log ==null || AlivcSdkCore.b()== AlivcSdkCore.AlivcDebugLoggerLevel.AlivcDLClose)
            return;
        // Verbose, debug and info lines go through only when the level value is at least
        // AlivcDLAll's; warnings and errors skip this check.
        if (level == Log.VERBOSE || level== Log.DEBUG || level==Log.INFO) {
            if (AlivcSdkCore.b().getValue() < AlivcSdkCore.AlivcDebugLoggerLevel.AlivcDLAll.getValue())
                return;
        }

        // Maps ERROR to f, WARN to e and INFO to d; VERBOSE, DEBUG and any other level fall
        // through to c.
        switch (level) {
            case Log.ERROR:
                log.f(tag,msg);
                break;
            case Log.WARN:
                log.e(tag,msg);
                break;
            case Log.INFO:
                log.d(tag,msg);
                break;
            case Log.VERBOSE:
            case Log.DEBUG:
            default:
                log.c(tag,msg);
        }
    }

    public static void info(String label, String msg) {
        printLine(Log.INFO, label, msg);
    }

    public static void infoTo(long mLogHandle, String label, String msg) {
        String line = printLine(Log.INFO, label, msg);
        writeToLog(mLogHandle,Log.INFO, label,line);
    }

    public static void debug(String label, String msg) {
        printLine(Log.DEBUG, label, msg);
    }

    /**
     * printLine runs first, inside the argument list, so the line is printed even when writeToLog
     * then drops it.
     */
    public static void debugTo(long handle, String label, String msg) {
        writeToLog(handle, Log.DEBUG,label,printLine(Log.DEBUG, label, msg));
    }

    public static void error(String label, String msg) {
        printLine(Log.ERROR, label, msg);
    }

    public static void errorTo(long handle, String label, String msg) {
        writeToLog(handle, Log.ERROR, label, printLine(Log.ERROR, label, msg));
    }

    public static void warnTo(long handle, String label, String msg) {
        writeToLog(handle,Log.WARN, label, printLine(Log.WARN, label, msg));
    }
}
