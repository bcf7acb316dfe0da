/*
 * Base class for the overlay of a video player. The player is attached with setNiceVideoPlayer,
 * and subclasses draw the title, cover, length and the position, volume and brightness feedback. A
 * main-thread handler reposts progressTick, so updateProgress keeps running until the timer is
 * cancelled.
 */
package com.dranero.reward.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The controls laid over an EmarVideoPlayer. The player reports its state changes here (see the
 * EmarVideoPlayer.STATE_ values); while it plays, updateProgress runs every second.
 */
public abstract class EmarVideoPlayerController extends FrameLayout {
    /**
     * Delay in ms between two progress ticks.
     */
    private static final long PROGRESS_INTERVAL = 1000;

    /**
     * Null until setNiceVideoPlayer is called, so subclasses must not rely on it earlier.
     */
    protected EmarVideoPlayer mNiceVideoPlayer;

    /**
     * Bound to the main looper, so updateProgress runs on the UI thread whichever thread starts
     * the timer.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // The tick reposts itself to keep the loop going; only removeCallbacks in
            // cancelUpdateProgressTimer ends it.
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public EmarVideoPlayerController(Context context) {
        super(context);
    }

    public void setNiceVideoPlayer(EmarVideoPlayer player) {
        mNiceVideoPlayer = player;
    }

    public abstract ImageView imageView();

    public abstract void setImage(int resId);

    public abstract void setTitle(String title);

    public abstract void setLenght(long length);

    protected abstract void onPlayStateChanged(int playState);

    protected abstract void onPlayModeChanged(int playMode);

    protected abstract void reset();

    protected abstract void showChangePosition(long duration, int newPositionProgress);

    protected abstract void showChangeVolume(int newVolumeProgress);

    protected abstract void showChangeBrightness(int newBrightnessProgress);

    protected abstract void hideChangePosition();

    protected abstract void hideChangeVolume();

    protected abstract void hideChangeBrightness();

    protected abstract void updateProgress();

    protected void startUpdateProgressTimer() {
        // Cancelling first means a second start does not leave two tick chains queued, which would
        // update twice per interval.
        cancelUpdateProgressTimer();
        // This is post rather than postDelayed, so the first update runs at once instead of one
        // interval later.
        handler.post(progressTick);
    }

    protected void cancelUpdateProgressTimer() {
        handler.removeCallbacks(progressTick);
    }
}
