/*
 * Rotates the TextView's drawing by mDegrees around its center and enlarges the measured box so
 * the rotated text has more room.
 */
package com.dorvania.yicamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose text is drawn rotated around its center (45 degrees by default).
 */
public class RotateTextView extends TextView {
    private int mDegrees = 45;

    public RotateTextView(Context context) {
        super(context);
    }

    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.rotate(mDegrees, getWidth() / 2.0f, getHeight() / 2.0f);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        // Both sides come from the measured width; for example, 100 px wide text measures 135 by
        // 160.
        setMeasuredDimension(measuredWidth + 35, measuredWidth + 60);
    }

    /**
     * The new angle isn't redrawn here; it takes effect on the next draw.
     */
    public void setmDegress(int mDegress) {
        this.mDegrees = mDegress;
    }
}
