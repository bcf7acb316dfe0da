/*
 * Stand-in for the Aliyun conan log/crash/event SDK (not served), under the shrunk names its
 * callers use. No log or event upload is had here.
 */
package com.alivc.conan.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A log that keeps its lines in memory and writes them to a file of the given folder on flush;
 * found again by its handle.
 */
public class AlivcLog {
    private static final Map<Long, AlivcLog> LOGS = new HashMap<>();
    private static long nextHandle = 1;

    private final a_2 config;
    private final long handle;
    private final StringBuilder lines = new StringBuilder();
    private String token;
    private String folder;
    private String module;
    private String version;
    private AlivcLogLevel level;
    private boolean console;
    private AlivcLogMode mode;
    private b_2 listener;

    public AlivcLog(a_2 config) {
        this.config = config;
        synchronized (LOGS) {
            handle = nextHandle++;
            LOGS.put(handle, this);
        }
    }

    public static AlivcLog a(long handle) {
        synchronized (LOGS) {
            return LOGS.get(handle);
        }
    }

    public void a(String token) {
        this.token = token;
    }

    public void d(String folder) {
        this.folder = folder;
    }

    public void b(String module) {
        this.module = module;
    }

    public void c(String version) {
        this.version = version;
    }

    public void a(AlivcLogLevel level) {
        this.level = level;
    }

    public void a(boolean console) {
        this.console = console;
    }

    public void a(AlivcLogMode mode) {
        this.mode = mode;
    }

    public void a(b_2 listener) {
        this.listener = listener;
    }

    /** Size of the lines kept. */
    public synchronized long b() {
        return lines.length();
    }

    /** Ends the upload: none is had here. */
    public void e() {
    }

    public void c(String tag, String msg) {
        add("D", tag, msg);
    }

    public void d(String tag, String msg) {
        add("I", tag, msg);
    }

    public void e(String tag, String msg) {
        add("W", tag, msg);
    }

    public void f(String tag, String msg) {
        add("E", tag, msg);
    }

    private synchronized void add(String level, String tag, String msg) {
        lines.append(level).append('/').append(tag).append(": ").append(msg).append('\n');
    }

    /** Writes the kept lines to a file in the given folder. */
    public synchronized void a(String path, String name) {
        File dir = new File(path == null ? folder : path);
        dir.mkdirs();
        try (FileWriter out = new FileWriter(new File(dir, module + "_" + token + name + ".log"), true)) {
            out.write(lines.toString());
            lines.setLength(0);
        } catch (IOException e) {
            Log.w("AlivcLog", e);
        }
    }
}
