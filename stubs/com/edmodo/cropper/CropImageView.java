/*
 * Keeps one crop window, shared by touch handling, the default placement in ensureWindow and the
 * overlay's drawing; windowSet says whether it has been placed, and setImageBitmap or a() clear it
 * so the next use works it out again. A press picks edges or the middle within 24 density-pixels
 * of the border. Each move then drags them, kept inside the view and no smaller than twice that
 * distance.
 */
package com.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands for the crop view of the app's copy of the "cropper" library (com.edmodo.cropper), whose
 * published build lacks the members the app calls (prompt text, screen density, image scale type,
 * setting the window). A picture with a crop window over it: the window is dragged by its corners,
 * edges or middle, the outside is shaded, and the prompt lines are written in the window. All
 * coordinates are the view's own pixels, which is where the callers draw the picture.
 */
public class CropImageView extends FrameLayout {

    /** setGuidelines values: never, while touching, always. */
    private static final int GUIDELINES_OFF = 0;
    private static final int GUIDELINES_ON_TOUCH = 1;
    private static final int GUIDELINES_ON = 2;

    private static final int NONE = 0, LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8, MOVE = 16;

    private final ImageView imageView;
    private final Overlay overlay;
    private Bitmap bitmap;

    private final RectF window = new RectF();
    private boolean windowSet;
    private boolean fixedAspectRatio;
    private int aspectRatioX = 1, aspectRatioY = 1;
    private int guidelines = GUIDELINES_ON_TOUCH;
    private float density = 1f;
    private final List<String> promptText = new ArrayList<>();

