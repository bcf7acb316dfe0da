/*
 * Lays out and draws a horizontal SeekBar turned a quarter turn counter-clockwise, so its track
 * runs from bottom to top. Measuring and size changes hand the parent width and height swapped,
 * and onDraw rotates and shifts the canvas to match. Touches become progress here, from the y
 * position, in place of the parent's horizontal handling.
 */
package com.dorvania.yicamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A SeekBar standing upright: the bottom is 0 and the top the maximum.
 */
public class VerticalSeekBar extends AppCompatSeekBar {

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The parent sizes its track for a bar as long as this view is tall.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The parent measured with swapped specs, so swapping its result back gives this view's
        // real size.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Rotating by -90 turns the parent's x axis to run up the view. The translate by -height
        // brings the drawing back into the visible area.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Repeats the swapped size change so the parent works out its thumb again for the new
        // value.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                int height = getHeight() - getPaddingTop() - getPaddingBottom();
                // Fraction of the padded height, measured up from the bottom. With height 220,
                // padding 10 on each side and y 110, it is (210 - 110) / 200 = 0.5. A view with no
                // room left gives 0.
                float fraction = height <= 0 ? 0f : (getHeight() - getPaddingBottom() - event.getY()) / height;
                setProgress(Math.round(Math.max(0f, Math.min(1f, fraction)) * getMax()));
                break;
            default:
                break;
        }
        // Returns true for every event while enabled, so the whole gesture comes here.
        return true;
    }
}
