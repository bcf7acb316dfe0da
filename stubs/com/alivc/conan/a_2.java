/*
 * Stand-in for the Aliyun conan log/crash/event SDK (not served), under the shrunk names its
 * callers use. No log or event upload is had here.
 */
package com.alivc.conan;

import android.content.Context;

/** The conan SDK's start: keeps the application context. */
public class a_2 {
    static Context context;

    public static void a(Context c) {
        context = c.getApplicationContext();
    }
}
