/*
 * Decodes H.264 frames fed through addAvFrame on a worker thread into an RGB_565 bitmap and hands
 * each decoded picture to a callback. Producers append to videoFrameQueue under OBJECT and wake
 * the worker through mWaitObject. The worker polls one frame at a time, rebuilds the decoder and
 * bitmap when the frame size changes, and decodes through LysH264Decode into a shared byte buffer
 * that is copied into the bitmap. When the queue backs up, non-I-frames are discarded and later
 * P-frames are dropped until an I-frame arrives. startDecode starts the worker and stopDecode ends
 * it; the worker then frees its decoder and buffers.
 */
package com.dorvania.camera.sdk;

import android.graphics.Bitmap;
import android.util.Log;

import com.tutk.IOTC.AVFrame;
import com.video.h264.LysH264Decode;

import java.nio.ByteBuffer;
import java.util.LinkedList;

public class AntsVideoDecoderBak {

    private static final String TAG = "AntsVideoDecoder";
    /**
     * Adding a frame while 51 or more are queued triggers the trim.
     */
    private static final int MAX_DELAY_FRAME = 50;
    /**
     * Shared by producer and worker. Every access here holds OBJECT except the worker's emptiness
     * checks.
     */
    public LinkedList<AVFrame> videoFrameQueue = new LinkedList<AVFrame>();

    private final Object OBJECT = new Object();
    private ThreadDecodeVideo mThreadDecodeVideo;
    private boolean isRunning;
    /**
     * Set when the backlog is trimmed. While it is true, incoming P-frames are dropped, and the
     * next I-frame clears it.
     */
    private boolean waitIFrame;
    private static Boolean isVideoDecoderInited = false;
    private AntsVideoDecoderCallback antsVideoDecoderCallback;

    /**
     * The RGB output buffer is sized at 2560 x 1440 pixels of two bytes each (RGB_565), shared by every decoded frame.
     */
    static final int MAX_FRAMEBUF = 2560 * 1440 * 2;


    private final Object mWaitObject = new Object();
    public void setAntsVideoDecoderCallback(AntsVideoDecoderCallback antsVideoDecoderCallback){
        this.antsVideoDecoderCallback = antsVideoDecoderCallback;
    }
    public void startDecode(){
        isRunning=true;
        // Each call starts a new worker and replaces the reference that stopDecode uses.
        mThreadDecodeVideo=new ThreadDecodeVideo();
        mThreadDecodeVideo.start();
    }
    public void stopDecode(){
        this.isRunning = false;
        if(mThreadDecodeVideo!=null){
            // stopThread clears the worker's flag and wakes it. The worker releases its resources
            // on its own thread, which is not joined here.
            mThreadDecodeVideo.stopThread();
            this.mThreadDecodeVideo=null;
        }
    }

    public void addAvFrame(AVFrame avFrame) {
        synchronized (OBJECT) {
            Log.d("avFrame","add:"+avFrame.getFrmNo() +"====" + avFrame.isIFrame());
            if (videoFrameQueue.size() > MAX_DELAY_FRAME) {
                clearNonIFrame();//如果视频积压较多，将非i帧清除
                waitIFrame = true;
            }
            // A P-frame cannot be decoded without the frames that were dropped before it, so
            // it is discarded too until the next I-frame arrives.
            if(!avFrame.isIFrame()){//此帧为非i帧，直接丢掉
                if (waitIFrame) {
                        return;
                }
            } else {
                waitIFrame = false;
            }
            videoFrameQueue.add(avFrame);
            // Wakes the worker if it is waiting for the empty queue to fill.
            synchronized (mWaitObject) {
                mWaitObject.notifyAll();
            }
        }
    }

    private void clearNonIFrame(){
        synchronized (OBJECT) {
            // Walks backwards so removals don't shift indexes not yet visited, and i > 0 leaves
            // the head frame whatever its type. Example: I,P,P,I,P removes indexes 4, 2 and 1,
            // leaving I,I.
            for (int i = videoFrameQueue.size() - 1; i > 0; i--) {
                AVFrame avFrame = videoFrameQueue.get(i);
                if (!avFrame.isIFrame()) {
                    videoFrameQueue.remove(i);
                }

            }
        }
    }
    public void clearBuffer(){
        synchronized (OBJECT) {
            // waitIFrame is left unchanged.
            videoFrameQueue.clear();
        }
    }

