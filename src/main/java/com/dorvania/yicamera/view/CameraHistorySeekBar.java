/*
 * Draws a horizontal recording timeline with event bars, tick marks and hour:minute labels that
 * scroll under a fixed centre pointer standing for progressTime. seekTo anchors the scale to the
 * start of the hour (baseTime) and derives scrollOffset, the x of baseTime. Every draw method
 * places a time at scrollOffset plus its seconds from baseTime times pixelsPerSecond. onTouchEvent
 * shows horizontal drags as live offsets with listener previews, commits them into progressTime on
 * release, and never lets progress pass the moment the touch began. Pinches and a still hold
 * during a drag step between three zoom intervals; animRunnable animates each step over 25 frames
 * before setMode rebuilds the scale.
 */
package com.dorvania.yicamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.util.AppDateUtil;
import com.syvolin.log.AntsLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class CameraHistorySeekBar extends View {
    private static final String TAG = "CameraHistorySeekBar";
    public static final int MODE_COMPACT = 0;
    public static final int MODE_WIDE = 1;
    public static final int MAX_ROWS = 8;
    public static final int MAX_SCALE_LEVEL = 6;
    private static final int MIN_SCALE_LEVEL = 6;
    private static final long ONE_HOUR_MS = 3600000;
    private static final int COLOR_SHADOW = 0x7f000000;
    private static final int COLOR_GRID = 0x19ffffff;
    private static final int COLOR_DARK_GREY = 0xff1f1f1f;
    private static final int COLOR_LABEL_ALT = 0xffeb2d0e;
    public static final int COLOR_GREEN = 0x0000ff00;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Grid ticks per labelled interval; drawGrid skips every fifth tick because drawTimeLabels
     * draws a line there.
     */
    private int tickSubdivisions = 5;
    private int style;
    private HistorySeekBarListener progressListener;
    private HistorySeekBarCallback scaleStatsListener;
    private static int sCounter;
    /**
     * init picks the blue drawables when the style attribute equals this value.
     */
    private static int sBlueStyle = 1;
    /**
     * X that the current drag delta is measured from; set on touch down and reset whenever a
     * pointer changes or a hold-zoom commits the drag.
     */
    private float lastTouchX;
    /**
     * Time under the centre pointer in epoch milliseconds; only seekTo and scrollBy change it,
     * never a live drag move.
     */
    private long progressTime;
    /**
     * Wall-clock time of the last ACTION_DOWN; a drag may not move progress later than this.
     */
    private long downTime;
    private boolean isDragging;
    private boolean hasEvents;
    private ScaleGestureDetector scaleDetector;
    /**
     * scrollOffset at the start of the current drag delta; during a move the shown offset is this
     * plus the finger's travel.
     */
    private float lastScrollOffset;
    private double scaleFactor;
    private int mode;
    /**
     * Start of the local hour containing the last seeked time; labels and bars are positioned
     * relative to it.
     */
    private long baseTime;
    /**
     * Milliseconds per pixel at the current scale, e.g. 30-minute intervals times 4 spans over
     * 1080 px gives about 6667.
     */
    private double msPerPixel;
    /**
     * Time previewed by the latest accepted drag move, or the last seek; pixelToTime measures from
     * it.
     */
    private long dragBaseTime;
    private List<Event> events;
    /**
     * Screen x spans of the bars drawn in the last non-animated frame.
     */
    private List<Pair<Integer, Integer>> eventRanges = new ArrayList<Pair<Integer, Integer>>();
    private int tickStep;
    /**
     * Width the scale is computed for, taken from the display's short side in compact mode and
     * long side in wide mode rather than from the view's own width.
     */
    private int viewWidth;
    /**
     * Time between two labels; starts at the middle zoom level and changes only when a zoom
     * animation finishes.
     */
    private long intervalMs = 1800000;
    /**
     * Number of labelled intervals across viewWidth: 4 in compact mode, 7 in wide.
     */
    private int visibleSpan = 4;
    /**
     * True while a zoom animation runs; blocks further zoom steps, drag moves and setProgress, and
     * hides grid and labels.
     */
    private boolean isAnimating = false;
    private int activePointerId;
    private Drawable pointerDrawable;
    private int pointerWidth;
    private Drawable backgroundDrawable;
    private Drawable eventDrawable;
    private int tickWidth;
    private int labelColor;
    private int highlightColor;
    private int touchSlop;

    /**
     * Set once a hold-zoom fires during the drag, so ACTION_UP still commits the drag even when
     * zooming is set.
     */
    private boolean isMoving = false;
    /**
     * Set in onScaleBegin and cleared at onScaleEnd or ACTION_UP; touch down and move are ignored
     * meanwhile.
     */
    public boolean zooming = false;
    /**
     * Label intervals per zoom level: 5 minutes, 30 minutes and 4 hours; a lower index shows less
     * time, so moving down zooms in.
     */
    private int[] zoomIntervals = {5 * 60 * 1000, 30 * 60 * 1000, 4 * 60 * 60 * 1000};
    /**
     * The animation interpolates from the interval at prevZoomIndex to the one at zoomIndex.
     */
    private int zoomIndex = 1, prevZoomIndex = 1;
    private int gridTopMargin;
    private int labelMargin;
    /**
     * Pixels per second at the current scale; for 30-minute labels, 4 spans and 1080 px it is 1080
     * / 7200 = 0.15.
     */
    private float pixelsPerSecond;
    private double pivotRatio = 0.5;
    /**
     * Posts animation frames to the looper of the thread that constructed the view.
     */
    private Handler handler = new Handler();
    private static final long ZOOM_DELAY = 800;
    private static final int STEPS = 25;
    private static final int SECONDS_PER_MINUTE = 60;
    private float zoomAnchor = 0;
    private double msPerViewWidth;
    /**
     * Cumulative interval change for each animation frame, built by computeAnimSteps.
     */
    private long[] animSteps = null;
    private static final int TICK_LIMIT = 50;
    /**
     * Runs one zoom frame about every 20 ms; its first run repeats frame 0, which startAnimation
     * already drew, and then advances, so 25 runs end on the final interval. After the last frame
     * it stores the new intervalMs, rebuilds the scale through setMode, which re-seeks to
     * progressTime, and re-arms the hold zoom.
     */
    private Runnable animRunnable = new Runnable() {
        @Override
        public void run() {
            // Step the visible interval from the previous zoom level towards the new one
            float interval = zoomIntervals[prevZoomIndex] + animSteps[animStep];
            zoomPixelsPerSecond = (float) (viewWidth * 1.0 / (visibleSpan * interval / 1000f));
            // Same centring formula as seekTo, applied to the interpolated scale; the int cast
            // before dividing by 1000 truncates to whole seconds.
            zoomOffset = (int) (interval * visibleSpan / 2f - (progressTime - baseTime)) / 1000 * zoomPixelsPerSecond;
            invalidate();
            animStep++;
            if (animStep < STEPS) {
                handler.postDelayed(this, 1000 / 50);
            } else {
                isAnimating = false;
                intervalMs = zoomIntervals[zoomIndex];
                setMode(mode);
                resetZoomState();
            }
        }
    };

    /**
     * onZoomInOut gets 1 after a pinch whose last factor was below 1, 2 after any other pinch, and
     * 3 after a hold-zoom.
     */
    public interface HistorySeekBarCallback {
        public void onZoomInOut(int type);
    }

    /**
     * onProgressChanging reports drag previews (dragFromUser true) and notified seeks (false);
     * onProgressChanged reports the committed time on release; onTouchWhenDisabled fires for any
     * touch on a disabled view.
     */
    public interface HistorySeekBarListener {
        public void onProgressChanged(long progress);

        public void onProgressChanging(long progress, boolean dragFromUser);

        public void onDragingStateChanged(boolean dragging);

        public void onTouchWhenDisabled();
    }

    /**
     * Only startTime and endTime are read here; they are epoch milliseconds compared against
     * baseTime.
     */
    public static class Event implements Serializable {
        private static final long serialVersionUID = 1L;
        public long startTime;
        public long endTime;
        public long duration;
        public String type;
        public String fileName;
        public String fileUrl;
    }

    /**
     * Scales dp by the display density and truncates, so 1.5 dp at density 2.75 gives 4.
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    private int measureText(String text) {
        int textWidth = (int) paint.measureText(text);
        return textWidth;
    }

    /**
     * Rebuilds the scale for a mode and span count, then re-seeks to progressTime so baseTime and
     * scrollOffset match the new scale. Display width and height are swapped when needed so width
     * is the short side, making the result independent of the current orientation.
     */
    private void updateScale(int durction, int visibleTime) {
        visibleSpan = visibleTime;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        if (width > height) {
            int temp = width;
            width = height;
            height = temp;
        }
        if (durction == MODE_COMPACT) {
            viewWidth = width;
        } else if (durction == MODE_WIDE) {
            viewWidth = height;
        }
        tickStep = tickSubdivisions * visibleTime;
        msPerPixel = (intervalMs * 1.0 * visibleTime) / viewWidth;
        // intervalMs * visibleTime / 1000 is long division giving the visible seconds, e.g. 7200
        // for 30-minute labels and 4 spans.
        pixelsPerSecond = (float) (viewWidth * 1.0 / (intervalMs * visibleTime / 1000));
        msPerViewWidth = msPerPixel * viewWidth;
        seekTo(progressTime, false);
    }

    private void drawBackground(Canvas canvas) {
        // Wide mode uses its own horizontal background; both fill the whole view.
        if (mode == MODE_WIDE) {
            horizontalBackground.setBounds(0, 0, getWidth(), getHeight());
            horizontalBackground.draw(canvas);
        } else {
            backgroundDrawable.setBounds(0, 0, getWidth(), getHeight());
            backgroundDrawable.draw(canvas);
        }

    }

    private Drawable horizontalBackground;

    public CameraHistorySeekBar(Context context) {
        // style stays 0 here, so the non-blue drawables are used.
        super(context);
        init();
    }

    public CameraHistorySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = null;
        // The style attribute must be read before init, because init chooses drawables from it;
        // without the attribute style is 0.
        ta = context.obtainStyledAttributes(attrs, R.styleable.CameraHistorySeekBar);
        style = ta.getInt(R.styleable.CameraHistorySeekBar_style, 0);
        ta.recycle();

        init();
    }

    public CameraHistorySeekBar(Context context, AttributeSet attrs, int elementDrawableId) {
        super(context, attrs, elementDrawableId);
        TypedArray ta = null;
        ta = context.obtainStyledAttributes(attrs, R.styleable.CameraHistorySeekBar);
        style = ta.getInt(R.styleable.CameraHistorySeekBar_style, 0);
        ta.recycle();
        init();
    }

    /**
     * Maps event times to x as seconds from baseTime times pixelsPerSecond plus scrollOffset; an
     * event 10 to 20 minutes after baseTime, with offset 405 and 0.15 px/s, spans 495 to 585. Bars
     * lying wholly left or right of the view are skipped; drawn bars leave 16 dp free at the
     * bottom and are recorded in eventRanges.
     */
    private void drawEventBar(Canvas canvas, Event event) {
        int left = (int) ((event.startTime - baseTime) * 1.0f / 1000 * pixelsPerSecond + scrollOffset);
        int right = (int) ((event.endTime - baseTime) * 1.0f / 1000 * pixelsPerSecond + scrollOffset);
        if (left < 0 && right < 0) {
            return;
        }
        if (left > this.getWidth() && right > this.getWidth()) {
            return;
        }
        Rect bounds = new Rect(left, 0, right, getHeight() - dpToPx(getContext(), 16));
        eventRanges.add(new Pair<Integer, Integer>(left, right));
        eventDrawable.setBounds(bounds);
        eventDrawable.draw(canvas);
    }

    /**
     * Handles a secondary pointer going up; tracking moves to the other of the first two pointers
     * only when the lifted one was the tracked pointer.
     */
    private final void updatePointer(MotionEvent ev) {
        int pointerIndex = ((ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            // Keep the drag shown so far before the delta base moves to the other pointer.
            scrollBy(scrollOffset - lastScrollOffset);
            lastTouchX = ev.getX(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
        }
    }

    private float scrollOffset;
    private float zoomOffset;
    private float zoomPixelsPerSecond;
    private int animStep;

    /**
     * Splits total into count cumulative values with shrinking increments, so the zoom starts fast
     * and eases out. With start 1 and count 25 the weights 25, 24, ... 1 sum to 325, and step i
     * adds (25 - i) / 325 of total; a change of -1500000 ms first moves about -115384. The last
     * entry is set to total exactly, so the animation always ends on the target interval.
     */
    private long[] computeAnimSteps(float start, int count, long total) {
        float weight = 0;
        for (int i = 0; i < count; i++) {
            weight += (count - start * i);
        }
        double base = total / weight;
        long[] steps = new long[count];
        for (int i = 0; i < count - 1; i++) {
            if (i < count - 1) {
                steps[i] = (long) ((count - start * i) * base);
                if (i > 0) {
                    steps[i] += steps[i - 1];
                }
            }
        }
        steps[count - 1] = total;
        return steps;
    }

    /**
     * Loads sizes and drawables, then setMode(MODE_COMPACT) computes the first scale and seek; the
     * scale detector is created before any touch can arrive.
     */
    private void init() {
        tickWidth = dpToPx(getContext(), 1);
        gridTopMargin = dpToPx(getContext(), 16 + 7);
        labelMargin = DensityUtil.dip2px(15);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        pointerDrawable = getResources().getDrawable(R.drawable.camera_pointer);
        pointerWidth = pointerDrawable.getMinimumWidth();

        backgroundDrawable = getResources().getDrawable(style == sBlueStyle ? R.drawable.time_axis_bg_blue : R.drawable.time_axis_bg);
        horizontalBackground = getResources().getDrawable(R.drawable.h_time_axis_bg);
        eventDrawable = getResources().getDrawable(style == sBlueStyle ? R.drawable.camera_time_axis_blue : R.drawable.camera_time_axis);
        labelColor = 0x80ffffff;
        highlightColor = Color.argb(127, 209, 52, 81);
        setMode(MODE_COMPACT);
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureListener());
    }

    /**
     * Commits a finger travel of offset pixels into progressTime, so moving right goes back in
     * time: 30 px at about 6667 ms/px moves progress back 200000 ms. The current scrollOffset
     * becomes the new drag base; baseTime and scrollOffset are left alone, so the drawing stays
     * where the drag left it.
     */
    private void scrollBy(float offset) {
        lastScrollOffset = scrollOffset;
        progressTime = (long) (progressTime - offset * msPerPixel);
    }

    /**
     * Draws thin tick lines every width / tickStep pixels, phase-locked to scrollOffset so they
     * scroll with the bars and are inset gridTopMargin from top and bottom. Indexes start one view
     * width of ticks left of the first visible tick and cover three widths; ticks left of the view
     * are skipped and the first one past the right edge ends the loop.
     */
    private void drawGrid(Canvas canvas) {
        float step = this.getWidth() / (float) tickStep; // Width, in pixels, of each tick
        int maxOffset = tickStep * 3;
        int minOffset = (int) (-lastScrollOffset / step) - tickStep;
        float offset = this.scrollOffset;
        for (int i = minOffset; i <= minOffset + maxOffset; i++) {
            // Java's remainder is also 0 for negative multiples of 5, so those label positions are
            // skipped on both sides of baseTime.
            if (i % 5 == 0) {
                continue;
            }
            float left = i * step + offset;
            float top = gridTopMargin;
            float right = (float) (left + tickWidth);
            float bottom = getHeight() - gridTopMargin;
            if (left < 0) {
                continue;
            }
            if (right > this.getWidth()) {
                return;
            }
            RectF rect = new RectF(left, top, right, bottom);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(COLOR_GRID);
            paint.setAntiAlias(true);
            canvas.drawRect(rect, paint);
        }
    }

    /**
     * Same mapping as drawEventBar but with the interpolated zoomPixelsPerSecond and zoomOffset;
     * animated bars use the full height and are not added to eventRanges.
     */
    private void drawEventBarAnimated(Canvas canvas, Event event) {
        int left = (int) ((event.startTime - baseTime) * 1.0f / 1000 * zoomPixelsPerSecond + zoomOffset);
        int right = (int) ((event.endTime - baseTime) * 1.0f / 1000 * zoomPixelsPerSecond + zoomOffset);

        if (left < 0 && right < 0) {
            return;
        }
        if (left > this.getWidth() && right > this.getWidth()) {
            return;
        }
        Rect bounds = new Rect(left, 0, right, getHeight());
        eventDrawable.setBounds(bounds);
        eventDrawable.draw(canvas);
    }

    private float textSize = 30.0f;

    /**
     * onTouchEvent calls this on every accepted move as well, so the listener may receive repeated
     * true states.
     */
    private void startDrag() {
        isDragging = true;
        if (progressListener != null) {
            progressListener.onDragingStateChanged(true);
        }
    }

    private long zoomStartTime = 0;
    private float zoomLastX = 0;

    // Holding the finger still while dragging triggers a zoom step
    private void checkZoomHold(float curX) {

        if (zoomStartTime == 0) {
            zoomStartTime = System.currentTimeMillis();
            zoomLastX = curX;
            return;
        }
        if (Math.abs(zoomLastX - curX) > 10) {
            zoomStartTime = 0;

        } else if (System.currentTimeMillis() - zoomStartTime >= ZOOM_DELAY) {
            if (zoomReady) {
                scrollBy(curX - lastTouchX);
                triggerZoom();
                lastTouchX = curX;
                zoomReady = false;
                if (scaleStatsListener != null) {
                    scaleStatsListener.onZoomInOut(3);
                }
                isMoving = true;
            }
        }
        zoomLastX = curX;
    }

    /**
     * Draws a label line every width / visibleSpan pixels and, beside it, the local time baseTime
     * + i * intervalMs as a zero-padded hour:minute passed through AppDateUtil. With baseTime
     * 14:00 and 30-minute intervals, index -1 reads 13:30 and index 3 reads 15:30. The index range
     * and stopping rule match drawGrid.
     */
    private void drawTimeLabels(Canvas canvas) {
        float step = this.getWidth() / (float) visibleSpan; // Width, in pixels, of each labelled interval
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        getFontHeight();

        float offset = this.scrollOffset;
        paint.setAntiAlias(true);
        int maxOffset = visibleSpan * 3;
        int minOffset = (int) (-lastScrollOffset / step) - visibleSpan;
        float top = labelMargin;
        float bottom = getHeight() - labelMargin;

        for (int i = minOffset; i <= minOffset + maxOffset; i++) {
            float left = i * step + offset;
            float right = (float) (left + tickWidth);
            if (left < 0) {
                continue;
            }
            if (right > this.getWidth()) {
                return;
            }
            paint.setColor(COLOR_GRID);
            RectF rect = new RectF(left, top, right, bottom);
            canvas.drawRect(rect, paint);
            Calendar calendar = new GregorianCalendar();
            calendar.setTimeInMillis(baseTime + i * 1 * intervalMs);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            String content = (hour < 10 ? ("0" + hour) : ("" + hour)) + ":";
            if (minute < 10) {
                content += ("0" + minute);
            } else {
                content += minute;
            }
            measureText(content);
            paint.setColor(labelColor);
            // The text starts 10 px right of its line, with its baseline 10 px above the bottom.
            canvas.drawText(AppDateUtil.formatTimeOfDayShort(content), left + 10, getBaseLine() - 10, paint);
        }
    }

    private void stopDrag() {
        isDragging = false;
        if (progressListener != null) {
            progressListener.onDragingStateChanged(false);
        }
    }

    /**
     * Centred on the view's width, where seekTo places progressTime when the view is viewWidth
     * wide, and spanning the full height.
     */
    private void drawPointer(Canvas canvas) {
        Rect bounds = new Rect(getWidth() / 2 - pointerWidth / 2, 0, getWidth() / 2 + pointerWidth / 2, getBaseLine());
        pointerDrawable.setBounds(bounds);
        pointerDrawable.draw(canvas);
    }

    /**
     * True when x lies within any bar span from the last non-animated draw, both ends inclusive.
     */
    private boolean isInEventRange(float f) {
        for (Pair<Integer, Integer> rangePair : eventRanges) {
            if (f >= rangePair.first && f <= rangePair.second) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops parent scroll containers from taking over the gesture once a drag starts.
     */
    private void disallowParentIntercept() {
        if (this.getParent() != null) {
            this.getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Rebuilds eventRanges each frame and uses the animated mapping while a zoom runs; with no
     * events it returns before clearing, so the old ranges remain.
     */
    private void drawEvents(Canvas canvas) {

        if (events == null) {
            return;
        }
        eventRanges.clear();
        for (Event event : events) {
            if (isAnimating) {
                drawEventBarAnimated(canvas, event);

            } else {
                drawEventBar(canvas, event);

            }
        }
    }

    /**
     * Only the factor from the latest onScale call is kept, clamped to 0.1..10; onScaleEnd then
     * applies one zoom step in its direction, so a pinch changes at most one level however far it
     * goes.
     */
    private class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float focusX = detector.getFocusX();
            float focusY = detector.getFocusY();
            scaleFactor = detector.getScaleFactor();
            scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 10f)); // Limit
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            zooming = true;
            AntsLog.d(TAG, "onScaleBegin...");

            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            AntsLog.d(TAG, "onScaleEnd...");
            applyZoomStep();
            if (scaleStatsListener != null) {
                if (scaleFactor < 1) {
                    scaleStatsListener.onZoomInOut(1);
                } else {
                    scaleStatsListener.onZoomInOut(2);

                }
            }
            zooming = false;
        }
    }

    /**
     * A factor of 2 makes applyZoomStep move one level toward shorter intervals, that is, zoom in.
     */
    private void triggerZoom() {
        scaleFactor = 2;
        applyZoomStep();
    }

    /**
     * Moves zoomIndex up one level for a factor below 1 (longer interval, zoom out) or down for
     * one above 1, clamped to the array, and animates only if the level changed. Nothing happens
     * while animating, with no events, or at a factor of exactly 1.
     */
    private void applyZoomStep() {
        if (isAnimating) {
            return;
        }
        if (!hasEvents) {
            return;
        }
        AntsLog.d("factor", scaleFactor + "");
        prevZoomIndex = zoomIndex;
        if (scaleFactor < 1) {
            zoomIndex++;
            if (zoomIndex > zoomIntervals.length - 1) {
                zoomIndex = zoomIntervals.length - 1;
            }
        } else if (scaleFactor > 1) {
            zoomIndex--;
            if (zoomIndex < 0) {
                zoomIndex = 0;
            }
        }

        if (prevZoomIndex != zoomIndex) {
            startAnimation();
        }
    }

    private int getBaseLine() {
        return getHeight();
    }

    private int getFontHeight() {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) (Math.ceil(fm.descent - fm.top) + 2);
    }

    /**
     * Precomputes per-frame interval changes from the previous level to the new one, draws frame 0
     * at once and schedules animRunnable at 20 ms intervals; zooming in from 30 to 5 minutes
     * passes a total of -1500000 ms.
     */
    private void startAnimation() {
        isAnimating = true;
        animStep = 0;
        animSteps = computeAnimSteps(1f, STEPS, zoomIntervals[zoomIndex] - zoomIntervals[prevZoomIndex]);

        float interval = zoomIntervals[prevZoomIndex] + animSteps[animStep];
        zoomPixelsPerSecond = (float) (viewWidth * 1.0 / (visibleSpan * interval / 1000f));

        zoomOffset = (int) (interval * visibleSpan / 2f - (progressTime - baseTime)) / 1000 * zoomPixelsPerSecond;
        invalidate();
        handler.postDelayed(animRunnable, 1000 / 50);
    }

    private boolean zoomReady = true;

    /**
     * Clears the hold timer and allows the next hold-zoom.
     */
    private void resetZoomState() {
        zoomLastX = 0;
        zoomStartTime = 0;
        zoomReady = true;
    }

    public void setScaleStatsListener(HistorySeekBarCallback listener) {
        scaleStatsListener = listener;
    }

    /**
     * Scales the argument by pixelsPerSecond with no offset or unit change; 60 at 0.15 px/s gives
     * 9.
     */
    public int timeToPixel(long time) {
        return (int) (time * pixelsPerSecond);
    }

    /**
     * Treats the screen centre as dragBaseTime and converts the distance to whole seconds; at 0.15
     * px/s, 30 px right of centre is 200 s, giving dragBaseTime + 200000. It uses
     * DensityUtil.screenWidth, not the view width.
     */
    public long pixelToTime(float x) {
        float offset = x - DensityUtil.screenWidth / 2;
        return dragBaseTime + ((long) (offset / pixelsPerSecond)) * 1000;
    }

    /**
     * Applies the pixelToTime conversion to both ends.
     */
    public Pair<Long, Long> pixelRangeToTime(float xStart, float xEnd) {
        float offsetStart = xStart - DensityUtil.screenWidth / 2;
        float offsetEnd = xEnd - DensityUtil.screenWidth / 2;
        Long startTime = dragBaseTime + ((long) (offsetStart / pixelsPerSecond)) * 1000;
        Long endTime = dragBaseTime + ((long) (offsetEnd / pixelsPerSecond)) * 1000;
        return new Pair<Long, Long>(startTime, endTime);
    }

    /**
     * Empties the view's own copy; with hasEvents false, zoom steps are refused until new events
     * arrive.
     */
    public void clearEvents() {
        if (events != null) {
            events.clear();
        }
        hasEvents = false;
        invalidate();
    }

    /**
     * Keeps a copy of the list so later changes to the caller's list do not affect drawing, though
     * the Event objects are shared. Null or empty input clears events and disables zooming.
     */
    public void setEvents(List<Event> newEvents) {
        if (newEvents != null && newEvents.size() > 0) {
            this.events = new ArrayList<Event>(newEvents);
            hasEvents = true;
        } else {
            events = null;
            hasEvents = false;
        }

        invalidate();
    }

    /**
     * Puts time under the centre pointer: baseTime becomes the start of its hour in the default
     * time zone, and scrollOffset the x of baseTime. At 14:15 with 30-minute labels, 4 spans and
     * 0.15 px/s, the offset is (3600 - 900) s * 0.15 = 405, so progressTime lands at 405 + 135 =
     * 540, the centre of 1080 px. The drag bases are reset too, and the listener is told only when
     * notify is true.
     */
    public void seekTo(long time, boolean notify) {
        Calendar c = new GregorianCalendar();
        c.setTimeInMillis(time);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        progressTime = time;
        dragBaseTime = time;
        baseTime = c.getTimeInMillis();
        scrollOffset = (int) (intervalMs * visibleSpan / 2 - (progressTime - baseTime)) / 1000 * pixelsPerSecond;
        lastScrollOffset = scrollOffset;
        if (notify) {
            if (progressListener != null) {
                progressListener.onProgressChanging(time, false);
            }
        }
        invalidate();
    }

    /**
     * Ignored during a zoom animation, whose last frame re-seeks to the current progressTime
     * anyway; otherwise it seeks and notifies onProgressChanging.
     */
    public void setProgress(long progress) {
        if (!isAnimating) {
            seekTo(progress, true);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    public long getProgress() {
        return progressTime;
    }

    /**
     * Values other than the two mode constants are stored but leave the scale unchanged.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (mode == MODE_COMPACT) {
            updateScale(mode, 4);
        } else if (mode == MODE_WIDE) {
            updateScale(mode, 7);
        }
    }

    public void setOnProgressChangeListener(HistorySeekBarListener listener) {
        progressListener = listener;
    }

    /**
     * Grid and labels are skipped while animating because they follow the old scale; the pointer
     * is drawn last so it stays on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackground(canvas);
        if (!isAnimating) {
            drawGrid(canvas);
            drawTimeLabels(canvas);
        }
        drawEvents(canvas);
        drawPointer(canvas);
    }

    /**
     * Every event goes to the scale detector first, so pinches are tracked alongside drags. A
     * disabled view consumes every touch and only notifies onTouchWhenDisabled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            if (progressListener != null) {
                progressListener.onTouchWhenDisabled();
            }
            return true;
        }
        scaleDetector.onTouchEvent(event);
        float nextScrollOffset;
        final int action = event.getAction() & MotionEvent.ACTION_MASK;

        switch (action) {
            // Starts a drag from the touched x, re-arms the hold zoom and records downTime, the
            // latest time a drag may reach.
            case MotionEvent.ACTION_DOWN: {
                if (zooming) {
                    return true;
                }
                resetZoomState();
                final int pointerIndex = event.getPointerCount() - 1;
                lastTouchX = event.getX(event.findPointerIndex(activePointerId = event.getPointerId(pointerIndex)));
                downTime = new Date().getTime();
                startDrag();
                disallowParentIntercept();
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                if (isDragging) {
                    // Keep the drag shown so far before the delta base moves to the new pointer.
                    scrollBy(scrollOffset - lastScrollOffset);
                }
                final int pointerIndex = event.getPointerCount() - 1;
                lastTouchX = event.getX(pointerIndex);
                activePointerId = event.getPointerId(pointerIndex);
                invalidate();
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                updatePointer(event);
                invalidate();
                break;
            }
            // Commits the final finger travel. If it would move progress later than downTime,
            // progress is set to downTime instead through setProgress, which also notifies;
            // otherwise scrollBy applies it. onProgressChanged then reports the result.
            case MotionEvent.ACTION_UP: {

                AntsLog.d(TAG, "onTouchEvent UP, mIsViewDraging:" + isDragging + ", mZooming:" + zooming + ", isMoving:" + isMoving);
                if (isDragging) {
                    if (zooming && !isMoving) {
                        // a pinch without a hold-zoom leaves the progress unchanged
                    } else {
                        final int pointerIndex = event.findPointerIndex(activePointerId);
                        float deltaX = event.getX(pointerIndex) - lastTouchX;
                        long nextProgressTime = progressTime - ((long) (deltaX * msPerPixel));
                        if (nextProgressTime > downTime) {
                            setProgress(downTime);
                        } else {
                            scrollBy(deltaX);
                        }
                        if (progressListener != null) {
                            progressListener.onProgressChanged(getProgress());
                        }
                    }

                    stopDrag();
                }
                isMoving = false;
                invalidate();
                zooming = false;
                break;
            }
            // Shows the drag live by moving scrollOffset by the travel since lastTouchX, without
            // changing progressTime; travel under 1 px is ignored. Any exception from the pointer
            // lookup is swallowed and the move dropped.
            case MotionEvent.ACTION_MOVE: {

                if (zooming) {
                    return true;
                }
                if (isDragging) {
                    if (!isAnimating) {
                        try {
                            float curX = event.getX(event.findPointerIndex(activePointerId));
                            float dx = curX - lastTouchX;
                            if (Math.abs(dx) < 1) return true;
                            nextScrollOffset = lastScrollOffset + dx;
                            scrollOffset = nextScrollOffset;
                            invalidate();
                            startDrag();
                            disallowParentIntercept();
                            if (progressListener != null) {
                                long nextProgressTime = progressTime - ((long) (dx * msPerPixel));
                                // progress may not move past the time the touch started
                                if (nextProgressTime <= downTime) {
                                    this.dragBaseTime = nextProgressTime;
                                    progressListener.onProgressChanging(nextProgressTime, true);
                                }
                            }

                            // Runs only while the finger is at least 1 px from lastTouchX, since
                            // smaller travel returned above.
                            checkZoomHold(curX);

                        } catch (Exception e) {
                        }
                    }

                }
                break;
            }
        }
        return true;
    }
}
