/*
 * Draws a time ruler whose centre always shows the progress time, with one view width spanning the
 * scale mode's timeStep times size milliseconds. timeToX maps every time to a pixel against the
 * current progress and width, and onDraw places the recorded events and tick marks with it. Any
 * change to progress, mode or events redraws the bar. A drag shifts the progress, which goes to
 * the date listener on each move and to the progress listener once on release.
 */
package com.dorvania.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The K3 playback's time bar: a ruler of time, the recorded files on it as bars, the playing time
 * (the progress) at its centre. One screen spans one scale mode (five minutes, an hour, a day).
 * Dragging moves the time and tells the date listener; letting go tells the progress listener,
 * which seeks there. Disabled, it takes no touch.
 */
public class VideoSeekBar<T> extends View {

    /** A scale: big marks timeStep (ms) apart, size of them on a screen, smallScaleCount small marks in all. */
    public static class ScaleMode {
        private final long timeStep;
        private final int size;
        private final int smallScaleCount;

        ScaleMode(long timeStep, int size, int smallScaleCount) {
            this.timeStep = timeStep;
            this.size = size;
            this.smallScaleCount = smallScaleCount;
        }

        public long getTimeStep() {
            return timeStep;
        }

        public int getSize() {
            return size;
        }

        public int getSmallScaleCount() {
            return smallScaleCount;
        }
    }

    /**
     * One screen spans 5 minutes; 25 small marks make 12 s each, and a long mark falls on each
     * whole minute.
     */
    public static final ScaleMode FIVE_MINUTE_MODE = new ScaleMode(60 * 1000L, 5, 25);
    /**
     * One screen spans an hour; small marks every 2 minutes, long marks every 10.
     */
    public static final ScaleMode HOUR_MODE = new ScaleMode(10 * 60 * 1000L, 6, 30);
    /**
     * One screen spans a day; small marks every 30 minutes, long marks every hour.
     */
    public static final ScaleMode DAY_MODE = new ScaleMode(60 * 60 * 1000L, 24, 48);

    /** One recorded file: from startTime to endTime (ms). */
    public static class Event {
        public long startTime;
        public long endTime;
        public String fileName;
        public String fileUrl;
        public String type;
    }

    public interface OnProgressChangeListener {
        void onProgressChanged(VideoSeekBar bar, long curTime);
    }

    public interface OnDateChangedListener {
        void onDateChanged(VideoSeekBar bar, long time);
    }

    private ScaleMode scaleMode;
    private long progress;
    private List<Event> events = new ArrayList<>();
    private OnProgressChangeListener onProgressChangeListener;
    private OnDateChangedListener onDateChangedListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downX;
    private long downProgress;

    public VideoSeekBar(Calendar start, ScaleMode scaleMode, Context context) {
        super(context);
        this.progress = start.getTimeInMillis();
        this.scaleMode = scaleMode;
    }

    public ScaleMode getScaleMode() {
        return scaleMode;
    }

    public void setScaleMode(ScaleMode scaleMode) {
        this.scaleMode = scaleMode;
        invalidate();
    }

    public void setEvents(List<Event> events) {
        // The list is copied, so later changes to the caller's list reach the drawing only through
        // another setEvents.
        this.events = new ArrayList<>(events);
        invalidate();
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
        invalidate();
    }

    /** The time (ms) one screen of the bar spans. */
    public long getOneScreenTimeLength() {
        // For HOUR_MODE: 600000 × 6 = 3600000 ms.
        return scaleMode.getTimeStep() * scaleMode.getSize();
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.onProgressChangeListener = listener;
    }

    public void setOnDateChangedListener(OnDateChangedListener listener) {
        this.onDateChangedListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the offered width whatever the spec mode, and a fixed height of 56 dp in pixels.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (56 * getResources().getDisplayMetrics().density));
    }

    private float timeToX(long time) {
        // With width 1000 and a five-minute screen (300000 ms), a time 60000 ms after progress
        // lands at 500 + 60000 × 1000 / 300000 = 700.
        return getWidth() / 2f + (time - progress) * (float) getWidth() / getOneScreenTimeLength();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = getHeight();
        canvas.drawColor(Color.rgb(40, 40, 40));
        paint.setColor(Color.rgb(60, 160, 230));
        for (Event event : events) {
            // Bars fill the middle third of the height; parts outside the screen get coordinates
            // past the view's edges.
            canvas.drawRect(timeToX(event.startTime), h / 3f, timeToX(event.endTime), h * 2 / 3f, paint);
        }
        paint.setColor(Color.LTGRAY);
        long small = getOneScreenTimeLength() / scaleMode.getSmallScaleCount();
        // Rounds the left edge's time down (for positive times) to a multiple of the small step,
        // so marks stay on fixed clock values as progress moves.
        long first = (progress - getOneScreenTimeLength() / 2) / small * small;
        // Runs one small step past the right edge.
        for (long t = first; t <= progress + getOneScreenTimeLength() / 2 + small; t += small) {
            float x = timeToX(t);
            // Marks on a whole timeStep reach a quarter of the height, the others an eighth.
            canvas.drawLine(x, 0, x, t % scaleMode.getTimeStep() == 0 ? h / 4f : h / 8f, paint);
        }
        paint.setColor(Color.rgb(255, 140, 0));
        canvas.drawRect(getWidth() / 2f - 2, 0, getWidth() / 2f + 2, h, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Zero width is refused, as the move step divides by it.
        if (!isEnabled() || getWidth() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                // Each move is measured from this down point, not from the last move.
                downProgress = progress;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger right moves time back: with width 1000 and a five-minute
                // screen, a 100 px drag right takes 100 × 300000 / 1000 = 30000 ms off.
                setProgress(downProgress - (long) ((event.getX() - downX) * getOneScreenTimeLength() / getWidth()));
                if (onDateChangedListener != null) {
                    onDateChangedListener.onDateChanged(this, progress);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (onProgressChangeListener != null) {
                    onProgressChangeListener.onProgressChanged(this, progress);
                }
                return true;
            default:
                // Other actions, such as a cancel, are consumed without telling either listener.
                return true;
        }
    }
}
