/*
 * Contract a host uses to bind a layer to a track, hand it a consumer and listen to its lifecycle,
 * on top of the LayerControl operations.
 */
package com.aliyun.svideosdk.multirecorder.impl.layer;

import com.aliyun.svideosdk.common.struct.common.LayerEvent;
import com.aliyun.svideosdk.common.struct.common.Viewport;
import com.aliyun.svideosdk.multirecorder.impl.LayerOwner;

public interface Layer extends LayerControl {

    void bind(int trackIndex, Viewport viewport, long timestamp, LayerOwner owner);

    void setConsumer(Consumer consumer);

    void setListener(Listener listener);

    int getTrackIndex();

    boolean isReady();

    boolean isEnabled();

    boolean isRendered();

    ContentType getContentType();

    enum ContentType {
        BITMAP,
        TEXTURE_OES_ID
    }

    interface Consumer<T> {
        void accept(T t);
    }

    /**
     * AbstractLayer fires onLayerReady from notifyUpdate and onLayerRendered at most once per
     * instance, always passing itself as the layer.
     */
    interface Listener {
        void onLayerReady(Layer layer);

        void onLayerEvent(Layer layer, LayerEvent event);

        void onLayerVisibilityChanged(Layer layer, boolean visible);

        void onLayerViewportChanged(Layer layer, Viewport viewport);

        void onLayerRemoved(Layer layer);

        void onLayerRendered(Layer layer);
    }

}
