/*
 * Stand-in for the Aliyun conan log/crash/event SDK (not served), under the shrunk names its
 * callers use. No log or event upload is had here.
 */
package com.alivc.conan.event;

import android.util.Log;

import java.util.Map;

/** Reports events to the log, as no upload is had here. */
public class AlivcEventReporter {
    private final a_2 config;
    private String version;
    private String build;
    private String token;
    private String module;
    private boolean started;

    public AlivcEventReporter(a_2 config) {
        this.config = config;
    }

    public void c(String version) {
        this.version = version;
    }

    public void a(String build) {
        this.build = build;
    }

    public void e(String token) {
        this.token = token;
    }

    public void d(String module) {
        this.module = module;
    }

    /** Starts the reporter. */
    public void c() {
        started = true;
    }

    /** Starts its sending (none here). */
    public void d() {
    }

    /** Stops it. */
    public void f() {
        started = false;
    }

    /** The reporter's clock. */
    public long a() {
        return System.currentTimeMillis();
    }

    /** Sends an event: 0 when sent, -1 when the reporter is stopped. */
    public int a(int type, Map<String, String> content) {
        if (!started) {
            return -1;
        }
        Log.d("AlivcEventReporter", config.appName + " " + module + " " + version + " (" + build + ") " + token
                + " event " + type + " " + content);
        return 0;
    }
}
