/*
 * Software decoding path for the video view. On the GL render thread, drawFrame polls one frame
 * from the shared queue and decodes it into three GL textures. It recreates the decoder whenever
 * the frame size or codec id changes. It then converts the textures into a Photo through
 * YUVFilter, runs the app filters and passes the result to setPhoto. initial builds the textures
 * and filters and sets mInitialed, and release clears that flag and frees everything, so drawFrame
 * does nothing before initial or after release.
 */
package com.xiaomi.fastvideo;

import android.content.Context;
import android.opengl.GLES20;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.decoder.xiaomi.AntsDecoder;
import com.decoder.xiaomi.MiDecoder;
import com.decoder.xiaomi.a_2;

public class VideoGlTextureViewFFMPEG extends VideoGlTextureView {

    private static final String TAG = "VideoDecoderFFMPEG";

    /**
     * Starts at 0, so initial builds no decoder and the first frame whose codec id differs creates
     * it in drawFrame.
     */
    public short codecId = 0;
    /**
     * Volatile because it gates drawFrame and is flipped by initial and release.
     */
    volatile boolean mInitialed = false;
    YUVFilter mYUVFilter;
    Photo mPhoto;
    LineFilter lineFilter;
    private boolean isFirst = true;
    a_2 mDecoder;
    /**
     * Three texture names generated in initial, handed in index order to both toTextureDecoder and
     * YUVFilter, so the two must agree on the order.
     */
    int[] mYUVTextures;

    int mWidth, mHeight;

    public VideoGlTextureViewFFMPEG(Context context, AttributeSet attrs, HardDecodeExceptionCallback callback,
                                    DecodeOneVideoFrameCallback decodeOneVideoFrameCallback, String model) {
        super(context, attrs, callback, decodeOneVideoFrameCallback, model);
    }

    @Override
    public void drawFrame() {
        super.drawFrame();
        if (!mInitialed) {
            return;
        }

        // Non-blocking poll: with an empty queue nothing is decoded or drawn on this pass.
        VideoFrame videoFrame = mAVFrameQueue.poll();
        if (videoFrame != null && videoFrame.data != null) {
            long begin = System.currentTimeMillis();
            // Example: a stream going from 1280x720 to 1920x1080 releases the old decoder and
            // builds a new one for the new codec id before decoding this frame.
            if (videoFrame.width != mWidth || videoFrame.height != mHeight ||
                    videoFrame.codecId != codecId) {
                mWidth = videoFrame.width;
                mHeight = videoFrame.height;
                codecId = videoFrame.codecId;
                if (mDecoder != null) {
                    mDecoder.releaseDecoder();
                }

                // Only the model "y31" gets MiDecoder, here and in initial; every other
                // model gets AntsDecoder.
                if (!TextUtils.isEmpty(model) && model.equals("y31")) {
                    MiLog.d(TAG, "J4A MiDecoder");
                    mDecoder = new MiDecoder(codecId);
                } else {
                    MiLog.d(TAG, "J4A AntsDecoder");
                    mDecoder = new AntsDecoder(codecId);
                }
            }
            if (mDecoder.decodeDecoder(videoFrame.data, videoFrame.data.length, videoFrame.timeStamp)) {
                if (mDecodeOneVideoFrameCallback != null && mDecodeOneVideoFrameCallback.get() != null) {
                    // Only the very first decoded frame and later I-frames are reported to the
                    // callback.
                    if (isFirst || videoFrame.isIFrame) {
                        mDecodeOneVideoFrameCallback.get().onDecodeOneVideoFrameFinish(videoFrame);
                    }
                }
                isFirst = false;

                // A negative result leaves the previous Photo on screen and also skips the render
                // request and timing below.
                if (mDecoder.toTextureDecoder(mYUVTextures[0], mYUVTextures[1], mYUVTextures[2]) < 0) {
                    return;
                }
                // The Photo is sized from the decoder's own output size, not from the frame
                // header.
                if (mPhoto == null) {
                    mPhoto = Photo.create(mDecoder.getWidthDecoder(), mDecoder.getHeightDecoder());
                } else {
                    mPhoto.updateSize(mDecoder.getWidthDecoder(), mDecoder.getHeightDecoder());
                }
                mYUVFilter.process(null, mPhoto);
                // When isOpenMotion is set, appFilter3 is used, which relies on the lineFilter
                // registered in initial via setFilter3.
                Photo photo = isOpenMotion ? appFilter3(mPhoto) : appFilter(mPhoto);
                RendererUtils.checkGlError("process");
                setPhoto(photo);
                MiLog.d(TAG, "decode set photo " + videoFrame.toString());
                RendererUtils.checkGlError("setPhoto");
            } else {
                MiLog.d(TAG, "decode got no picture " + videoFrame.toString());
            }
            // Requesting another render after each polled frame makes the view drain the queue one
            // frame per draw.
            if (mAVFrameQueue.size() >= 0) {
                requestRender();
            }
            // Measured time covers decoding, texture upload and filtering.
            long decodeTime = System.currentTimeMillis() - begin;
            onDecodeTime(decodeTime);
            MiLog.d(TAG, "decode " + videoFrame.toString() + ", decodeTime:" + decodeTime);
        }
    }

    @Override
    protected void initial() {
        super.initial();
        if (codecId != 0) {
            if (!TextUtils.isEmpty(model) && model.equals("y31")) {
                mDecoder = new MiDecoder(codecId);
            } else {
                mDecoder = new AntsDecoder(codecId);
            }
        }
        mYUVFilter = new YUVFilter(getContext());
        mYUVFilter.initial();
        mYUVTextures = new int[3];
        GLES20.glGenTextures(mYUVTextures.length, mYUVTextures, 0);
        mYUVFilter.setYuvTextures(mYUVTextures);
        // Textures and YUVFilter must exist before this flag is set, because drawFrame uses them
        // as soon as it sees true.
        mInitialed = true;
        lineFilter = new LineFilter(getContext());
        setFilter3(lineFilter);
    }

    @Override
    protected void release() {
        super.release();
        // Cleared first so a drawFrame racing with teardown returns before touching the decoder or
        // textures.
        mInitialed = false;
        if (mDecoder != null) {
            mDecoder.releaseDecoder();
            mDecoder = null;
        }
        if (mYUVFilter != null) {
            mYUVFilter.release();
            mYUVFilter = null;
            // Textures are deleted only when the filter exists, which is the case only after
            // initial has run.
            GLES20.glDeleteTextures(mYUVTextures.length, mYUVTextures, 0);
        }

        if (lineFilter != null) {
            lineFilter.release();
            lineFilter = null;
        }

        if (mPhoto != null) {
            mPhoto.clear();
            mPhoto = null;
        }
    }

}
