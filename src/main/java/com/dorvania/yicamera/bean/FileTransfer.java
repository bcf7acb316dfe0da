/*
 * Mutable state of one file transfer, with no behavior: timing, byte progress, retry count,
 * priority, and flags for failure, completion, pause and cancellation.
 */
package com.dorvania.yicamera.bean;

public class FileTransfer {
    public int type;
    public int status;

    public long startTime;
    public long endTime;

    public long totalSize;
    public long downloadedSize;
    public long lastUpdate;

    public boolean failed;
    public int retryCount;
    public boolean finished;
    public boolean paused;
    public boolean cancelled;
    public int priority;

    public String fileName;
}
