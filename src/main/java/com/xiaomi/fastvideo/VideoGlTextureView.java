/*
 * Turns a photo-based view into a video display: decoded frames go into a queue of up to 30
 * entries, their size is recorded and a render is requested. Optional filters can rewrite a photo
 * into a shared intermediate photo. Filter is applied by appFilter, and LineFilter by appFilter3
 * using the rectangle stored by setPoints. Decode errors, per-frame completions and a rolling
 * average of decode times are passed to callbacks held only through weak references. initial and
 * release empty the frame queue and set up or tear down the filter state.
 */
package com.xiaomi.fastvideo;

import android.content.Context;
import android.util.AttributeSet;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class VideoGlTextureView extends PhotoView2 {

    Filter mFilter;
    /**
     * Intermediate target shared by appFilter and appFilter3; it is sized from the first photo
     * passed in and kept until release.
     */
    Photo mMiddlePhoto;
    public static final short CODEC_ID_H264 = 0x004E;
    public static final short CODEC_ID_H265 = 0x0051;
    private int frameWidth;
    private int frameHeight;

    /**
     * Holds at most 30 frames; put in drawVideoFrame waits while it is full, and initial and
     * release discard any frames still queued.
     */
    protected LinkedBlockingQueue<VideoFrame> mAVFrameQueue = new LinkedBlockingQueue<>(30);
    /**
     * Held weakly, so each use checks get() and drops the event once the target has been
     * collected.
     */
    protected WeakReference<HardDecodeExceptionCallback> mHardDecodeExceptionCallback;
    protected WeakReference<DecodeOneVideoFrameCallback> mDecodeOneVideoFrameCallback;
    public boolean isOpenMotion = false;
    public String model;

    public VideoGlTextureView(Context context,
                              AttributeSet attrs,
                              HardDecodeExceptionCallback hardDecodeExceptionCallback, DecodeOneVideoFrameCallback decodeOneVideoFrameCallback, String model) {
        super (context, attrs);
        this.model = model;

        if (hardDecodeExceptionCallback != null) {
            mHardDecodeExceptionCallback = new WeakReference<HardDecodeExceptionCallback>(hardDecodeExceptionCallback);
        }
        if (decodeOneVideoFrameCallback != null) {
            mDecodeOneVideoFrameCallback = new WeakReference<DecodeOneVideoFrameCallback>(decodeOneVideoFrameCallback);
        }
    }

    // 单次解码时间
    final int MAX_COUNT_TIME = 20;
    /**
     * Only the latest five decode times are kept and averaged.
     */
    final int MAX_TIME_SIZE = 5;
    int frameCount = 0;
    List<Long> decodeTimes = new ArrayList();
    /**
     * Each call records a time. Once frameCount has reached 20, the window is averaged with
     * integer division, reported, and the count is reset. So the first report comes on the 21st
     * call and every 21st call after that. Example: a window of 10, 12, 11, 13, 14 gives 60 / 5 =
     * 12.
     */
    public void onDecodeTime(long time) {
        if (decodeTimes.size() >= MAX_TIME_SIZE) {
            decodeTimes.remove(0);
        }
        decodeTimes.add(time);
        if (decodeTimes.size() > 0 && frameCount >= MAX_COUNT_TIME) {
            long total = 0;
            for (Long v : decodeTimes) {
                total += v;
            }
            total = total / decodeTimes.size();
            if (mHardDecodeExceptionCallback != null && mHardDecodeExceptionCallback.get() != null) {
                mHardDecodeExceptionCallback.get().onDecodePerformance(total);
            }
            frameCount = 0;
        } else {
            frameCount++;
        }
    }

    public void onHardDecodeException(Exception e) {
        if (mHardDecodeExceptionCallback != null && mHardDecodeExceptionCallback.get() != null) {
            mHardDecodeExceptionCallback.get().onHardDecodeException(e);
        }
    }

    public void onOtherException(Throwable e) {
        if (mHardDecodeExceptionCallback != null && mHardDecodeExceptionCallback.get() != null) {
            mHardDecodeExceptionCallback.get().onOtherException(e);
        }
    }

    public void onDecodeOneVideoFrameFinish(VideoFrame videoFrame) {
        if (mDecodeOneVideoFrameCallback != null && mDecodeOneVideoFrameCallback.get() != null) {
            mDecodeOneVideoFrameCallback.get().onDecodeOneVideoFrameFinish(videoFrame);
        }
    }

    @Override
    protected void initial() {
        super.initial();
        if (mFilter != null) {
            mFilter.initial();
        }
        mAVFrameQueue.clear();
    }

    public void setFilter(final Filter filter) {
        // The swap is handed to queue rather than run here; the old filter is released before the
        // new one is initialised.
        queue(new Runnable() {
            @Override
            public void run() {
                if (mFilter != null) {
                    mFilter.release();
                }
                mFilter = filter;
                mFilter.initial();
            }
        });
    }

    /**
     * setPoints only stores the rectangle. appFilter3 passes it to the line filter on every call,
     * so a change takes effect on the next processed photo.
     */
    float fLeft,fTop,fRight,fBottom;
    public void setPoints(float left,float top,float right,float bottom) {
        fLeft = left;
        fTop = top;
        fRight = right;
        fBottom = bottom;
    }

    LineFilter mLineFilter;
    public void setFilter3(final LineFilter filter) {
        queue(new Runnable() {
            @Override
            public void run() {
                mLineFilter = filter;
                mLineFilter.initial();
                // Points are applied at once so the new filter has the current rectangle before
                // its first frame.
                mLineFilter.setPoints(fLeft,fTop,fRight,fBottom);
            }
        });
    }

    /**
     * Passed to the line filter on every appFilter3 call, not only once.
     */
    boolean isUpdata;
    public void setUpdataRect(boolean updata) {
        this.isUpdata = updata;
    }

    /**
     * Returns the input unchanged when no filter is set. Otherwise it returns mMiddlePhoto holding
     * the filtered result, so the returned object is overwritten by the next call.
     */
    protected Photo appFilter(Photo photo) {
        if (mFilter != null) {
            if (mMiddlePhoto == null && photo != null) {
                mMiddlePhoto = Photo.create(photo.width(), photo.height());
            }
            mFilter.process(photo, mMiddlePhoto);
            photo = mMiddlePhoto;
        }
        return photo;
    }

    /**
     * Same pattern as appFilter but with the line filter; both write into the same mMiddlePhoto.
     */
    protected Photo appFilter3(Photo photo) {
        if (mLineFilter != null) {
            if (mMiddlePhoto == null && photo != null) {
                mMiddlePhoto = Photo.create(photo.width(), photo.height());
            }
            mLineFilter.setPoints(fLeft,fTop,fRight,fBottom);
            mLineFilter.setUpdata(isUpdata);
            mLineFilter.process(photo, mMiddlePhoto);
            photo = mMiddlePhoto;
        }
        return photo;
    }

    public void drawVideoFrame(final VideoFrame videoFrame) {
        try {
            // If this wait is interrupted, the stored size is not updated and no render is
            // requested.
            mAVFrameQueue.put(videoFrame);
            frameWidth = videoFrame.width;
            frameHeight = videoFrame.height;
            requestRender();
        } catch (InterruptedException ie) {
        }
    }

    @Override
    protected void release() {
        super.release();
        if (mFilter != null) {
            mFilter.release();
        }
        // Cleared and nulled so the next filter pass recreates it at the incoming photo size.
        if (mMiddlePhoto != null) {
            mMiddlePhoto.clear();
            mMiddlePhoto = null;
        }
        mAVFrameQueue.clear();
    }

    public void setMotionState(boolean state) {
        this.isOpenMotion = state;
    }

    /**
     * Returns the width of the last queued frame, not the on-screen size; it is 0 until a frame
     * arrives.
     */
    public int getViewWidth() {
        return frameWidth;
    }

    public int getViewHeight() {
        return frameHeight;
    }
}
