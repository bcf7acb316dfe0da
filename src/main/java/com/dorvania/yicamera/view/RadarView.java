/*
 * Draws RINGS filled circles centred in the view, spaced evenly in time, each growing from radius
 * 0 to half the shorter side over PERIOD_MS and fading as it grows. While running is set, onDraw
 * posts the next frame. start() records the start time and schedules the first frame. stop() or
 * detaching clears running, so the next draw paints nothing and posts no further frame.
 */
package com.dorvania.yicamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * The searching animation of the device search screens: rings that grow from the centre and fade
 * out while the search runs. start() sets it going, stop() clears it.
 */
public class RadarView extends View {
    private static final int RINGS = 3;
    private static final long PERIOD_MS = 2400;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean running;
    private long startTime;

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(0x2E, 0x8B, 0xF0));
    }

    public void start() {
        // A second start() while running keeps the old startTime, so the rings don't jump.
        if (!running) {
            running = true;
            startTime = SystemClock.uptimeMillis();
            postInvalidateOnAnimation();
        }
    }

    public void stop() {
        running = false;
        invalidate();
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    protected void onDetachedFromWindow() {
        running = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!running) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float maxRadius = Math.min(cx, cy);
        long elapsed = SystemClock.uptimeMillis() - startTime;
        for (int i = 0; i < RINGS; i++) {
            // Each ring is offset by a third of the period: at elapsed 0 the phases are 0, 1/3 and
            // 2/3. The modulo sends a ring back to the centre once it reaches the edge.
            float phase = ((elapsed + i * PERIOD_MS / RINGS) % PERIOD_MS) / (float) PERIOD_MS;
            // Alpha falls from 120 at the centre to 0 at the edge.
            paint.setAlpha((int) (120 * (1 - phase)));
            canvas.drawCircle(cx, cy, maxRadius * phase, paint);
        }
        postInvalidateOnAnimation();
    }
}
