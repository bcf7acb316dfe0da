/*
 * Hardware decoding path for the video view. A worker thread takes frames from the view's blocking
 * queue and feeds a MediaCodec that renders into a Surface. That Surface wraps a SurfaceTexture
 * built on the external OES texture created in initial. When a decoded image arrives,
 * onFrameAvailable sets updateSurface and requests a render. drawFrame then latches the image on
 * the GL thread, refreshes the texture matrix, copies the OES texture through GlslFilter into an
 * ordinary Photo, applies the app filters and calls setPhoto. The codec is rebuilt whenever the
 * frame size or codec id changes, and decoder failures are reported through onHardDecodeException.
 */
package com.xiaomi.fastvideo;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.AttributeSet;
import android.view.Surface;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * 基于GPU解码
 */
public class VideoGlTextureViewGPU extends VideoGlTextureView implements SurfaceTexture.OnFrameAvailableListener {

    private static final String TAG = "VideoDecoderGPU";

    /****************Core member****************/
    volatile boolean updateSurface = false;
    /**
     * OES texture name; it must be created before the decode thread starts, because doInitial
     * reads it to build the SurfaceTexture.
     */
    int mSurfaceTextureId;
    /**
     * 4x4 transform filled by SurfaceTexture on each latch and passed on to the OES filter.
     */
    float[] mTextureMatrix = new float[16];
    GlslFilter mTextureFilter;
    /**
     * mTexturePhoto only wraps the OES texture id, while mPhoto is the ordinary texture the OES
     * image is copied into.
     */
    Photo mTexturePhoto, mPhoto;
    /**
     * Volatile because release nulls it on one path while drawFrame reads it.
     */
    volatile VideoDecodeThread mVideoDecodeThread;

    public VideoGlTextureViewGPU(Context context, AttributeSet attrs, HardDecodeExceptionCallback callback, DecodeOneVideoFrameCallback decodeOneVideoFrameCallback, String model) {
        super(context, attrs, callback, decodeOneVideoFrameCallback, model);
    }

    @Override
    public void drawFrame() {
        super.drawFrame();

        if (mVideoDecodeThread == null) {
            return;
        }
        int videoW = mVideoDecodeThread.getVideoWidth();
        int videoH = mVideoDecodeThread.getVideoHeight();

        // Both sizes stay 0 until the decoder releases its first output buffer, so nothing is
        // drawn before the first decoded picture.
        if (videoW == 0 || videoH == 0) {
            return;
        }

        if (mPhoto == null) {
            mPhoto = Photo.create(videoW, videoH);
        } else {
            mPhoto.updateSize(videoW, videoH);
        }

        if (mTexturePhoto == null) {
            mTexturePhoto = new Photo(mSurfaceTextureId, videoW, videoH);
        }
        // Same lock as the synchronized onFrameAvailable, so a frame signalled between the check
        // and the reset cannot be lost.
        synchronized (this) {
            if (updateSurface) {
                // updateTexImage binds the image in the GL context current on the calling thread,
                // which is why it runs here on the render thread rather than on the decode thread.
                mVideoDecodeThread.updateSurfaceTexture(mTextureMatrix);
                mTextureFilter.updateTextureMatrix(mTextureMatrix);
                updateSurface = false;
            }
        }
        RendererUtils.checkGlError("drawFrame");
        mTextureFilter.process(mTexturePhoto, mPhoto);
        Photo photo = appFilter(mPhoto);

        setPhoto(photo);
    }

    /**
     * Package-private accessor read by the decode thread in doInitial.
     */
    int getSurfaceTextureId() {
        return mSurfaceTextureId;
    }

    @Override
    protected void initial() {
        super.initial();
        //OES
        mTextureFilter = new GlslFilter(getContext());
        mTextureFilter.setType(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        mTextureFilter.initial();

        mSurfaceTextureId = RendererUtils.createTexture();

        // bind the texture prepared for the decoder
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mSurfaceTextureId);
        RendererUtils.checkGlError("glBindTexture mTextureID");

        // No mipmapping on an external texture
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        // Clamp to edge is the only option
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GL10.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GL10.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        // Reset so a signal left over from an earlier session does not trigger a latch on the new
        // texture.
        updateSurface = false;
        RendererUtils.checkGlError("surfaceCreated");
        // Start up the video decoding thread.
        mVideoDecodeThread = new VideoDecodeThread(this);
        mVideoDecodeThread.start();
    }

    @Override
    synchronized public void onFrameAvailable(SurfaceTexture arg0) {
        updateSurface = true;
        requestRender();
    }

    @Override
    protected void release() {
        super.release();
        if (mVideoDecodeThread != null) {
            // The thread frees its SurfaceTexture, Surface and codec itself in doRelease; nulling
            // the field makes drawFrame return early from now on.
            mVideoDecodeThread.stopThreadAsyn();
            mVideoDecodeThread = null;
        }

        RendererUtils.clearTexture(mSurfaceTextureId);
        mTexturePhoto = null;

        mTextureFilter.release();
        if (mPhoto != null) {
            mPhoto.clear();
            mPhoto = null;
        }
    }

