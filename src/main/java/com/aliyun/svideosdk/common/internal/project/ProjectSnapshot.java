/*
 * Copies nine values from a Project into final fields at construction, so later edits to the
 * project do not show up here; the File objects are the project's own, not copies.
 */
package com.aliyun.svideosdk.common.internal.project;

import android.net.Uri;

import java.io.File;

public class ProjectSnapshot {
    private final Uri outputUri;

    private final File outputFile;
    private final File inputFile;
    private final long duration;
    private final int state;
    private final long timestamp;
    private final int type;
    private final int offsetX;
    private final int offsetY;

    public ProjectSnapshot(Project project) {
        this.outputUri = project.getOutputUri();
        this.outputFile = project.getOutputFile();
        this.inputFile = project.getInputFile();
        // getDuration creates an empty primary track on the project when it has none, so taking a
        // snapshot can change the project.
        this.duration = project.getDuration();
        this.state = project.getState();
        this.timestamp = project.getTimestamp();
        this.type = project.getType();
        this.offsetX = project.getOffsetX();
        this.offsetY = project.getOffsetY();
    }

    public int getOffsetY() {
        return offsetY;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public Uri getOutputUri() {
        return outputUri;
    }

    public long getDuration() {
        return duration;
    }

    public File getOutputFile() {
        return outputFile;
    }

    public File getInputFile() {
        return inputFile;
    }

    public int getState() {
        return state;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getType() {
        return type;
    }
}
