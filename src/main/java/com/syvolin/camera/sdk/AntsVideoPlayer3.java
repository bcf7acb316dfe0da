/*
 * Adds gestures on top of AntsVideoPlayer4: each touch goes to a pinch detector and a fling
 * detector before the base view's own tap handling. A pinch multiplies the current scaleFactor and
 * passes through doScale. doScale clamps the zoom between minScale and 4, requests it, and tells
 * both the scale listener and the base class's motion listener. A fling becomes one of four
 * PanDirection codes, chosen by its stronger velocity axis. minScale starts at 1 and changes only
 * through resetNotFullMinScale.
 */
package com.syvolin.camera.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;

import com.xiaomi.fastvideo.DecodeOneVideoFrameCallback;
import com.xiaomi.fastvideo.HardDecodeExceptionCallback;

/**
 * The earlier live-view picture: AntsVideoPlayer4 with pinch zoom between a minimum and 4x, the
 * zoom reported to an OnScaleChangeListener, and a fling reported as a pan direction
 * (PanDirection codes).
 */
public class AntsVideoPlayer3 extends AntsVideoPlayer4 {
    private static final float MAX_SCALE = 4f;

    public interface OnScaleChangeListener {
        void onScaleChanged(float curScaleFactor);
    }

    public interface OnFlingListener {
        void onFingDirection(int directionCode);
    }

    private OnScaleChangeListener onScaleChangeListener;
    private OnFlingListener onFlingListener;
    /**
     * The lower zoom bound that doScale applies; resetNotFullMinScale sets it without checking it
     * against the 4x maximum.
     */
    private float minScale = 1f;
    /** The picture is never moved by the phone's motion sensor here. */
    private boolean hasSensorScrolled;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector flingDetector;

    public AntsVideoPlayer3(Context context) {
        this(context, null);
    }

    public AntsVideoPlayer3(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Multiplies the current zoom by this step's change, so at 2x a step of 1.1 asks
                // for 2.2; doScale then clamps the result.
                doScale(scaleFactor * detector.getScaleFactor(), true);
                return true;
            }
        });
        flingDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                AntsVideoPlayer3.this.onFling(velocityX, velocityY);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event and their results are ignored; the value returned comes
        // only from AntsVideoPlayer4's handling.
        scaleDetector.onTouchEvent(event);
        flingDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    public void init(Context context, boolean hardDecode, String model, HardDecodeExceptionCallback hardDecodeExceptionCallback,
                     DecodeOneVideoFrameCallback decodeOneVideoFrameCallback) {
        // isTx is always false through this overload.
        init(context, hardDecode, model, hardDecodeExceptionCallback, decodeOneVideoFrameCallback, false);
    }

    public void setOnScaleChangeListener(OnScaleChangeListener listener) {
        this.onScaleChangeListener = listener;
    }

    public void setOnFliginListener(OnFlingListener listener) {
        this.onFlingListener = listener;
    }

    /** Reports a fling over the picture to the listener as a pan direction. */
    private void onFling(float velocityX, float velocityY) {
        if (onFlingListener == null) {
            return;
        }
        PanDirection direction;
        // The axis with the larger speed wins and a tie goes vertical, so vx -1200 and vy 300 give
        // LEFT. Screen y grows downward, so a positive vy means DOWN.
        if (Math.abs(velocityX) > Math.abs(velocityY)) {
            direction = velocityX > 0 ? PanDirection.PTZ_DIRECTION_RIGHT : PanDirection.PTZ_DIRECTION_LEFT;
        } else {
            direction = velocityY > 0 ? PanDirection.PTZ_DIRECTION_DOWN : PanDirection.PTZ_DIRECTION_UP;
        }
        onFlingListener.onFingDirection(direction.getDirectionCode());
    }

    /** The smallest zoom allowed while not in full screen. */
    public void resetNotFullMinScale(float scale) {
        minScale = scale;
    }

    /** Zooms within [minimum, 4]; notify tells the scale listener. */
    public void doScale(float scale, boolean notify) {
        // The minimum is applied last, so it wins even if it exceeds 4. With minScale 1, a scale
        // of 6 gives 4 and 0.5 gives 1.
        float clamped = Math.max(minScale, Math.min(MAX_SCALE, scale));
        requestZoom(clamped);
        if (notify && onScaleChangeListener != null) {
            onScaleChangeListener.onScaleChanged(clamped);
        }
        // With notify false neither the scale listener nor the motion listener hears of the zoom.
        if (notify) {
            notifyScaleChanged(clamped);
        }
    }

    public void setSurfaceScale(float scale) {
        // Unlike doScale, the zoom is neither clamped nor reported to any listener.
        requestZoom(scale);
    }

    public float getmScaleFactor() {
        return scaleFactor;
    }

    public boolean getHasSensorScrolled() {
        return hasSensorScrolled;
    }

    public boolean isHardDecodPlaying() {
        // paused belongs to AntsVideoPlayer4: pause and release set it, init and resume clear it.
        return hardDecode && !paused;
    }

    /** Portrait: full width, 16:9 high. */
    public void layOutPortrait() {
        int width = getResources().getDisplayMetrics().widthPixels;
        // Integer division gives the height, so a 1080-pixel-wide screen gets 607. setSize changes
        // nothing while the view has no layout parameters.
        setSize(ViewGroup.LayoutParams.MATCH_PARENT, width * 9 / 16);
    }
}