    /**
     * Thread to decode videos.
     * Takes frames from the view's frame queue.
     */
    static class VideoDecodeThread extends WorkThread {

        public VideoDecodeThread(VideoGlTextureViewGPU videoGlSurfaceViewGPU) {
            super("VideoDecodeThread");
            // Weak reference so the thread does not keep the view alive; every use checks get()
            // for null first.
            mVideoGlSurfaceViewGPURef = new WeakReference<>(videoGlSurfaceViewGPU);
            MiLog.D(TAG + " VideoDecodeThread start");
        }

        private MediaCodec decoder;
        private ByteBuffer[] inputBuffers;
        private ByteBuffer[] outputBuffers;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        /**
         * Timeouts are in microseconds (2 ms), so neither dequeue call stalls the work loop for
         * long.
         */
        private static final int DEQUEUE_INPUT_TIMEOUT = 2000;//us
        private static final int DEQUEUE_OUTPUT_TIMEOUT = 2000;//us
        DecoderProperties mDecoderProperties;
        Surface mSurface;
        SurfaceTexture mSurfaceTexture;

        /**
         * Size taken from the codec's output format; written here and read by the GL thread in
         * drawFrame.
         */
        int mVideoWidth, mVideoHeight;

        /**
         * A frame that found no free input buffer; it is retried before taking a new frame from
         * the queue.
         */
        VideoFrame mRemainFrame;
        /**
         * Last configured codec id and size; all start at 0, so the first frame always triggers
         * configuration.
         */
        short codecId = 0;
        int mWidth;

        int mHeight;

        WeakReference<VideoGlTextureViewGPU> mVideoGlSurfaceViewGPURef;

        /**
         * Once set, doRepeatWork drops every frame until doInitial resets it; set when no decoder
         * properties are found or configuration throws.
         */
        volatile boolean mInitialError = false;