    private int pressed = NONE;
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        overlay = new Overlay(context);
        addView(overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setScreenDensity(float density) {
        if (density > 0) {
            this.density = density;
            overlay.invalidate();
        }
    }

    public void setImageScaleType(ImageView.ScaleType scaleType) {
        imageView.setScaleType(scaleType);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
        windowSet = false;
        requestLayout();
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        // Non-positive values are silently ignored in this stub, keeping the previous ratio, while
        // the library's setAspectRatio throws IllegalArgumentException for them.
        if (aspectRatioX > 0 && aspectRatioY > 0) {
            this.aspectRatioX = aspectRatioX;
            this.aspectRatioY = aspectRatioY;
        }
    }

    public void setGuidelines(int guidelines) {
        this.guidelines = guidelines;
        overlay.invalidate();
    }

    public void setPromptText(List<String> lines) {
        promptText.clear();
        if (lines != null) {
            promptText.addAll(lines);
        }
        overlay.invalidate();
    }

    /** Puts the crop window at left, top, right, bottom (view pixels). */
    public void a(float left, float top, float right, float bottom) {
        window.set(Math.min(left, right), Math.min(top, bottom), Math.max(left, right), Math.max(top, bottom));
        windowSet = true;
        overlay.invalidate();
    }

    /** Puts the crop window back to its default place (worked out again at the next layout). */
    public void a() {
        windowSet = false;
        requestLayout();
        overlay.invalidate();
    }

    /** The crop window in view pixels, kept inside the view. */
    public RectF getActualCropRect() {
        // The library's getActualCropRect gives the window in the source bitmap's pixels, not the
        // view's as this stub does, so callers that map it to the bitmap must do so themselves.
        ensureWindow();
        return new RectF(Math.max(0, window.left), Math.max(0, window.top),
                Math.min(getWidth(), window.right), Math.min(getHeight(), window.bottom));
    }

    /** The part of the picture under the crop window, or null without a picture. */
    public Bitmap getCroppedImage() {
        if (bitmap == null || imageView.getWidth() == 0 || imageView.getHeight() == 0) {
            return null;
        }
        RectF rect = getActualCropRect();
        float sx = (float) bitmap.getWidth() / imageView.getWidth();
        float sy = (float) bitmap.getHeight() / imageView.getHeight();
        int x = clamp((int) ((rect.left - imageView.getLeft()) * sx), 0, bitmap.getWidth() - 1);
        int y = clamp((int) ((rect.top - imageView.getTop()) * sy), 0, bitmap.getHeight() - 1);
        int w = clamp((int) (rect.width() * sx), 1, bitmap.getWidth() - x);
        int h = clamp((int) (rect.height() * sy), 1, bitmap.getHeight() - y);
        return Bitmap.createBitmap(bitmap, x, y, w, h);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /** Without a window set by the caller, a centred one of half the view is used. */
    private void ensureWindow() {
        // The library starts its window inset ten percent inside the displayed picture; this stub
        // instead centres a window of half the view's size, whatever part the picture covers.
        if (!windowSet && getWidth() > 0 && getHeight() > 0) {
            float w = getWidth() / 2f, h = getHeight() / 2f;
            if (fixedAspectRatio) {
                h = w * aspectRatioY / aspectRatioX;
            }
            window.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
            windowSet = true;
        }
    }

    private float touchSlop() {
        return 24 * density;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        ensureWindow();
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressed = edgesAt(x, y);
                lastX = x;
                lastY = y;
                overlay.invalidate();
                return pressed != NONE;
            case MotionEvent.ACTION_MOVE:
                if (pressed != NONE) {
                    drag(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    overlay.invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressed = NONE;
                overlay.invalidate();
                return true;
            default:
                return false;
        }
    }

    private int edgesAt(float x, float y) {
        float slop = touchSlop();
        int edges = NONE;
        if (y > window.top - slop && y < window.bottom + slop) {
            if (Math.abs(x - window.left) < slop) edges |= LEFT;
            else if (Math.abs(x - window.right) < slop) edges |= RIGHT;
        }
        if (x > window.left - slop && x < window.right + slop) {
            if (Math.abs(y - window.top) < slop) edges |= TOP;
            else if (Math.abs(y - window.bottom) < slop) edges |= BOTTOM;
        }
        if (edges == NONE && window.contains(x, y)) {
            edges = MOVE;
        }
        return edges;
    }

    private void drag(float dx, float dy) {
        float minSize = 2 * touchSlop();
        if (pressed == MOVE) {
            dx = Math.max(-window.left, Math.min(getWidth() - window.right, dx));
            dy = Math.max(-window.top, Math.min(getHeight() - window.bottom, dy));
            window.offset(dx, dy);
            return;
        }
        if ((pressed & LEFT) != 0) window.left = Math.max(0, Math.min(window.right - minSize, window.left + dx));
        if ((pressed & RIGHT) != 0) window.right = Math.min(getWidth(), Math.max(window.left + minSize, window.right + dx));
        if ((pressed & TOP) != 0) window.top = Math.max(0, Math.min(window.bottom - minSize, window.top + dy));
        if ((pressed & BOTTOM) != 0) window.bottom = Math.min(getHeight(), Math.max(window.top + minSize, window.bottom + dy));
        if (fixedAspectRatio) {
            float height = window.width() * aspectRatioY / aspectRatioX;
            if ((pressed & TOP) != 0) window.top = window.bottom - height;
            else window.bottom = window.top + height;
        }
    }

    /** Draws the shade, the window's border, guidelines, corners and prompt over the picture. */
    private class Overlay extends View {
        private final Paint shade = new Paint();
        private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint corner = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

        Overlay(Context context) {
            super(context);
            shade.setColor(0x99000000);
            border.setStyle(Paint.Style.STROKE);
            border.setColor(Color.WHITE);
            corner.setStyle(Paint.Style.STROKE);
            corner.setColor(Color.WHITE);
            text.setColor(Color.WHITE);
            text.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            ensureWindow();
            if (!windowSet) {
                return;
            }
            RectF w = window;
            canvas.drawRect(0, 0, getWidth(), w.top, shade);
            canvas.drawRect(0, w.bottom, getWidth(), getHeight(), shade);
            canvas.drawRect(0, w.top, w.left, w.bottom, shade);
            canvas.drawRect(w.right, w.top, getWidth(), w.bottom, shade);

            border.setStrokeWidth(density);
            canvas.drawRect(w, border);
            if (guidelines == GUIDELINES_ON || (guidelines == GUIDELINES_ON_TOUCH && pressed != NONE)) {
                for (int i = 1; i < 3; i++) {
                    float gx = w.left + w.width() * i / 3, gy = w.top + w.height() * i / 3;
                    canvas.drawLine(gx, w.top, gx, w.bottom, border);
                    canvas.drawLine(w.left, gy, w.right, gy, border);
                }
            }

            float len = 16 * density;
            corner.setStrokeWidth(3 * density);
            canvas.drawLine(w.left, w.top, w.left + len, w.top, corner);
            canvas.drawLine(w.left, w.top, w.left, w.top + len, corner);
            canvas.drawLine(w.right, w.top, w.right - len, w.top, corner);
            canvas.drawLine(w.right, w.top, w.right, w.top + len, corner);
            canvas.drawLine(w.left, w.bottom, w.left + len, w.bottom, corner);
            canvas.drawLine(w.left, w.bottom, w.left, w.bottom - len, corner);
            canvas.drawLine(w.right, w.bottom, w.right - len, w.bottom, corner);
            canvas.drawLine(w.right, w.bottom, w.right, w.bottom - len, corner);

            if (!promptText.isEmpty()) {
                text.setTextSize(14 * density);
                float lineHeight = text.getFontSpacing();
                float y = w.centerY() - lineHeight * (promptText.size() - 1) / 2;
                for (String line : promptText) {
                    canvas.drawText(line, w.centerX(), y, text);
                    y += lineHeight;
                }
            }
        }
    }
}
