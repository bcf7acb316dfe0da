package com.syvolin.camera.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tutk.IOTC.AVFrame;
import com.xiaomi.fastvideo.DecodeOneVideoFrameCallback;
import com.xiaomi.fastvideo.HardDecodeExceptionCallback;
import com.xiaomi.fastvideo.PhotoView2;
import com.xiaomi.fastvideo.VideoFrame;

/**
 * The live-view picture of a camera: decodes the frames it is given and shows them, zoomable,
 * and reports the data rate once a second. A tap is a motion click; a double tap asks a pan/tilt
 * camera to turn to that point (in per cent of the picture).
 */
public class AntsVideoPlayer4 extends PhotoView2 {

    public interface OnDataRateChangedListener {
        /** kbps: bits per second / 1000 over the last second; bytes: bytes in it. */
        void onDataRateChanged(int kbps, int bytes);

        /** Frames shown in the last second. */
        void onFrameRateCalculate(int frameRate);

        /** More frames wait than the decoder keeps up with. */
        void onFrameBufferIsFull();

        /** Frames have failed to decode for a long time. */
        void onLongTimeDecodeErrorHappened();

        /** No frame has come for a long time. */
        void onLongTimeNoDataHappened();
    }

    public interface OnMotionClickListener {
        void onMotionClick(View v, MotionEvent motionEvent);

        /** The picture's zoom changed to scale; listeners of taps alone leave it. */
        default void onScreenScaleChanged(float scale) {
        }

        /**
         * The part of the picture on screen changed: byTouch when a finger moved it; the view's
         * size and the shown rectangle (left, top, right, bottom) in picture pixels.
         */
        default void onScreenWindowChanged(boolean byTouch, int width, int height, int left, int top, int right, int bottom) {
        }
    }

    public interface OnPizJumpListener {
        void jumpToPosition(int x, int y);
    }

    protected String model;
    protected boolean hardDecode;
    protected boolean isTx;
    protected int frameFlowPattern;
    protected String streamUrl;
    protected volatile boolean paused;
    private HardDecodeExceptionCallback hardDecodeExceptionCallback;
    private DecodeOneVideoFrameCallback decodeOneVideoFrameCallback;
    private OnDataRateChangedListener onDataRateChangedListener;
    private OnMotionClickListener onMotionClickListener;
    private OnPizJumpListener onPizJumpListener;
    private long rateStart;
    private int rateBytes;
    private int rateFrames;
    private final GestureDetector gestureDetector;

    public AntsVideoPlayer4(Context context) {
        this(context, null);
    }