    private class ThreadDecodeVideo extends Thread{
        /**
         * Reused for every decoded frame, so the callback gets the same Bitmap object each time,
         * and the next successful decode overwrites its pixels.
         */
        private Bitmap mBitmap = null;
        /**
         * Holds the bitmap replaced by a size change until a frame has been decoded into the new
         * one and delivered.
         */
        private Bitmap mOldBitmap;
        private ByteBuffer mBuffer = null;
        private LysH264Decode mLysH264Decode;
        private int lastWidth = 0;
        private int lastHeight = 0;
        private volatile boolean running = true;
        private void restartDecode(int width,int height){
            if (width == 0 || height == 0)
                return;
            // A size change rebuilds the decoder from scratch and discards its previous state.
            if (mLysH264Decode != null) {
                mLysH264Decode.destroy();
                mLysH264Decode = null;
            }
            mLysH264Decode = new LysH264Decode();
            mLysH264Decode.init();
            // A bitmap already of the new size is kept.
            if (mBitmap == null || mBitmap.getWidth() != width || mBitmap.getHeight() != height) {
               if(mBitmap!=null){
                   this.mOldBitmap=mBitmap;
               }
                mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            }
        }

        @Override
        public void run() {
            // Allocated once per worker at the maximum size, and every frame's RGB output is
            // written into its backing array.
            mBuffer = ByteBuffer.allocate(MAX_FRAMEBUF);
            while (running) {
                // Checked without OBJECT. The poll below takes the lock, and the null check covers
                // a frame removed in the meantime.
                if (videoFrameQueue.size() > 0) {

                    final AVFrame avFrame;
                    synchronized (OBJECT) {
                        avFrame = videoFrameQueue.poll();
                    }
                    if (avFrame == null || avFrame.getVideoWidth() == 0 || avFrame.getVideoHeight() == 0)
                        continue;

                    // lastWidth and lastHeight change only after a successful decode, so a new
                    // size triggers restartDecode again for each frame until one decodes. Example:
                    // going from 1280x720 to 1920x1080 rebuilds at the first 1920x1080 frame and
                    // again for each one that fails.
                    if (lastWidth != avFrame.getVideoWidth() || lastHeight != avFrame.getVideoHeight()) {
                        restartDecode(avFrame.getVideoWidth(), avFrame.getVideoHeight());
                    }
                    boolean result = decode(mLysH264Decode, avFrame, mBitmap);
                    if (result) {
                        lastWidth = avFrame.getVideoWidth();
                        lastHeight = avFrame.getVideoHeight();
                        if (antsVideoDecoderCallback != null && mBitmap != null) {
                            antsVideoDecoderCallback.onVideoDecoded(mBitmap);
                        }
                        // The old bitmap is recycled only after the callback has been handed the
                        // new one.
                        if(this.mOldBitmap!=null){
                            this.mOldBitmap.recycle();
                            this.mOldBitmap=null;
                        }
                    }
                }else{
                    synchronized (mWaitObject) {
                        try {
                            // Rechecked while holding mWaitObject, which addAvFrame and stopThread
                            // also take to notify, so a frame or stop arriving after the outer
                            // check cannot be missed.
                            if (running && videoFrameQueue.size() == 0) {
                                mWaitObject.wait();
                            }
                        } catch (InterruptedException e) {
                            // An interrupt only logs, and the loop goes on and rechecks running.
                            e.printStackTrace();
                        }
                    }
                }
            }
            // This cleanup runs once running is false. Only the pending old bitmap is recycled
            // here, not mBitmap.
            if(mBuffer!=null) {
                mBuffer.clear();
            }
            mBuffer=null;
            if(mOldBitmap!=null) {
                mOldBitmap.recycle();
            }
            mOldBitmap=null;
            if (mLysH264Decode != null) {
                mLysH264Decode.destroy();
                mLysH264Decode = null;
            }
            System.gc();
        }
        private boolean decode(LysH264Decode mLysH264Decode,AVFrame avFrame, Bitmap bitmap) {
            boolean decoded = false;
            int camera_in_video_size = avFrame.getFrmSize();
            // Frames with no payload are not decoded and return false.
            if (camera_in_video_size > 0) {
                int decodeResult = LysH264Decode.L264Decode_DecodeFrameEx(mLysH264Decode.H264decode,avFrame.frmData, camera_in_video_size);
                // A positive result means a picture is ready. clear() resets the position to 0, so
                // copyPixelsFromBuffer reads the converted pixels from the start of the array.
                if (decodeResult > 0) {
                    mBuffer.clear();
                    LysH264Decode.L264YUV2RGB(mLysH264Decode.H264decode,mBuffer.array(), 1);
                    // A null or recycled bitmap still counts as decoded even though no pixels are
                    // copied.
                    if(bitmap!=null&&!bitmap.isRecycled())
                        bitmap.copyPixelsFromBuffer(mBuffer);
                    decoded = true;
                }
            }
            return decoded;
        }

        public void stopThread() {
            // Clears both the outer flag and the worker's own, then wakes a waiting worker so it
            // can leave the loop.
            AntsVideoDecoderBak.this.isRunning = false;
            running = false;
            synchronized (mWaitObject){
                mWaitObject.notifyAll();
            }
        }
    }
}
