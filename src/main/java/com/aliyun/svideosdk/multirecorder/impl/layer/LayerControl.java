/*
 * Operations for positioning, flipping, frame rate, rotation, opacity, and starting, resetting and
 * stopping a layer.
 */
package com.aliyun.svideosdk.multirecorder.impl.layer;

public interface LayerControl {

    void setPosition(int x, int y);

    void setFlipped(boolean flipped);

    void setFrameRate(int frameRate);

    void reset();

    int getRotation();

    void start();

    int getOpacity();

    void stop();
}