    public AntsVideoPlayer4(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onMotionClickListener != null) {
                    onMotionClickListener.onMotionClick(AntsVideoPlayer4.this, e);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (onPizJumpListener != null && getWidth() > 0 && getHeight() > 0) {
                    onPizJumpListener.jumpToPosition((int) (e.getX() * 100 / getWidth()), (int) (e.getY() * 100 / getHeight()));
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    public void init(Context context, boolean hardDecode, String model, HardDecodeExceptionCallback hardDecodeExceptionCallback,
                     DecodeOneVideoFrameCallback decodeOneVideoFrameCallback, boolean isTx) {
        this.hardDecode = hardDecode;
        this.model = model;
        this.hardDecodeExceptionCallback = hardDecodeExceptionCallback;
        this.decodeOneVideoFrameCallback = decodeOneVideoFrameCallback;
        this.isTx = isTx;
        this.paused = false;
    }

    /** As init, with the choice of the GPU path; this view has only the one decoder. */
    public void init(Context context, boolean useGpu, boolean hardDecode, String model,
                     HardDecodeExceptionCallback hardDecodeExceptionCallback,
                     DecodeOneVideoFrameCallback decodeOneVideoFrameCallback, boolean isTx) {
        init(context, hardDecode, model, hardDecodeExceptionCallback, decodeOneVideoFrameCallback, isTx);
    }

    /** Starts the picture over, as after init, e.g. when hard decoding failed. */
    public void resetGlSurface(Context context, boolean hardDecode, String model, HardDecodeExceptionCallback hardDecodeExceptionCallback,
                               DecodeOneVideoFrameCallback decodeOneVideoFrameCallback, boolean isTx) {
        clearPicture();
        init(context, hardDecode, model, hardDecodeExceptionCallback, decodeOneVideoFrameCallback, isTx);
    }

    /** How frames arrive from the camera (1 plain, 5 TNP); kept for the decoder. */
    public void setFrameFlowPattern(int pattern) {
        this.frameFlowPattern = pattern;
    }

    public void setOnDataRateChangedListener(OnDataRateChangedListener listener) {
        this.onDataRateChangedListener = listener;
    }

    public void setOnMotionClickListener(OnMotionClickListener listener) {
        this.onMotionClickListener = listener;
    }

    /** Tells the motion listener of a new zoom. */
    protected void notifyScaleChanged(float scale) {
        if (onMotionClickListener != null) {
            onMotionClickListener.onScreenScaleChanged(scale);
        }
    }

    public void setOnPizJumpListener(OnPizJumpListener listener) {
        this.onPizJumpListener = listener;
    }

    /**
     * Decodes and shows a video frame. The camera's frames carry a YUV420p picture; its luma is
     * shown. A frame whose data is not a whole picture of its size is counted but not shown.
     */
    public void addAvFrame(AVFrame frame) {
        if (frame == null || frame.frmData == null) {
            return;
        }
        countRate(frame.frmData.length);
        if (paused) {
            return;
        }
        long start = System.currentTimeMillis();
        int w = frame.getVideoWidth();
        int h = frame.getVideoHeight();
        if (w <= 0 || h <= 0 || frame.frmData.length < w * h * 3 / 2) {
            return;
        }
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int y = frame.frmData[i] & 0xff;
            pixels[i] = 0xff000000 | (y << 16) | (y << 8) | y;
        }
        try {
            drawPicture(Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888));
        } catch (RuntimeException e) {
            if (hardDecodeExceptionCallback != null) {
                hardDecodeExceptionCallback.onOtherException(e);
            }
            return;
        }
        if (hardDecodeExceptionCallback != null) {
            hardDecodeExceptionCallback.onDecodePerformance(System.currentTimeMillis() - start);
        }
        if (decodeOneVideoFrameCallback != null) {
            decodeOneVideoFrameCallback.onDecodeOneVideoFrameFinish(
                    new VideoFrame(frame.frmData, w, h, frame.getFrmNo(), frame.getTimeStamp(), frame.isIFrame()));
        }
    }

    private void countRate(int bytes) {
        long now = System.currentTimeMillis();
        if (rateStart == 0) {
            rateStart = now;
        }
        rateBytes += bytes;
        rateFrames++;
        if (now - rateStart >= 1000) {
            int sent = rateBytes;
            int kbps = (int) (sent * 8L / (now - rateStart));
            int frames = (int) (rateFrames * 1000L / (now - rateStart));
            rateStart = now;
            rateBytes = 0;
            rateFrames = 0;
            if (onDataRateChangedListener != null) {
                onDataRateChangedListener.onDataRateChanged(kbps, sent);
                onDataRateChangedListener.onFrameRateCalculate(frames);
            }
        }
    }

    /** Shows a still picture, e.g. the last snapshot while the camera connects. */
    public void addBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            drawPicture(bitmap);
        }
    }

    public void clearView() {
        clearPicture();
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        redraw();
    }

    /**
     * Switches to a stream played from a URL (a TX camera's FLV stream). This view decodes only
     * the frames handed to addAvFrame, so it keeps the URL and starts over with an empty picture.
     */
    public void resetPlayer(String url) {
        this.streamUrl = url;
        clearPicture();
    }

    public void release() {
        paused = true;
        onDataRateChangedListener = null;
        onMotionClickListener = null;
        onPizJumpListener = null;
        hardDecodeExceptionCallback = null;
        decodeOneVideoFrameCallback = null;
        clearPicture();
    }

    public void layOutLandscape() {
        setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void layOutPortrait(int width, int height) {
        setSize(width, height);
    }

    protected void setSize(int width, int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            return;
        }
        lp.width = width;
        lp.height = height;
        setLayoutParams(lp);
    }
}
