/*
 * Custom view that draws a scrolling time ruler for a recording: a 10-second window of 500 ms
 * ticks, labelled mm:ss every 2 s, slides so the time in progress sits under an indicator fixed at
 * the centre. A linear ValueAnimator drives progress in milliseconds from 0 to 10000 over 10 s,
 * and each update stores the value and invalidates the view. onMeasure must run before drawing,
 * since it sets the content width and tick spacing that onDraw reads.
 */
package com.dorvania.yicamera.soundfile;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.dorvania.yicamera.R;

import java.text.DecimalFormat;

public class RecordingTimeSlider extends View {
    private static final String TAG = "RecordingTimeSlider";

    // 动画时长
    private int animDuration = 10 * 1000;

    // 尺寸(dp)
    private int strokeWidthSp = 2;//线宽
    private int indicatorWidthDp = 1;
    private int majorTickHeightDp = 30;
    private int minorTickHeightDp = 16;

    // 刻度设置
    private int secondsPerSection = 5;        // 主刻度数量
    private int subdivisions = 4;             // 副刻度数量
    private int stepMillis = 500;                // 每刻度间隔（毫秒）
    private int majorIntervalMillis = 2000;        // 时间标记间隔.

    // 尺寸缓存
    private int contentWidth = 0;
    private int contentHeight = 0;
    private int paddingOffsetX = 0;
    private int paddingOffsetY = 0;
    private float majorTickWidthPx = 0;
    private float majorTickHeightPx = 0;
    private float strokeWidthPx = 0;
    private float minorTickHeightPx = 0;
    private int pixelsPerTick = 0;
    private int textBaselineY = 0;
    private int tickTopY = 0;

    // 进度（单位：毫秒）
    private int progress = 0;

    private int textSizeSp = 14;//文字字号
    private int textColor = 0xFF9B9B9B;

    private int tickColor = 0xFFC7C7C7;
    private Paint textPaint;
    private Paint tickPaint;
    private Drawable indicatorDrawable;
    private ValueAnimator animator = null;


    private float spToPx(int sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    private float dpToPx(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Turns whole seconds into zero-padded minutes and seconds, e.g. 125 gives 02:05; minutes are
     * not folded into hours, so 3600 gives 60:00.
     */
    private String formatTime(int seconds) {
        DecimalFormat decimalFormat = new DecimalFormat("00");
        int m = seconds / 60;
        int s = seconds % 60;
        return decimalFormat.format(m) + ":" + decimalFormat.format(s);
    }

    private void initialize() {
        // 文字
        textPaint = new Paint();
        textPaint.setTextSize(spToPx(textSizeSp));
        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);
        // 刻度
        tickPaint = new Paint();
        tickPaint.setAntiAlias(true);
        tickPaint.setColor(tickColor);
        // 文字基线和刻度起始位置
        Rect bounds = new Rect();
        textPaint.getTextBounds("0", 0, 1, bounds);
        // At this point textBaselineY holds the pixel height of the glyph 0; tick tops go 6dp
        // below that label row.
        textBaselineY = bounds.bottom - bounds.top;
        tickTopY = textBaselineY + (int) dpToPx(6);
        // 文字垂直居中
        textBaselineY = textBaselineY / 2 + ((int) (Math.abs(textPaint.ascent()) - textPaint.descent())) / 2;

        // 指示器
        indicatorDrawable = getResources().getDrawable(R.drawable.recording_time_slider_indicator, null);

    }

    /**
     * Stops the animator so its updates no longer write progress and invalidate a view that is
     * gone.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopProgressAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The visible window is 5 × 4 × 500 = 10000 ms, and startMillis is the time at the left
        // edge, so progress lands at the centre.
        final int sectionMillis = secondsPerSection * subdivisions * stepMillis;
        final int startMillis = progress - sectionMillis / 2;
        int x;
        int currentMillis;
        // Before the recording starts, the first tick is time 0, shifted right by its distance
        // from the left edge; e.g. progress 2000 gives startMillis -3000 and x at 0.3 of the
        // width.
        if (startMillis < 0) {
            x = (int) (-startMillis * contentWidth * 1f / sectionMillis);
            currentMillis = 0;
        } else {
            // Otherwise the first tick is the next 500 ms mark strictly after startMillis:
            // startMillis 1000 gives 1500, not 1000, and startMillis 1200 gives 1500 at 300/10000
            // of the width.
            currentMillis = (startMillis / stepMillis + 1) * stepMillis;
            x = (int) ((currentMillis - startMillis) * contentWidth * 1f / sectionMillis);
        }

        // Walks ticks left to right by the integer pixelsPerTick until the right edge; marks past
        // 10000 ms still advance x but are not drawn, so the ruler ends at 00:10.
        while (x < contentWidth) {
            if (currentMillis <= 10 * 1000) {
                // Every 2000 ms mark gets a centred mm:ss label and a long 2dp-wide tick; other
                // marks get a short 1dp-wide one.
                if (currentMillis % majorIntervalMillis == 0) {
                    String text = formatTime(currentMillis / 1000);
                    canvas.drawText(text, x - textPaint.measureText(text) / 2f, textBaselineY, textPaint);
                    tickPaint.setStrokeWidth(dpToPx(2));
                    canvas.drawLine(x * 1f, tickTopY, x * 1f, tickTopY + majorTickHeightPx, tickPaint);
                } else {
                    tickPaint.setStrokeWidth(dpToPx(1));
                    canvas.drawLine(x * 1f, tickTopY, x * 1f, tickTopY + minorTickHeightPx, tickPaint);
                }
            }
            x += pixelsPerTick;
            currentMillis += stepMillis;
        }
        indicatorDrawable.setBounds(contentWidth / 2 - (int) dpToPx(2) / 2,
                tickTopY,
                contentWidth / 2 + (int) dpToPx(2) / 2,
                contentHeight - getPaddingBottom());
        indicatorDrawable.draw(canvas);
    }

    private void calculateSizes() {
        majorTickHeightPx = dpToPx(majorTickHeightDp);
        majorTickWidthPx = dpToPx(strokeWidthSp);
        minorTickHeightPx = dpToPx(minorTickHeightDp);
        strokeWidthPx = dpToPx(indicatorWidthDp);
        // Twenty ticks span the content width, e.g. 400 px gives 20 px per tick; integer division
        // drops any remainder.
        pixelsPerTick = contentWidth / (secondsPerSection * subdivisions);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int w = MeasureSpec.getSize(widthMeasureSpec);
        final int h = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(w, h);
        contentWidth = w - getPaddingLeft() - getPaddingRight();
        contentHeight = h - getPaddingTop() - getPaddingBottom();
        calculateSizes();
    }

    public RecordingTimeSlider(Context context) {
        super(context);
        initialize();
    }

    public RecordingTimeSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    /**
     * Counts 0 to 10000 linearly over 10000 ms, so progress equals elapsed milliseconds; a call
     * while running does nothing, and a call while paused resumes.
     */
    public void startProgressAnimation() {
        if (animator == null) {
            animator = ValueAnimator.ofInt(0, animDuration);
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(animDuration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progress = (Integer) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else if (animator.isPaused()) {
            animator.resume();
        }
    }

    /**
     * Drops the animator, so the next start counts again from 0; progress keeps its last value
     * until then or until resetProgress.
     */
    public void stopProgressAnimation() {
        if (animator != null) {
            animator.pause();
            animator.cancel();
        }
        animator = null;
    }

    /**
     * Only rewinds the drawn position; a running animator overwrites it on its next update.
     */
    public void resetProgress() {
        progress = 0;
        invalidate();
    }
}
