/*
 * Layer whose drawing is driven by a FrameScheduler created per instance: each onFrame callback
 * runs the subclass's doDraw and then signals the listener that the layer is ready.
 */
package com.aliyun.svideosdk.multirecorder.impl.layer;

public abstract class ManagedLayer extends AbstractLayer implements FrameScheduler.FrameCallback {

    private FrameScheduler scheduler;

    protected ManagedLayer() {
        scheduler = new FrameScheduler(getInstanceId(), this);
    }

    @Override
    public final void onFrame() {
        doDraw();
        notifyUpdate();
    }

    /**
     * Frame-rate changes reach the scheduler only when this runs.
     */
    protected final void configureScheduler(boolean visible) {
        scheduler.setFrameRate(getFrameRate());
        scheduler.setEnabled(visible);
    }

    protected final void startScheduler() {
        scheduler.start();
    }

    protected abstract void doDraw();

    @Override
    public void stop() {
        scheduler.stop();
    }
}
