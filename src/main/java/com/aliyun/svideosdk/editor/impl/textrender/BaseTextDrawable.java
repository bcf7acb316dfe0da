/*
 * Draws text through a StaticLayout that is built lazily: setters that change layout inputs drop
 * the cached layout, and the next draw asks the subclass's buildLayout for a new one, trims it to
 * maxLines and derives the stroke width from the size it settled on. Drawing then paints the
 * background, scales the edit box onto the bounds, offsets the text by padding or centering, and
 * paints a stroke pass followed by a fill pass. Padding, layout size, maxLines and textSize are
 * only stored, so they take effect at the next rebuild.
 */
package com.aliyun.svideosdk.editor.impl.textrender;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public abstract class BaseTextDrawable extends Drawable {
    protected final TextPaint paint;
    /**
     * AutoSizeTextDrawable treats zero as fit-to-height and a positive value as a fixed size.
     */
    protected int textSize;
    protected int paddingX;
    protected int paddingY;
    /**
     * The edit box is the drawn area that gets scaled onto the bounds; layoutWidth and
     * layoutHeight below are the wrap width and fit height given to StaticLayout.
     */
    protected int editBoxHeight;
    protected int editBoxWidth;
    public Layout.Alignment alignment;
    private StaticLayout layout;
    private int fillColor;
    private int strokeColor;
    private float strokeWidth;
    protected CharSequence text;
    private int backgroundColor = 0;
    private Bitmap backgroundBitmap = null;

    protected int layoutWidth;
    protected int layoutHeight;
    /**
     * Zero or less disables line trimming in draw.
     */
    protected int maxLines;
    private int breakStrategy;
    private boolean useLineSpacingFromFallbacks;
    protected float lineSpacingMultiplier;
    protected float lineSpacingExtra;
    protected boolean includePad;

    public BaseTextDrawable() {
        this.paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        this.lineSpacingExtra = 0;
        this.lineSpacingMultiplier = 1;
        this.includePad = true;
        this.textSize = 0;

        this.paddingX = 0;
        this.paddingY = 0;
        this.maxLines = 0;
        this.alignment = Layout.Alignment.ALIGN_CENTER;
        this.breakStrategy = 1;
        this.useLineSpacingFromFallbacks = true;
    }

    @Override
    public void setAlpha(int i) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Grows by one per 15 size units above 42, with a floor of 2: size 72 gives 2, size 102 gives
     * 4.
     */
    private static float computeStrokeWidth(float textSize) {
        return Math.max(2.0f, (textSize - 42.0f) / 15);
    }

    private void updateStrokeWidth() {
        // Reads the size that the last buildLayoutAt left on paint, so the stroke follows the
        // fitted size.
        float _textSize = paint.getTextSize();
        strokeWidth = computeStrokeWidth(_textSize);
        // On KitKat only, sizes above 256 get a fifth of the computed width.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            if(_textSize <= 256){
                paint.setStrokeWidth(strokeWidth);
            } else {
                paint.setStrokeWidth(strokeWidth / 5.0F);
            }
        } else {
            paint.setStrokeWidth(strokeWidth);
        }
        invalidateSelf();
    }

    protected abstract StaticLayout buildLayout();

    protected StaticLayout buildLayoutAt(float textSize) {
        // The size set on the shared paint persists after the call, which is what
        // updateStrokeWidth reads.
        paint.setTextSize(textSize);
        // Up to API 22 the constructor is used, so breakStrategy and the fallback spacing flag
        // have no effect there; the fallback flag is applied only from API 28.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return new StaticLayout(text, paint,
                    layoutWidth, alignment, lineSpacingMultiplier, lineSpacingExtra, includePad);
        } else {
            StaticLayout.Builder b = StaticLayout.Builder.obtain(text, 0, text.length(), paint, layoutWidth);
            b.setAlignment(alignment).setBreakStrategy(breakStrategy).setLineSpacing(lineSpacingExtra, lineSpacingMultiplier)
                    .setIncludePad(includePad);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                b.setUseLineSpacingFromFallbacks(useLineSpacingFromFallbacks);
            }
            return b.build();
        }
    }

    protected final void relayout() {
        layout = null;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (layout == null) {
            layout = buildLayout();
            // getLineStart(maxLines) is the first offset past the allowed lines; the text field
            // itself is cut there, so the trim persists, and the layout is rebuilt (and re-fitted)
            // from the shorter text.
            if (maxLines > 0 && layout.getLineCount() > maxLines) {
                int end = layout.getLineStart(maxLines);
                text = text.subSequence(0, end);
                layout = buildLayout();
            }
            updateStrokeWidth();
        }

        canvas.save();

        Rect box = getBounds();

        // Background color and bitmap are drawn before the translate and scale, so the bitmap is
        // stretched to (0,0)-(editBoxWidth,editBoxHeight) in canvas coordinates, not to the
        // bounds.
        canvas.drawColor(backgroundColor);
        if (backgroundBitmap != null) {
            int srcWidth = backgroundBitmap.getWidth();
            int srcHeight = backgroundBitmap.getHeight();
            Rect src = new Rect();
            src.left = 0;
            src.top = 0;
            src.right = srcWidth;
            src.bottom = srcHeight;

            Rect dst = new Rect();
            dst.left = 0;
            dst.right = editBoxWidth;
            dst.top = 0;
            dst.bottom = editBoxHeight;

            canvas.drawBitmap(backgroundBitmap, src, dst, null);
        }

        canvas.translate(box.left, box.top);
        // Maps edit-box units onto the bounds, so padding and offsets below are in edit-box units.
        canvas.scale(box.width() / (float) editBoxWidth, box.height() / (float) editBoxHeight);
        float dx;
        float dy;
        if (alignment == Layout.Alignment.ALIGN_CENTER) {
            // Integer arithmetic: edit box 400, paddingX 20 and layout width 300 give
            // (400-20-300)/2+20 = 60.
            dx = ((editBoxWidth - paddingX - layout.getWidth()) / 2) + paddingX;
            dy = ((editBoxHeight - paddingY - layout.getHeight()) / 2) + paddingY;
        } else {
            dx = paddingX;
            dy = paddingY;
        }

        canvas.translate(dx, dy);

        TextPaint paint = layout.getPaint();

        // A color of 0 disables a pass; the stroke goes first so the later fill paints over the
        // glyph interior, leaving the stroke as an outline.
        if (strokeColor != 0) {
            paint.setColor(strokeColor);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            layout.draw(canvas);
        }

        if (fillColor != 0) {
            paint.setColor(fillColor);
            paint.setStyle(Paint.Style.FILL);
            layout.draw(canvas);
        }

        canvas.restore();
    }

    @Override
    public int getIntrinsicHeight() {
        return editBoxHeight;
    }

    @Override
    public int getIntrinsicWidth() {
        return editBoxWidth;
    }

    public void setAlignment(Layout.Alignment alignment) {
        if (alignment != null) {
            this.alignment = alignment;
            relayout();
        }
    }

    public void setTypeface(Typeface tf) {
        paint.setTypeface(tf);
        relayout();
    }

    /**
     * Only changes the paint without invalidating; it shows on the next draw.
     */
    public void setFakeBold(boolean b) {
        paint.setFakeBoldText(b);
    }

    public void setFillColor(int color) {
        fillColor = color;
        invalidateSelf();
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        invalidateSelf();
    }

    public void setStrokeJoin(Paint.Join join) {
        paint.setStrokeJoin(join);
    }

    public void setText(CharSequence text) {
        this.text = text;
        relayout();
    }

    public void setPadding(int x, int y) {
        paddingX = x;
        paddingY = y;
    }

    public void setSize(int width, int height) {
        editBoxWidth = width;
        editBoxHeight = height;
        relayout();
    }

    /**
     * Does not drop the cached layout; a later relayout or bounds change is needed before a new
     * wrap width or fit height is used.
     */
    public void setLayoutSize(int width, int height) {
        layoutWidth = width;
        layoutHeight = height;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public void setBreakStrategy2(int breakStrategy) {
        this.breakStrategy = breakStrategy;
        relayout();
    }

    public void setUseLineSpacingFromFallbacks(boolean useLineSpacingFromFallbacks) {
        this.useLineSpacingFromFallbacks = useLineSpacingFromFallbacks;
        relayout();
    }

    public void setLineSpacing2(float extra, float multiplier) {
        lineSpacingExtra = extra;
        lineSpacingMultiplier = multiplier;
        relayout();
    }

    public void setIncludePad2(boolean includepad) {
        includePad = includepad;
        relayout();
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
        invalidateSelf();
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        this.backgroundBitmap = bitmap;
        relayout();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // A bounds change forces a rebuild on the next draw but does not invalidate by itself.
        layout = null;
    }
}
