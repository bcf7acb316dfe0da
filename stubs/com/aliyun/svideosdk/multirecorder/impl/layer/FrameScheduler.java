/*
 * Stand-in for the Aliyun short-video SDK (not served): what the tree's recorder layers
 * (multirecorder/impl/layer) use.
 */
package com.aliyun.svideosdk.multirecorder.impl.layer;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** Calls a layer's onFrame at its frame rate while started and enabled. */
public class FrameScheduler {
    public interface FrameCallback {
        void onFrame();
    }

    private final int id;
    private final FrameCallback callback;
    private int frameRate = 30;
    private volatile boolean enabled = true;
    private ScheduledExecutorService executor;
    private ScheduledFuture<?> task;

    public FrameScheduler(int id, FrameCallback callback) {
        this.id = id;
        this.callback = callback;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public synchronized void start() {
        if (task != null) {
            return;
        }
        executor = Executors.newSingleThreadScheduledExecutor(r -> new Thread(r, "layer-" + id));
        task = executor.scheduleAtFixedRate(() -> {
            if (enabled) {
                callback.onFrame();
            }
        }, 0, 1000L / Math.max(1, frameRate), TimeUnit.MILLISECONDS);
    }

    public synchronized void stop() {
        if (task != null) {
            task.cancel(false);
            executor.shutdown();
            task = null;
        }
    }
}
