/*
 * Stand-in for the Aliyun conan log/crash/event SDK (not served), under the shrunk names its
 * callers use. No log or event upload is had here.
 */
package com.alivc.conan.crash;

import android.util.Log;

/** One registration's crash report: written to the log, as no upload is had here. */
public class CrashReporter {
    private final CrashConfig config;
    private String tag;
    private String userId;
    private String appChannel;
    private String extraInfo;

    public CrashReporter(CrashConfig config) {
        this.config = config;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void reportCrash(String message, String stack, long threadId, String threadName, String processName) {
        Log.e("CrashReporter", config.getVersionName() + " " + config.getDeviceId() + " " + tag + " " + userId
                + " " + appChannel + " " + extraInfo + " " + processName + " " + threadName + "(" + threadId + "): "
                + message + "\n" + stack);
    }
}
