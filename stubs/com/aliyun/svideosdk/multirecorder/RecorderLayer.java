/*
 * Stand-in for the Aliyun short-video SDK (not served): what the tree's recorder layers
 * (multirecorder/impl/layer) use.
 */
package com.aliyun.svideosdk.multirecorder;

import com.aliyun.svideosdk.common.struct.common.LayerEvent;
import com.aliyun.svideosdk.common.struct.common.Viewport;

/** A layer of the multi-source recorder, as the recorder sees it. */
public interface RecorderLayer {
    int queryParam(String key, String value);

    void dispatchEvent(LayerEvent event);

    void updateViewport(Viewport viewport);

    void notifyRemoved();

    int getInstanceKey();
}
