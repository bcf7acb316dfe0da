/*
 * Every position on the bar comes from one mapping: msPerPixel divides the current level's span by
 * the view width, and timeToX places times around the centre pointer at progress. onDraw,
 * getTimeAtPosition and getLengthOfDuration all share that mapping, so a change to scaleLevel or
 * progress moves them together. Each touch goes to the scale detector first. A one-finger move of
 * more than 2 px starts a drag that shifts progress against the finger. While the drag lasts,
 * setProgress is ignored so that outside updates don't fight the finger, and up or cancel ends the
 * drag and reports the final time.
 */
package com.syvolin.yiplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.syvolin.base.bean.SeekBarEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The cloud video screen's time bar: a scale of the day around the pointer (in the middle), the
 * recorded stretches (events, in ms) and the pointer's time. Dragging sideways moves the time
 * (reported while dragging and once at the end); pinching changes the scale level, which is
 * reported to the scale listener. A disabled bar ignores touches.
 */
public class CameraHistorySeekBar2 extends View {
    /** Visible span of the bar at each scale level, in ms: 6 h, 2 h, 1 h, 30 min, 10 min. */
    private static final long[] SPANS = {6 * 3600_000L, 2 * 3600_000L, 3600_000L, 1800_000L, 600_000L};
    /** Tick step at each scale level, in ms. */
    private static final long[] TICKS = {3600_000L, 1800_000L, 600_000L, 300_000L, 60_000L};

    /**
     * Call order: onScrollStart on every down. Once a move passes 2 px, onDraggingChanged(true) is
     * called once. After that, each move calls onProgressChanging, and progressChange is always
     * true. On up or cancel, onDraggingChanged(false) and then onProgressChanged are called, but
     * only if a drag happened. A tap that never moves gets only onScrollStart.
     */
    public interface OnProgressChangeListener {
        void onScrollStart();

        void onProgressChanged(long progress);

        void onDraggingChanged(boolean dragging);

        void onProgressChanging(long time, boolean progressChange);
    }

    /**
     * Receives the new level index, 0 to 4, each time a pinch changes it.
     */
    public interface OnScaleStatsListener {
        void onScaleStatsChanged(int scale);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<SeekBarEvent> events = new ArrayList<>();
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    private final ScaleGestureDetector scaleDetector;
    private OnProgressChangeListener progressListener;
    private OnScaleStatsListener scaleStatsListener;
    private long progress;
    /**
     * Index into SPANS and TICKS, starting at 1 (2 h visible). onScale's bounds checks keep it
     * within 0..SPANS.length-1.
     */
    private int scaleLevel = 1;
    /**
     * Only the value 1 changes drawing: the scale strip becomes a third of the height instead of a
     * quarter.
     */
    private int mode;
    private boolean eventScaleBottomIndentation;
    private int pointerWidth = 2;
    private int pointerColor = Color.WHITE;
    private int longScaleColor = Color.GRAY;
    private int shortScaleColor = Color.LTGRAY;
    private int timeFontColor = Color.WHITE;
    private int eventColor = Color.parseColor("#4D7CFE");
    /**
     * Updated only while dragging, so before the drag starts dx is measured from the down point
     * and slow moves still add up past the 2 px threshold.
     */
    private float lastTouchX;
    /**
     * True from drag start until up or cancel; while it is set, setProgress does nothing.
     */
    private boolean dragging;

    public CameraHistorySeekBar2(Context context) {
        this(context, null);
    }

