/*
 * A FrameLayout that tracks whether it is attached to a window and forwards attach, detach and
 * host-activity destruction to an optional ViewStatusListener. On attach it registers itself with
 * an ADTrackerManager, and on detach it unregisters. attachState keeps the latest state, so a
 * listener set later is told the current state at once. Touch events go to an optional
 * ViewDispatchTouchListener before normal dispatch, without changing the dispatch result. Of the
 * activity lifecycle callbacks, only onDestroyed acts.
 */
package com.mob.adsdk.msad.nativ;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.mob.adsdk.bridge.ADTracker;
import com.mob.adsdk.bridge.ADTrackerManager;
import com.mob.adsdk.utils.MobAdLogger;
import com.mob.adsdk.widget.ViewDispatchTouchListener;

public class NADContainer extends FrameLayout implements ADTracker {
    private ADTrackerManager windowTracker = new ADTrackerManager();
    private ViewStatusListener listener;
    private ViewDispatchTouchListener touchListener;
    /**
     * Starts at STATE_INIT, so a listener set before the first attach gets no replayed callback.
     */
    private int attachState = AttachState.STATE_INIT;

    /**
     * view与窗口的附着状态
     */
    static final class AttachState {
        public static final int STATE_INIT = 1;
        public static final int STATE_ATTACHED = 2;
        public static final int STATE_DETACHED = 3;

        private static final int[] STATES = {
                STATE_INIT,
                STATE_ATTACHED,
                STATE_DETACHED
        };

        protected AttachState() {
        }
    }

    public interface ViewStatusListener {
        public void onAttachToWindow();

        public void onDetachFromWindow();

        public void onDestroyedFromWindow();
    }

    /**
     * Replays the current state to the new listener: attached gives onAttachToWindow, detached
     * gives onDetachFromWindow, and STATE_INIT gives nothing, so an event that happened before
     * registration is not missed. Passing null just clears the listener.
     */
    public final void setViewStatusListener(ViewStatusListener l) {
        this.listener = l;

        if (this.listener != null) {
            switch (attachState) {
                case AttachState.STATE_ATTACHED:
                    listener.onAttachToWindow();
                    break;
                case AttachState.STATE_DETACHED:
                    listener.onDetachFromWindow();
                    break;
            }

        }
    }

    public final void setTouchListener(ViewDispatchTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The listener only observes the event; whether it is consumed is still decided by
        // super.dispatchTouchEvent.
        if (touchListener != null) {
            touchListener.onDispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public NADContainer(Context context) {
        super(context);
    }

    public NADContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NADContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MobAdLogger.d("NADContainer onAttachedToWindow");
        // Registration happens on every attach and is undone in onDetachedFromWindow, so repeated
        // attach/detach cycles stay paired.
        windowTracker.register(getContext(), this);
        attachState = AttachState.STATE_ATTACHED;
        if (listener != null) {
            listener.onAttachToWindow();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MobAdLogger.d("NADContainer onDetachedFromWindow");
        windowTracker.unregister(this);
        attachState = AttachState.STATE_DETACHED;
        if (listener != null) {
            listener.onDetachFromWindow();
        }
    }

    @Override
    public void onCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onStarted(Activity activity) {

    }

    @Override
    public void onStopped(Activity activity) {

    }

    @Override
    public void onPaused(Activity activity) {

    }

    @Override
    public void onResumed(Activity activity) {

    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onDestroyed(Activity activity) {
        // Reference comparison, so the callback fires only when the destroyed activity is exactly
        // this view's context; a view built with a wrapped context never reports destruction.
        if (activity == getContext()) {
            if (listener != null) {
                listener.onDestroyedFromWindow();
            }
        }
    }
}
