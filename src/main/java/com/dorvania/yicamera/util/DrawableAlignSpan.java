/*
 * Two methods cooperate on the centred case, and both use the same centre: the text's middle,
 * (descent + ascent) / 2, measured from the baseline. getSize widens the line's font metrics so
 * that the image fits around that middle. draw shifts the canvas so that the image's half height
 * sits on either side of it. Any other alignment is passed straight to ImageSpan.
 */
package com.dorvania.yicamera.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An image in a line of text, drawn in place of the characters it spans. With the alignment
 * ALIGN_CENTER (2) it is centred on the text's height on every Android version; the other
 * alignments are ImageSpan's own.
 */
public class DrawableAlignSpan extends ImageSpan {
    public static final int ALIGN_CENTER = 2;

    private final int align;

    public DrawableAlignSpan(Context context, int resourceId, int align) {
        // ImageSpan is given ALIGN_BOTTOM for the centred case, so it never sees the value 2; the
        // field keeps the alignment that was asked for.
        super(context, resourceId, align == ALIGN_CENTER ? ALIGN_BOTTOM : align);
        this.align = align;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable drawable = getDrawable();
        if (align != ALIGN_CENTER) {
            return super.getSize(paint, text, start, end, fm);
        }
        int height = drawable.getBounds().height();
        if (fm != null) {
            Paint.FontMetricsInt textFm = paint.getFontMetricsInt();
            // For example, with ascent -28, descent 8 and a 40 px image, textCenter is -10, ascent
            // becomes min(-28, -30) = -30 and descent max(8, 10) = 10, so the line grows to fit
            // the image but never shrinks below the text.
            int textCenter = (textFm.descent + textFm.ascent) / 2;
            fm.ascent = Math.min(textFm.ascent, textCenter - height / 2);
            fm.descent = Math.max(textFm.descent, textCenter + height / 2);
            fm.top = fm.ascent;
            fm.bottom = fm.descent;
        }
        // The width is the bounds' right edge, which equals the image width when the bounds start
        // at 0.
        return drawable.getBounds().right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        if (align != ALIGN_CENTER) {
            super.draw(canvas, text, start, end, x, top, y, bottom, paint);
            return;
        }
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // With baseline y = 100, a text centre of -10 and image height 40, transY = 100 - 10 - 20
        // = 70, so the image spans 70 to 110 around 90.
        int transY = y + (fm.descent + fm.ascent) / 2 - drawable.getBounds().height() / 2;
        // save and restore keep the translation from affecting whatever is drawn after this span.
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
