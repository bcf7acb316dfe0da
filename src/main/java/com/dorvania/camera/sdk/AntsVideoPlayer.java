/*
 * Adapts AntsVideoPlayer3 to the older player's listener forms by wrapping them in the base
 * class's listener types and forwarding only the callbacks the older forms have. Each frame given
 * to addAvFrame goes to the base player first. It is then kept as lastYUVData when its buffer can
 * hold a YUV420p picture of its size. addYUVData can also set that picture and show its luma as a
 * grey bitmap. The layout methods record the orientation they apply for getOrientation.
 */
package com.dorvania.camera.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.syvolin.camera.sdk.AntsVideoPlayer3;
import com.syvolin.camera.sdk.AntsVideoPlayer4;
import com.syvolin.camera.sdk.YUVData;
import com.tutk.IOTC.AVFrame;

/**
 * The older version's live picture, under the name its player uses: the app's AntsVideoPlayer3,
 * telling the older listeners' forms, and keeping the last whole picture (YUV420p) for a snapshot.
 */
public class AntsVideoPlayer extends AntsVideoPlayer3 {

    public interface OnDataRateChangedListener {
        /** dataRate: kbit/s over the last second. */
        void onDataRateChanged(int dataRate);

        void onLongTimeNoDataHappened();

        void onLongTimeDecodeErrorHappened();
    }

    public interface OnScaleChangeListener {
        void onScale(float factor);
    }

    private YUVData lastYUVData;
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    public AntsVideoPlayer(Context context) {
        super(context);
    }

    public AntsVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDataRateChangedListener(final OnDataRateChangedListener listener) {
        super.setOnDataRateChangedListener(new AntsVideoPlayer4.OnDataRateChangedListener() {
            @Override
            public void onDataRateChanged(int kbps, int bytes) {
                // The byte count is dropped; only kbit/s reaches the older listener.
                listener.onDataRateChanged(kbps);
            }

            // The frame-rate and full-buffer events have no form in the older interface and are
            // ignored.
            @Override
            public void onFrameRateCalculate(int frameRate) {
            }

            @Override
            public void onFrameBufferIsFull() {
            }

            @Override
            public void onLongTimeDecodeErrorHappened() {
                listener.onLongTimeDecodeErrorHappened();
            }

            @Override
            public void onLongTimeNoDataHappened() {
                listener.onLongTimeNoDataHappened();
            }
        });
    }

    public void setOnScaleChangeListener(final OnScaleChangeListener listener) {
        super.setOnScaleChangeListener(new AntsVideoPlayer3.OnScaleChangeListener() {
            @Override
            public void onScaleChanged(float curScaleFactor) {
                listener.onScale(curScaleFactor);
            }
        });
    }

    @Override
    public void addAvFrame(AVFrame frame) {
        // The base player gets every frame, even one too short to keep.
        super.addAvFrame(frame);
        if (frame != null && frame.frmData != null) {
            int w = frame.getVideoWidth();
            int h = frame.getVideoHeight();
            // A YUV420p picture needs w*h luma bytes plus a quarter of that for each of the two
            // chroma planes, 1.5*w*h in all. A 640x360 frame needs at least 345600 bytes; a
            // shorter buffer leaves the previous picture kept.
            if (w > 0 && h > 0 && frame.frmData.length >= w * h * 3 / 2) {
                lastYUVData = new YUVData(frame.frmData, w, h);
            }
        }
    }

    /** Shows a kept picture (the last one of the camera) until frames come. */
    public void addYUVData(YUVData yuvData) {
        // Only the luma plane of width*height bytes is checked, since toBitmap reads nothing else.
        // A null or short picture is ignored and does not replace the kept one.
        if (yuvData == null || yuvData.yuvbuf == null || yuvData.yuvbuf.length < yuvData.width * yuvData.height) {
            return;
        }
        lastYUVData = yuvData;
        addBitmap(toBitmap(yuvData));
    }

    public YUVData getLastYUVData() {
        return lastYUVData;
    }

    @Override
    public void layOutLandscape() {
        orientation = Configuration.ORIENTATION_LANDSCAPE;
        super.layOutLandscape();
    }

    @Override
    public void layOutPortrait() {
        orientation = Configuration.ORIENTATION_PORTRAIT;
        super.layOutPortrait();
    }

    /** How the picture was laid out last (Configuration.ORIENTATION_*). */
    public int getOrientation() {
        return orientation;
    }

    public void showSurfaceView() {
        setVisibility(VISIBLE);
    }

    public void hideSurfaceView() {
        setVisibility(INVISIBLE);
    }

    /** The picture's luma as a grey bitmap, as the app's player shows a frame. */
    public static Bitmap toBitmap(YUVData yuvData) {
        int[] pixels = new int[yuvData.width * yuvData.height];
        for (int i = 0; i < pixels.length; i++) {
            int y = yuvData.yuvbuf[i] & 0xff;
            // Each luma byte, read unsigned, fills red, green and blue at full alpha, so a luma of
            // 128 gives 0xFF808080.
            pixels[i] = 0xff000000 | (y << 16) | (y << 8) | y;
        }
        return Bitmap.createBitmap(pixels, yuvData.width, yuvData.height, Bitmap.Config.ARGB_8888);
    }
}
