/*
 * Decodes H.264 frames on a worker thread and hands each picture to a callback as an RGB_565
 * bitmap. addAvFrame is the producer: it queues frames under OBJECT and wakes the worker through
 * mWaitObject, and drops non-I-frames while the queue is too long. The worker polls frames,
 * recreates the native decoder and bitmap whenever the frame size changes, decodes into one shared
 * ByteBuffer and copies it into the bitmap. startDecode must run before frames are consumed, and
 * stopDecode wakes the worker so it leaves its loop and releases its buffer and bitmaps.
 */
package com.dorvania.camera.sdk;

import android.graphics.Bitmap;

import com.syvolin.log.AntsLog;
import com.tutk.IOTC.AVFrame;
import com.video.h264.LysH264Decode;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.LinkedList;

public class AntsVideoDecoder {

    private static Boolean isVideoDecoderInited = false;
    private boolean isRunning;
    private boolean waitIFrame;
    private AntsVideoDecoderCallback antsVideoDecoderCallback;

    /**
     * Filled by addAvFrame and drained by the worker; mutations are guarded by OBJECT.
     */
    public LinkedList<AVFrame> videoFrameQueue = new LinkedList<AVFrame>();
    private ThreadDecodeVideo mThreadDecodeVideo;
    private final Object mWaitObject = new Object();
    private final Object OBJECT = new Object();
    private static final String TAG = "AntsVideoDecoder";
    /**
     * 7,372,800 bytes, the size of the RGB buffer; at 2 bytes per pixel this is exactly a
     * 2560x1440 frame.
     */
    static final int MAX_FRAMEBUF = 3686400 * 2;
    private static final int MAX_DELAY_FRAME = 50;

    public void setAntsVideoDecoderCallback(AntsVideoDecoderCallback antsVideoDecoderCallback) {
        this.antsVideoDecoderCallback = antsVideoDecoderCallback;
    }

    public void startDecode() {
        isRunning = true;
        mThreadDecodeVideo = new ThreadDecodeVideo();
        mThreadDecodeVideo.start();
    }

    /**
     * Stopping wakes the worker so it can leave its loop; the worker recycles the current bitmap
     * once it has left it.
     */
    public void stopDecode() {
        isRunning = false;
        if (mThreadDecodeVideo != null) {
            mThreadDecodeVideo.stopThread();
            mThreadDecodeVideo = null;
        }
    }

    private class ThreadDecodeVideo extends Thread {
        private LysH264Decode mLysH264Decode;
        private Bitmap mBitmap = null;
        /**
         * Holds the previous bitmap after a size change so it is recycled only after the next
         * successful decode has delivered the new one.
         */
        private Bitmap mOldBitmap;
        private ByteBuffer mBuffer = null;
        private int lastWidth = 0;
        private int lastHeight = 0;
        private volatile boolean running = true;

