/*
 * Stand-in for the Aliyun short-video SDK (not served): the members the project model
 * (common/internal/project) and the editor interfaces use.
 */
package com.aliyun.svideosdk.common.struct.effect;

/** Turns the timeline item of that id backwards or forwards. */
public class OverlayUpdate {
    private final int id;
    private final boolean reversed;

    public OverlayUpdate(int id, boolean reversed) {
        this.id = id;
        this.reversed = reversed;
    }

    public int getId() {
        return id;
    }

    public boolean isReversed() {
        return reversed;
    }
}
