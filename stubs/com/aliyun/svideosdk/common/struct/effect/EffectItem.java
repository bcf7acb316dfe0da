/*
 * Stand-in for the Aliyun short-video SDK (not served): the members the project model
 * (common/internal/project) and the editor interfaces use.
 */
package com.aliyun.svideosdk.common.struct.effect;

/** An effect added to a clip, a track or an overlay, known by its id. */
public class EffectItem {
    private final int id;

    public EffectItem(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