        @Override
        public void run() {
            mBuffer = ByteBuffer.allocate(MAX_FRAMEBUF);
            while (running) {
                if (videoFrameQueue.size() > 0) {
                    AVFrame avFrame;
                    synchronized (OBJECT) {
                        avFrame = videoFrameQueue.poll();
                    }
                    // Frames that are null or too large for the buffer are skipped without
                    // touching the decoder state.
                    if (avFrame == null || !isFrameSizeSupported(avFrame.getVideoWidth(), avFrame.getVideoHeight())) continue;
                    // A changed width or height, or a missing or recycled bitmap, forces a fresh
                    // decoder and a bitmap of the new size.
                    if (lastWidth != avFrame.getVideoWidth() || lastHeight != avFrame.getVideoHeight() || mBitmap == null || mBitmap.isRecycled()) {
                        restartDecode(avFrame.getVideoWidth(), avFrame.getVideoHeight());
                        lastWidth = avFrame.getVideoWidth();
                        lastHeight = avFrame.getVideoHeight();
                    }
                    if (decode(mLysH264Decode, avFrame, mBitmap)) {
                        if (antsVideoDecoderCallback != null) {
                            if (mBitmap != null) {
                                antsVideoDecoderCallback.onVideoDecoded(mBitmap);
                            }
                        }
                        if (mOldBitmap != null) {
                            mOldBitmap.recycle();
                            mOldBitmap = null;
                        }
                    }
                } else {
                    // 等待
                    synchronized (mWaitObject) {
                        try {
                            // Re-checking under the lock that addAvFrame and stopThread notify on
                            // means a frame or stop signal arriving just before wait is not
                            // missed.
                            if (running && videoFrameQueue.size() == 0) {
                                mWaitObject.wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // After the loop the buffer is released and both bitmaps are recycled, so consumers
            // must not hold the last bitmap past stopDecode.
            if (mBuffer != null) {
                ((Buffer) mBuffer).clear();
            }
            mBuffer = null;
            if (mOldBitmap != null) {
                mOldBitmap.recycle();
                mOldBitmap = null;
            }
            if (mBitmap != null && !mBitmap.isRecycled()) {
                mBitmap.recycle();
                mBitmap = null;
            }
            System.gc();
        }

        private boolean isFrameSizeSupported(int videoWidth, int videoHeight) {
            if (videoWidth <= 0 || videoHeight <= 0) return false;
            // RGB_565 uses 2 bytes per pixel
            return (long) videoWidth * (long) videoHeight * 2L <= MAX_FRAMEBUF;
        }

        private boolean decode(LysH264Decode mLysH264Decode, AVFrame avFrame, Bitmap bitmap) {
            boolean isDecoded = false;
            int frameSize = avFrame.getFrmSize();
            if (frameSize > 0) {
                // A positive return means a picture is ready; otherwise the frame is consumed and
                // false is returned with no callback.
                int nWidthHeight = LysH264Decode.L264Decode_DecodeFrameEx(mLysH264Decode.H264decode, avFrame.frmData, frameSize);
                if (nWidthHeight > 0) {
                    ((Buffer) mBuffer).clear();
                    LysH264Decode.L264YUV2RGB(mLysH264Decode.H264decode, mBuffer.array(), 1);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.copyPixelsFromBuffer(mBuffer);
                    }
                    // Reported as decoded even if the bitmap was recycled and nothing was copied.
                    isDecoded = true;
                }
            }
            return isDecoded;
        }

        private void restartDecode(int videoWidth, int videoHeight) {
            // Zero-sized frames leave the current decoder and bitmap in place.
            if (videoWidth == 0 || videoHeight == 0) return;
            if (mLysH264Decode != null) {
                mLysH264Decode.destroy();
                mLysH264Decode = null;
            }

            mLysH264Decode = new LysH264Decode();
            mLysH264Decode.init();

            // The bitmap is replaced only when its size differs or it is gone, while the native
            // decoder is always recreated.
            if (mBitmap == null || mBitmap.isRecycled() || mBitmap.getWidth() != videoWidth || mBitmap.getHeight() != videoHeight) {
                if (mBitmap != null) {
                    mOldBitmap = mBitmap;
                }
                mBitmap = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.RGB_565);
            }
        }

        public void stopThread() {
            // Clears both flags, then notifies under the wait lock so a waiting worker wakes and
            // sees running false.
            isRunning = false;
            running = false;
            synchronized (mWaitObject) {
                mWaitObject.notifyAll();
            }
        }
    }

    /**
     * After the queue grows past MAX_DELAY_FRAME, non-I-frames are dropped, both queued ones and
     * incoming ones, until the next I-frame arrives. Only I-frames are kept.
     */
    public void addAvFrame(AVFrame avFrame) {
        synchronized (OBJECT) {
            AntsLog.d("avFrame", "add:" + avFrame.getFrmNo() + "====" + avFrame.isIFrame());
            // For example, at 51 queued frames the queue is pruned and a following P-frame is
            // dropped until an I-frame clears waitIFrame.
            if (videoFrameQueue.size() > MAX_DELAY_FRAME) {
                clearNonIFrame();
                waitIFrame = true;
            }
            if (!avFrame.isIFrame()) {
                if (waitIFrame) {
                    return;
                }
            } else {
                waitIFrame = false;
            }
            videoFrameQueue.add(avFrame);
            synchronized (mWaitObject) {
                mWaitObject.notifyAll();
            }
        }
    }
    public void clearBuffer() {
        synchronized (OBJECT) {
            videoFrameQueue.clear();
        }
    }

    /**
     * Walks from the tail down to index 1, so the head frame survives even if it is not an
     * I-frame; [P,P,I,P] becomes [P,I].
     */
    private void clearNonIFrame() {
        synchronized (OBJECT) {
            for (int i = videoFrameQueue.size() - 1; i > 0; i--) {
                AVFrame avFrame = videoFrameQueue.get(i);
                if (!avFrame.isIFrame()) {
                    videoFrameQueue.remove(i);
                }
            }
        }
    }

}
