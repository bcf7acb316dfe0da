package com.xiaomi.fastvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * Stand-in for the fastvideo library's GL picture view: a TextureView that shows the last
 * picture it was given, fitted to the view and zoomed by a scale factor (1 = fitted), and hands
 * a copy of it to a snapshot callback. Drawing happens on the caller's thread.
 */
public class PhotoView2 extends TextureView {

    public interface PhotoSnapCallback {
        void onSnap(Bitmap bitmap);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Object lock = new Object();
    private Bitmap picture;
    protected float scaleFactor = 1f;

    public PhotoView2(Context context) {
        super(context);
    }

    public PhotoView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows a picture (kept, not copied) until the next one. */
    public void drawPicture(Bitmap bitmap) {
        synchronized (lock) {
            picture = bitmap;
        }
        redraw();
    }

    public void clearPicture() {
        synchronized (lock) {
            picture = null;
        }
        redraw();
    }

    public Bitmap getPicture() {
        synchronized (lock) {
            return picture;
        }
    }

    public void requestZoom(float scale) {
        scaleFactor = Math.max(0.1f, scale);
        redraw();
    }

    /** A copy of the picture shown now, or null when there is none; on the main thread. */
    public void snap(final PhotoSnapCallback callback) {
        final Bitmap copy;
        synchronized (lock) {
            copy = picture == null ? null : picture.copy(Bitmap.Config.ARGB_8888, false);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSnap(copy);
                }
            }
        });
    }

    protected void redraw() {
        if (!isAvailable()) {
            return;
        }
        Canvas canvas = lockCanvas();
        if (canvas == null) {
            return;
        }
        try {
            canvas.drawColor(Color.BLACK);
            Bitmap bitmap = getPicture();
            if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
                float fit = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
                float s = fit * scaleFactor;
                Matrix m = new Matrix();
                m.postScale(s, s);
                m.postTranslate((getWidth() - bitmap.getWidth() * s) / 2f, (getHeight() - bitmap.getHeight() * s) / 2f);
                canvas.drawBitmap(bitmap, m, null);
            }
        } finally {
            unlockCanvasAndPost(canvas);
        }
    }
}
