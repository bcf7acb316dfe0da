/*
 * Draws a filled rectangle from the left edge across a percentage of the view's width, as a simple
 * level bar. The fill colour comes from the inColor XML attribute and can be changed later. The
 * percentage defaults to 50 and is set through setValue. Both setters redraw, and the size used
 * for drawing is captured in onSizeChanged.
 */
package com.syvolin.babycam.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.syvolin.babycam.R;

public class IndicatorView extends View {

    Paint paint;

    int width;
    int height;

    /**
     * Percent of the width to fill, 0 to 100 for a normal bar.
     */
    int value = 50;
    int color;

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.IndicatorView,0,0);
        try {
            // Falls back to fully transparent when the attribute is absent, so the bar draws
            // nothing visible until setColor.
            color = a.getColor(R.styleable.IndicatorView_inColor,0x00000000);

        } finally {
            // The TypedArray is recycled even if reading throws, as the platform requires.
            a.recycle();
        }
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
    }

    public int getColor() {
        return color;
    }

    public int getValue() {
        return value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Float division keeps partial pixels: width 200 with value 30 fills 60 px, at full
        // height.
        canvas.drawRect(0, 0, width*value/100f,height,paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Stored here because onDraw has no other source for the size; both are 0 before the first
        // layout.
        width = w;
        height = h;
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
        invalidate();
    }

    public void setValue(int value) {
        // Values of 101 and above are held at 100, so the bar stays full; negatives are kept
        // as is.
        if (value >= 101) {
            this.value = 100;
        } else {
            this.value = value;
        }
        invalidate();
    }
}
