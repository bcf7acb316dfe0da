/*
 * Draws the image clipped to the largest circle centred in the view, then strokes a white ring of
 * borderWidth pixels just inside that circle's edge. The clip path and ring paint are fields that
 * every draw reuses; setBorderWidth only stores the width and asks for a redraw.
 */
package com.dorvania.yicamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image shown in a circle (such as a user's picture), with a thin white ring around it unless
 * its width is set to 0.
 */
public class CircularImageView extends AppCompatImageView {

    private final Path clip = new Path();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int borderWidth;

    public CircularImageView(Context context) {
        this(context, null);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The default ring is 2dp in pixels, truncated by the cast; at density 3 it is 6 pixels.
        borderWidth = (int) (2 * getResources().getDisplayMetrics().density);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        // Centre-crop scaling makes the picture fill the whole view, so the circle cut from it has
        // no empty edges.
        setScaleType(ScaleType.CENTER_CROP);
    }

    /** The width of the ring in pixels; 0 shows none. */
    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is half the shorter side; a 100 by 60 view gives a circle of radius 30
        // centred at (50, 30).
        float radius = Math.min(cx, cy);
        clip.reset();
        clip.addCircle(cx, cy, radius, Path.Direction.CW);
        // The save and restore limit the circle clip to the image, so it is gone again before the
        // ring is drawn.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
        if (borderWidth > 0) {
            borderPaint.setStrokeWidth(borderWidth);
            // A stroke is centred on its circle, so the radius is cut by half the width to keep
            // the ring inside the image. With radius 30 and width 6, the circle is drawn at 27 and
            // covers 24 to 30.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
    }
}
