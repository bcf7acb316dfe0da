/*
 * Base layer that stores a layer's track binding, viewport, position and frame rate, and forwards
 * its state changes to one optional Listener. A host calls bind to attach the layer to a track,
 * viewport, start timestamp and owner. Subclasses then call the protected notify and markRendered
 * helpers, each of which passes the layer itself to the listener. Every notification is silently
 * dropped while no listener is set. Each instance also takes a numeric id at construction, which
 * getInstanceKey exposes.
 */
package com.aliyun.svideosdk.multirecorder.impl.layer;

import com.aliyun.svideosdk.common.struct.common.LayerEvent;
import com.aliyun.svideosdk.common.struct.common.Viewport;
import com.aliyun.svideosdk.multirecorder.RecorderLayer;
import com.aliyun.svideosdk.multirecorder.impl.LayerOwner;

public abstract class AbstractLayer implements RecorderLayer, Layer {

    private Listener listener;
    private int posX;
    private int posY;
    private Viewport viewport;
    protected LayerOwner owner;
    private int trackIndex;

    private Integer frameRate = 30;

    protected long timestamp;

    private int instanceId;
    /**
     * Shared by every subclass instance; the pre-increment in allocateInstanceId makes the first
     * id 1, the second 2, and so on.
     */
    private static int nextInstanceId = 0;
    private boolean rendered = false;

    protected AbstractLayer() {
        instanceId = allocateInstanceId();
    }

    // Each layer instance gets its own increasing id.
    private int allocateInstanceId() {
        return ++nextInstanceId;
    }

    @Override
    public int queryParam(String key, String value) {
        return 0;
    }

    @Override
    public void bind(int trackIndex, Viewport viewport, long timestamp, LayerOwner owner) {
        this.trackIndex = trackIndex;
        this.viewport = viewport;
        this.timestamp = timestamp;
        this.owner = owner;
    }

    @Override
    public void dispatchEvent(LayerEvent event) {
        if (event == null) {
            return;
        }
        // Reading the field once keeps the null check and the call on the same listener even if
        // setListener swaps it in between.
        Listener listener = this.listener;
        if (listener != null) {
            listener.onLayerEvent(this, event);
        }
    }

    @Override
    public void updateViewport(Viewport viewport) {
        Listener listener = this.listener;
        if (listener != null) {
            listener.onLayerViewportChanged(this, viewport);
            this.viewport = viewport;
        }
    }

    @Override
    public final void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyRemoved() {
        Listener listener = this.listener;
        if (listener != null) {
            listener.onLayerRemoved(this);
        }
    }

    @Override
    public void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    protected final void notifyVisibility(boolean visible) {
        Listener listener = this.listener;
        if (listener != null) {
            listener.onLayerVisibilityChanged(this, visible);
        }
    }

    @Override
    public void setFlipped(boolean flipped) {
    }

    @Override
    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    protected final void notifyUpdate() {
        Listener listener = this.listener;
        if (listener != null) {
            listener.onLayerReady(this);
        }
    }

    // Notifies the listener only the first time the layer is rendered.
    protected final void markRendered() {
        // The flag is set even when no listener is present, so a listener attached later never
        // receives onLayerRendered for this layer, and reset does not clear it.
        if (!rendered) {
            rendered = true;
            Listener listener = this.listener;
            if (listener != null) {
                listener.onLayerRendered(this);
            }
        }
    }

    // Position multiplied by the viewport's scale factors.
    protected final int[] getScaledPosition() {
        // Needs a viewport from bind or updateViewport first. The cast truncates: posX 3 with
        // scaleX 0.5 gives 1.5, stored as 1; posX 100 with scaleX 1.5 gives 150.
        return new int[]{
                (int) (posX * viewport.getScaleX()),
                (int) (posY * viewport.getScaleY())
        };
    }

    public final int getInstanceId() {
        return instanceId;
    }

    @Override
    public final int getTrackIndex() {
        return trackIndex;
    }

    /**
     * The base answers false; a subclass that can become ready has to override this.
     */
    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void reset() {

    }

    @Override
    public int getInstanceKey() {
        return getInstanceId();
    }

    @Override
    public int getRotation() {
        return 0;
    }

    @Override
    public void start() {

    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean isRendered() {
        return rendered;
    }

    public int getFrameRate() {
        return frameRate;
    }
}
