/*
 * Stand-in for the Aliyun short-video SDK (not served): what the tree's recorder layers
 * (multirecorder/impl/layer) use.
 */
package com.aliyun.svideosdk.common.struct.common;

/** The part of the output a layer is drawn in, as scale factors of its own size. */
public class Viewport {
    private final float scaleX;
    private final float scaleY;

    public Viewport(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }
}
