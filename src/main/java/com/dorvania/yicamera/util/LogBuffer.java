/*
 * Fills the static ring with the output of logcat for this process. start runs readLogcat on its
 * own thread, and that thread passes each line to add. stop kills the logcat process and
 * interrupts the thread.
 */
package com.dorvania.yicamera.util;

import android.os.Process;

import com.syvolin.log.AntsLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Keeps the app's latest 2000 log lines in a ring while a feedback screen is open, read from
 * logcat for this process. {@link #position} is the next slot written; once {@link #isFull} is
 * set, the slot at position holds the oldest line.
 */
public class LogBuffer {
    private static final String TAG = "LogBuffer";
    private static final int SIZE = 2000;

    public static final String[] lines = new String[SIZE];
    public static volatile int position = 0;
    public static volatile boolean isFull = false;

    private static final LogBuffer INSTANCE = new LogBuffer();

    private java.lang.Process logcat;
    private Thread reader;

    public static LogBuffer getInstance() {
        return INSTANCE;
    }

    /**
     * Returns at once while a reader is still set, so a second start neither clears the ring nor
     * runs a second logcat.
     */
    public synchronized void start() {
        if (reader != null) {
            return;
        }
        position = 0;
        isFull = false;
        reader = new Thread(new Runnable() {
            @Override
            public void run() {
                readLogcat();
            }
        }, TAG);
        reader.start();
    }

    public synchronized void stop() {
        if (logcat != null) {
            // Killing the process makes the blocked readLine in readLogcat return or throw. An
            // interrupt alone does not wake a blocking read.
            logcat.destroy();
            logcat = null;
        }
        if (reader != null) {
            reader.interrupt();
            reader = null;
        }
    }

    private void readLogcat() {
        try {
            java.lang.Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time", "--pid=" + Process.myPid()});
            synchronized (this) {
                logcat = process;
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while (!Thread.currentThread().isInterrupted() && (line = in.readLine()) != null) {
                add(line);
            }
            in.close();
        } catch (IOException e) {
            AntsLog.d(TAG, "logcat not available: " + e.getMessage());
        }
    }

    /**
     * Locks the class, not the instance. Example: the 2000th line goes in slot 1999, position
     * becomes 2000, wraps to 0, and isFull is set.
     */
    private static synchronized void add(String line) {
        lines[position] = line;
        position++;
        if (position == SIZE) {
            position = 0;
            isFull = true;
        }
    }
}