        @Override
        protected void doInitial() {
            MiLog.D(TAG + " doInitial");
            mWidth = 0;
            mHeight = 0;
            // If the view is already gone, the SurfaceTexture is built on texture 0.
            int surfaceTextureId = 0;
            if (mVideoGlSurfaceViewGPURef != null && mVideoGlSurfaceViewGPURef.get() != null) {
                surfaceTextureId = mVideoGlSurfaceViewGPURef.get().getSurfaceTextureId();
            }

            // Set up the SurfaceTexture for the codec to render to.
            mSurfaceTexture = new SurfaceTexture(surfaceTextureId);
            mSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture arg0) {
                    if (mVideoGlSurfaceViewGPURef != null && mVideoGlSurfaceViewGPURef.get() != null) {
                        mVideoGlSurfaceViewGPURef.get().onFrameAvailable(arg0);
                    }
                }
            });
            mSurface = new Surface(mSurfaceTexture);
            mInitialError = false;
        }

        @Override
        protected void doRelease() {
            MiLog.d(TAG, "doRelease");
            // The listener is detached before release so no frame callback reaches the view
            // afterwards.
            mSurfaceTexture.setOnFrameAvailableListener(null);
            mSurfaceTexture.release();
            mSurface.release();
            mVideoGlSurfaceViewGPURef = null;
            releaseMediaDecode();
            MiLog.D(TAG + " VideoDecodeThread stop");
        }

        void releaseMediaDecode() {
            MiLog.D(TAG + " releaseMediaDecode");
            if (decoder != null) {
                try {
                    decoder.stop();
                    decoder.release();
                    decoder = null;
                    MiLog.d(TAG, "Release decoder success");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Example: codecId 81 configures "video/hevc"; any other id, including 0, configures
         * "video/avc".
         */
        void configureMediaDecode(int width, int height, short codecId) {
            MiLog.D(TAG + " configureMediaDecode width:" + width + " height:" + height);

            String mime = "video/avc";
            if (codecId == 81) {
                mime = "video/hevc";
            }

            try {
                MediaFormat format = MediaFormat.createVideoFormat(mime, width, height);
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, mDecoderProperties.colorFormat);
                MiLog.D(TAG + " Codec Name--------" + mDecoderProperties.codecName + "Codec Format--------" + mDecoderProperties.colorFormat);

                try {
                    decoder = MediaCodec.createByCodecName(mDecoderProperties.codecName);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Passing mSurface makes the codec render output into the SurfaceTexture instead
                // of handing pixels back in buffers.
                decoder.configure(format, mSurface, null, 0);
                decoder.start();
                inputBuffers = decoder.getInputBuffers();
                outputBuffers = decoder.getOutputBuffers();
            } catch (Exception e) {
                // Any configure failure marks the thread as failed, frees the codec and reports
                // the exception to the view.
                mInitialError = true;
                releaseMediaDecode();
                if (mVideoGlSurfaceViewGPURef != null && mVideoGlSurfaceViewGPURef.get() != null) {
                    mVideoGlSurfaceViewGPURef.get().onHardDecodeException(e);
                }
            }
        }

        @Override
        protected int doRepeatWork() throws InterruptedException {
            VideoFrame videoFrame;
            // Checked again after taking a frame, because the take may block for a long time while
            // the thread is being stopped.
            if (!mIsRunning) {
                return 0;
            }

            if (mRemainFrame != null) {
                videoFrame = mRemainFrame;
                mRemainFrame = null;
            } else {
                if (mVideoGlSurfaceViewGPURef != null && mVideoGlSurfaceViewGPURef.get() != null) {
                    videoFrame = mVideoGlSurfaceViewGPURef.get().takeVideoFrame();
                } else {
                    videoFrame = null;
                }
            }
            if (!mIsRunning) {
                return 0;
            }

            long begin = System.currentTimeMillis();

            if (videoFrame == null || videoFrame.data == null) {
                return 0;
            }

            if (mInitialError) {
                return 0;
            }

            // Example: the first frame finds decoder null and configures it; a later switch from
            // 640x360 to 1280x720 releases and reconfigures the codec before queuing that frame.
            if (decoder == null || videoFrame.width != mWidth || videoFrame.height != mHeight ||
                    videoFrame.codecId != codecId) {
                MiLog.D(TAG + " release media decoder, isIFrame:" + videoFrame.isIFrame + " (" + mWidth + "," + mHeight + ")-->(" + videoFrame.width + "," + videoFrame.height + ")");

                mWidth = videoFrame.width;
                mHeight = videoFrame.height;
                codecId = videoFrame.codecId;

                // Codec id 81 looks up H.265 decoder properties; every other id uses the H.264
                // lookup.
                if (codecId == 81) {
                    mDecoderProperties = AndroidH265DecoderUtil.findAVCDecoder();
                } else {
                    mDecoderProperties = AndroidH264DecoderUtil.findAVCDecoder();
                }

                if (mDecoderProperties == null) {
                    //发生错误，编码格式不支持
                    mInitialError = true;
                    releaseMediaDecode();
                    if (mVideoGlSurfaceViewGPURef != null && mVideoGlSurfaceViewGPURef.get() != null) {
                        mVideoGlSurfaceViewGPURef.get().onHardDecodeException(new Exception("not fond decode property"));
                    }
                    return 0;
                }

                // The old codec is released before a new one is created, so only one instance
                // exists at a time.
                releaseMediaDecode();
                configureMediaDecode(mWidth, mHeight, codecId);
            }

            // Configuration can fail and leave decoder null; the frame is then dropped.
            if (decoder == null) {
                return 0;
            }

            int inIndex = decoder.dequeueInputBuffer(DEQUEUE_INPUT_TIMEOUT);
            if (inIndex >= 0) {
                ByteBuffer buffer = inputBuffers[inIndex];
                // Rewind moves the position back to 0 so the frame is copied to the start of the
                // buffer.
                buffer.rewind();
                buffer.put(videoFrame.data);
                // The timestamp is multiplied by 1000 to give MediaCodec a presentation time in
                // microseconds.
                decoder.queueInputBuffer(inIndex, 0, videoFrame.data.length, videoFrame.timeStamp * 1000L, 0);
            } else {
                // no input buffer free, retry this frame on the next round
                mRemainFrame = videoFrame;
            }

            // Drains every ready output buffer; releasing with render true pushes each one to the
            // Surface, which fires onFrameAvailable.
            while (mIsRunning) {
                int outIndex = decoder.dequeueOutputBuffer(info, DEQUEUE_OUTPUT_TIMEOUT);
                if (outIndex >= 0) {
                    MediaFormat format = decoder.getOutputFormat();
                    // Width and height are re-read from the output format for each buffer, so
                    // drawFrame sees size changes as soon as they are rendered.
                    mVideoWidth = format.getInteger("width");
                    mVideoHeight = format.getInteger("height");
                    decoder.releaseOutputBuffer(outIndex, true);
                } else if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputBuffers = decoder.getOutputBuffers();
                } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // keep draining
                } else {
                    // Reached on a timeout or any other negative code. Unlike the software path,
                    // the callback here fires for every input frame, not only I-frames.
                    long decodeTime = System.currentTimeMillis() - begin;
                    if (mVideoGlSurfaceViewGPURef != null && mVideoGlSurfaceViewGPURef.get() != null) {
                        mVideoGlSurfaceViewGPURef.get().onDecodeOneVideoFrameFinish(videoFrame);
                        mVideoGlSurfaceViewGPURef.get().onDecodeTime(decodeTime);
                    }

                    MiLog.d(TAG, "decode " + videoFrame.toString() + ", decodeTime:" + decodeTime);
                    return 0;
                }
            }

            return 0;
        }

        /**
         * Called from drawFrame on the GL thread under the view's lock.
         */
        public void updateSurfaceTexture(float[] mTMatrix) {
            mSurfaceTexture.updateTexImage();
            mSurfaceTexture.getTransformMatrix(mTMatrix);
        }

        public int getVideoHeight() {
            return mVideoHeight;
        }

        public int getVideoWidth() {
            return mVideoWidth;
        }
    }

    /**
     * Blocks until a frame is queued; called only from the decode thread.
     */
    VideoFrame takeVideoFrame() throws InterruptedException {
        return mAVFrameQueue.take();
    }

}
