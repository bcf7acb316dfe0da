/*
 * Stand-in for the Aliyun conan log/crash/event SDK (not served), under the shrunk names its
 * callers use. No log or event upload is had here.
 */
package com.alivc.conan;

import android.app.Application;

/** The running process's name. */
public class ProcessInfo {
    public static String getProcessName() {
        return Application.getProcessName();
    }
}
