/*
 * Copies another `AnimationDrawable`'s frames and per-frame durations, and sums the durations into
 * the length of one loop. `start` records the start time. For one-shot runs it also posts a
 * completion callback on the main looper for when the loop ends. `stop` stops at once when the
 * elapsed time is an exact multiple of the loop length. Otherwise it waits for the current loop to
 * end, and for looping runs it then notifies the listener.
 */
package com.dorvania.yicamera.view;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;

public class TimedAnimationDrawable extends AnimationDrawable {
    private int totalDuration;
    private long startTime;
    private AnimationEndListener completionListener;
    private Handler handler;

    public TimedAnimationDrawable(AnimationDrawable drawable) {
        this(drawable, drawable.isOneShot());
    }

    public TimedAnimationDrawable(AnimationDrawable drawable, boolean oneShot) {
        // For example, three 100 ms frames give a `totalDuration` of 300. With no frames it stays
        // 0, and the modulo in `stop` would then throw `ArithmeticException`.
        for (int i = 0; i < drawable.getNumberOfFrames(); i++) {
            addFrame(drawable.getFrame(i), drawable.getDuration(i));
            totalDuration += drawable.getDuration(i);
        }
        setOneShot(oneShot);
    }

    private void notifyComplete() {
        if (completionListener != null) {
            completionListener.onComplete();
        }
    }

    public void setOnCompleteListener(AnimationEndListener listener) {
        this.completionListener = listener;
    }

    @Override
    public void start() {
        super.start();
        startTime = System.currentTimeMillis();
        if (handler != null) {
            // Clears any completion or deferred stop still pending from an earlier start before
            // the new handler takes its place.
            handler.removeCallbacksAndMessages(null);
        }
        handler = new Handler(Looper.getMainLooper());
        if (isOneShot()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyComplete();
                }
            }, totalDuration);
        }
    }

    @Override
    public void stop() {
        // a one-shot run's completion is reported from start, so stopping it does not report again
        final boolean report = !isOneShot();
        long now = System.currentTimeMillis();
        long runningTime = (now - startTime);
        // For a 300 ms loop stopped at 750 ms: 750 % 300 = 150, which is not 0, so the stop is
        // delayed by 300*(1+2) - 750 = 150 ms and happens at 900 ms, the end of the third loop.
        if (runningTime % totalDuration == 0) {
            super.stop();
            if (report) notifyComplete();
        } else {
            // stop at the end of the current loop
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TimedAnimationDrawable.super.stop();
                        if (report) notifyComplete();
                    }
                }, totalDuration * (1 + runningTime / totalDuration) - runningTime);
            }
        }
    }

    public interface AnimationEndListener {
        void onComplete();
    }
}