    public CameraHistorySeekBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 10 sp converted to pixels with the display's scaledDensity.
        paint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Above 1.2 the bar zooms in one level (shorter span); below 0.8 it zooms out.
                // Returning false leaves the detector accumulating the gesture, so a slow pinch
                // still reaches a threshold; returning true resets its baseline, so one pinch step
                // changes at most one level per handled event.
                float factor = detector.getScaleFactor();
                if (factor > 1.2f && scaleLevel < SPANS.length - 1) {
                    setScaleLevel(scaleLevel + 1);
                    return true;
                } else if (factor < 0.8f && scaleLevel > 0) {
                    setScaleLevel(scaleLevel - 1);
                    return true;
                }
                return false;
            }
        });
    }

    private void setScaleLevel(int level) {
        scaleLevel = level;
        if (scaleStatsListener != null) {
            scaleStatsListener.onScaleStatsChanged(level);
        }
        invalidate();
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        progressListener = listener;
    }

    public void setScaleStatsListener(OnScaleStatsListener listener) {
        scaleStatsListener = listener;
    }

    /**
     * The entries are copied into this view's own list, so later changes to the caller's list
     * don't show; null just clears the bar.
     */
    public void setEvents(List<SeekBarEvent> events) {
        this.events.clear();
        if (events != null) {
            this.events.addAll(events);
        }
        invalidate();
    }

    /** Moves the pointer to the time (ms) unless the user is dragging the bar. */
    public void setProgress(long progress) {
        if (dragging) {
            return;
        }
        this.progress = progress;
        invalidate();
    }

    public long getProgress() {
        return progress;
    }

    /** 0: the bar under a small player; 1: the full-screen bar (the scale is drawn taller). */
    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    /** Whether the recorded stretches leave the scale's strip at the bottom free. */
    public void setEventScaleBottomIndentation(boolean indentation) {
        eventScaleBottomIndentation = indentation;
        invalidate();
    }

    public void setPointerWidth(int width) {
        pointerWidth = width;
        invalidate();
    }

    public void setPointerColor(int color) {
        pointerColor = color;
        invalidate();
    }

    public void setLongScaleColor(int color) {
        longScaleColor = color;
        invalidate();
    }

    public void setShortScaleColor(int color) {
        shortScaleColor = color;
        invalidate();
    }

    public void setTimeFontColor(int color) {
        timeFontColor = color;
        invalidate();
    }

    /** The bar follows the drag-selection area, which is moved up or down by y pixels. */
    public void setDragOffset(float y) {
        setTranslationY(y);
    }

    /** The time (ms) the bar shows at x. */
    public long getTimeAtPosition(float x) {
        // Example: width 1000 at level 1 gives 7,200,000 / 1000 = 7200 ms per px, so x = 600 maps
        // to progress + 100 × 7200 = progress + 720,000 ms (12 min).
        return progress + (long) ((x - getWidth() / 2f) * msPerPixel());
    }

    /** How many pixels of the bar a stretch of that many seconds takes at the present scale. */
    public int getLengthOfDuration(int seconds) {
        // Example at level 1, width 1000: 60 s gives 60000 / 7200 = 8.33, truncated to 8 px.
        return (int) (seconds * 1000L / msPerPixel());
    }

    private float msPerPixel() {
        // Before layout the width is 0; returning 1 avoids a division by zero.
        return getWidth() == 0 ? 1 : (float) SPANS[scaleLevel] / getWidth();
    }

    private float timeToX(long time) {
        // Inverse of getTimeAtPosition: progress lands exactly at the centre.
        return getWidth() / 2f + (time - progress) / msPerPixel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Height of the tick strip at the bottom of the view.
        float scaleHeight = height / (mode == 1 ? 3f : 4f);
        float eventBottom = eventScaleBottomIndentation ? height - scaleHeight : height;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(eventColor);
        for (SeekBarEvent event : events) {
            // Each stretch is clamped to the view's edges; a stretch wholly off screen ends with
            // right <= left and is skipped.
            float left = Math.max(0, timeToX(event.getStartTime()));
            float right = Math.min(width, timeToX(event.getEndTime()));
            if (right > left) {
                canvas.drawRect(left, 0, right, eventBottom, paint);
            }
        }

        long tick = TICKS[scaleLevel];
        // Time at the left edge, rounded down to a multiple of tick so long marks fall on whole
        // steps (e.g. level 1, left edge at 10:47 gives 10:30).
        long first = (long) (progress - width / 2f * msPerPixel());
        first -= first % tick;
        long last = (long) (progress + width / 2f * msPerPixel());
        // Steps by half a tick: multiples of tick draw full-height long marks, and the midpoints
        // draw half-height short ones (at level 1, long every 30 min and short at the quarter
        // hours).
        for (long t = first; t <= last; t += tick / 2) {
            boolean isLong = t % tick == 0;
            paint.setColor(isLong ? longScaleColor : shortScaleColor);
            float x = timeToX(t);
            canvas.drawRect(x, height - (isLong ? scaleHeight : scaleHeight / 2), x + 1, height, paint);
        }

        paint.setColor(pointerColor);
        // The pointer is centred, matching timeToX(progress).
        canvas.drawRect(width / 2f - pointerWidth / 2f, 0, width / 2f + pointerWidth / 2f, height, paint);

        paint.setColor(timeFontColor);
        String text = timeFormat.format(new Date(progress));
        // drawText takes the baseline as y; using -ascent puts the top of the text at the view's
        // top.
        canvas.drawText(text, width / 2f + pointerWidth + 4, -paint.ascent(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves a disabled bar's touches unconsumed.
        if (!isEnabled()) {
            return false;
        }
        // The detector needs every event, the down included, to follow a pinch.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                if (progressListener != null) {
                    progressListener.onScrollStart();
                }
                // Consuming the down is what makes later moves arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Multi-finger moves are left to the pinch, so progress doesn't jump.
                if (event.getPointerCount() > 1 || scaleDetector.isInProgress()) {
                    return true;
                }
                float dx = event.getX() - lastTouchX;
                if (!dragging && Math.abs(dx) > 2) {
                    dragging = true;
                    if (progressListener != null) {
                        progressListener.onDraggingChanged(true);
                    }
                }
                if (dragging) {
                    lastTouchX = event.getX();
                    // A finger moving right moves to earlier times, as if dragging the scale under
                    // the fixed pointer; e.g. dx = 10 at 7200 ms/px subtracts 72,000 ms.
                    progress -= (long) (dx * msPerPixel());
                    if (progressListener != null) {
                        progressListener.onProgressChanging(progress, true);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel is treated like up, so the last dragged time is still reported.
                if (dragging) {
                    dragging = false;
                    if (progressListener != null) {
                        progressListener.onDraggingChanged(false);
                        progressListener.onProgressChanged(progress);
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
