/*
 * Lets the user zoom the image between 1x and MAX_SCALE with a pinch and pan it with one finger
 * while zoomed. The scale detector updates scale and the shared matrix. apply() switches the view
 * between FIT_CENTER at 1x and MATRIX above it. On the switch to MATRIX the fitted image matrix is
 * folded in first, so zooming starts from what was on screen. onTouchEvent feeds every event to
 * the detector, pans with the same matrix, and at 1x turns a finger lift into a click.
 */
package com.dorvania.yicamera.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image that can be zoomed with two fingers (up to 4 times) and, once zoomed, moved with one.
 * The zoom listener is told each time the user zooms.
 */
public class TouchImageView extends AppCompatImageView {

    /** Told when the user zooms the image. */
    public interface OnZoomListener {
        void onZoom();
    }

    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    private final PointF last = new PointF();
    private final ScaleGestureDetector scaleDetector;
    /**
     * Total zoom relative to the fitted image, kept between 1 and MAX_SCALE by onScale.
     */
    private float scale = 1f;
    private OnZoomListener onZoomListener;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
                // The factor is recomputed from the clamped scale so the matrix never passes the
                // limits: at scale 3.5 a pinch factor of 2 gives newScale 4 and an applied factor
                // of about 1.14.
                factor = newScale / scale;
                scale = newScale;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                if (onZoomListener != null) {
                    onZoomListener.onZoom();
                }
                return true;
            }
        });
    }

    public void setOnZoomListener(OnZoomListener onZoomListener) {
        this.onZoomListener = onZoomListener;
    }

    private void apply() {
        // Back at 1x the pan and zoom are dropped and the image is fitted again.
        if (scale <= 1f) {
            matrix.reset();
            setScaleType(ScaleType.FIT_CENTER);
            return;
        }
        if (getScaleType() != ScaleType.MATRIX) {
            // The fitted image is where zooming starts from.
            Matrix fitted = new Matrix(getImageMatrix());
            fitted.postConcat(matrix);
            matrix.set(fitted);
            setScaleType(ScaleType.MATRIX);
        }
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning waits until a pinch is over and only one finger is down, so a pinch
                // doesn't also drag the image.
                if (scale > 1f && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    setImageMatrix(matrix);
                }
                // Updated on every move, panned or not, so the next move's delta starts from here.
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // After a finger lifts, panning continues from the other finger: index 1 if the
                // lifted one was index 0, else index 0, so the image doesn't jump.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(remaining), event.getY(remaining));
                break;
            case MotionEvent.ACTION_UP:
                // Only an unzoomed image treats a lift as a click, so ending a pan doesn't click.
                if (scale <= 1f) {
                    performClick();
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
