/*
 * Draws the most recent camera video frame on a SurfaceView from a background render thread, with
 * pinch zoom, one-finger panning and tap forwarding. receiveFrameData stores each non-empty frame
 * for the attached channel in mLastFrame, marks the view as playing and wakes ThreadRender.
 * ThreadRender then paints the frame scaled by mScaleFactor and shifted by mPosX/mPosY; the touch
 * and scale handlers write those values, and they are read only when the thread is next woken. A
 * one-second Timer posts play-state and clock messages to mHandler, which relays them to the
 * OnPlayStateChangeListener. init starts the timer and render thread, and deattachCamera stops
 * both.
 */
package com.dorvania.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.dorvania.yicamera.R;
import com.tutk.IOTC.Camera;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 视频监控
 *
 */
@SuppressLint("NewApi")
public class Monitor extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "Monitor";
    public static final float DEFAULT_SCALE_FACTOR = 1f;
    private static final float DEFAULT_MAX_ZOOM_SCALE = 2.0f;
    private static final int INVALID_POINTER_ID = -1;
    private static final int NONE = 0; // 初始状态

	private static final int DRAG = 1; // 拖动状态

	private static final int ZOOM = 2; // 缩放状态

	private static final int PTZ_DELAY = 1500; // 点击云台延时时间
	private static final int PTZ_SPEED = 8; // 云台转动速度
	/**
	 * Callbacks run on mHandler's thread; timeChange receives the wall-clock time of the timer
	 * tick in milliseconds, not an elapsed duration.
	 */
	public interface OnPlayStateChangeListener {
		void stateChange(boolean isPlay);

		/**
		 * @param time 毫秒
		 */
		void timeChange(long time);
	}

    private static final int FLING_MIN_DISTANCE = 100; // 最小移动距离
    private static final int FLING_MIN_VELOCITY = 0; // 最小移动速度.

    protected static final int PAUSE_MESSAGE = 1;
	protected static final int TIME_CHANGE_MESSAGE = 2;
	private View.OnClickListener mOnClickListener;

    private int vLeft, vTop, vRight, vBottom;

    private ScaleGestureDetector mScaleDetector;


	private Camera mCamera;

	private int mAVChannel = -1;
	private long mCurRevTime; // 当前收到数据的时间
	private int mCurVideoHeight = 0;
	private int mCurVideoWidth = 0;
	private float mCurrentMaxScale = DEFAULT_MAX_ZOOM_SCALE;
	private long mLastRevTime;
    private long mLastZoomTime;
	private Bitmap mLastFrame;
	private Lock mLastFrameLock = new ReentrantLock();
    private PointF mMidPoint = new PointF();
    private PointF mMidPointForCanvas = new PointF();
    private float mOrigDist = 0;
    private int mPinchedMode = NONE; // 当前模式（拖动或缩放）
	private Rect mRectCanvas = new Rect();
	private PointF mStartPoint = new PointF();
    private SurfaceHolder mSurHolder = null;
    private ThreadRender mThreadRender = null;

    private float mScaleFactor = DEFAULT_SCALE_FACTOR;
    private float mPosX;
    private float mPosY;

    private float mLastTouchX;
    private float mLastTouchY;
    private int mActivePointerId = INVALID_POINTER_ID;


	private OnPlayStateChangeListener mOnPlayStateChangeListener;

	private boolean mIsPlayState = false;

	private GestureDetector mGestureDetector;

	private Timer mTimer;


	/**
	 * PAUSE_MESSAGE is sent both when frames arrive and when they stop, so stateChange reports
	 * whatever mIsPlayState holds when the message is handled; TIME_CHANGE_MESSAGE carries a boxed
	 * Long in obj.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case PAUSE_MESSAGE:
					if (mOnPlayStateChangeListener != null) {
						mOnPlayStateChangeListener.stateChange(mIsPlayState);
					}
					return;
				case TIME_CHANGE_MESSAGE:
					long time = (Long) msg.obj;
					if(mOnPlayStateChangeListener!=null){
						mOnPlayStateChangeListener.timeChange(time);
					}
					break;
			}
		};
	};

	/**
	 * Replaces the frame without waking the render thread, so the new bitmap appears only on the
	 * next wake from a frame or a surface change.
	 */
	public void updateBitmap(Bitmap bitmap) {
		mLastFrame = bitmap;
	}

	public Monitor(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        init(paramContext);
    }

    public Monitor(Context paramContext) {
        super(paramContext);
        init(paramContext);
    }

    /**
     * Same effect as updateBitmap: no redraw until the render thread is next woken.
     */
    public void setLastFrame(Bitmap bitmap) {
    	mLastFrame = bitmap;
    }
    
    public Bitmap getLastFrame() {
    	return mLastFrame;
    }

    private void init(Context paramContext) {
    	// The bundled thumbnail is the initial frame, so the surface shows a placeholder before
    	// any video arrives.
    	setLastFrame(((BitmapDrawable)getResources().getDrawable(R.drawable.camera_thumbnail)).getBitmap());

        mSurHolder = getHolder();
        mSurHolder.addCallback(this);

        mScaleDetector = new ScaleGestureDetector(paramContext, new ScaleListener());
        mGestureDetector = new GestureDetector(paramContext, new GestureListener());


		// Ticks every 1000 ms from the start; while playing, more than 10000 ms since the last
		// frame flips the state to paused. For example, a last frame at t=0 and a tick at t=10001
		// posts PAUSE_MESSAGE, and that same tick still posts the time message.
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (mIsPlayState) {
					long currentTimeMillis = new Date().getTime();
					if (currentTimeMillis - mCurRevTime > 10000) {
						mIsPlayState = false;
						mHandler.sendEmptyMessage(PAUSE_MESSAGE);
					}
					Message msg = Message.obtain();
					msg.what = TIME_CHANGE_MESSAGE;
					msg.obj = currentTimeMillis;
					mHandler.sendMessage(msg);
				}
			}
		}, 0, 1000);

        if (mThreadRender == null) {
        	mThreadRender = new ThreadRender();
        	mThreadRender.start();
        }
    }
    
    /**
     * Keeps the listener here instead of passing it to View, because onTouchEvent never calls
     * super; taps reach it only through GestureListener.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
    	mOnClickListener = l;
    }


    public void setOnPlayStateChangeListener(OnPlayStateChangeListener l) {
    	this.mOnPlayStateChangeListener = l;
    }

	@SuppressLint("FloatMath")
    private float spacing(MotionEvent event) {
    	float x = event.getX(0) - event.getX(1);
    	float y = event.getY(0) - event.getY(1);
    	return (float) Math.sqrt(x * x + y * y);
	}

	public void attachCamera(Camera c, int channel) {
		mCamera = c;
		mAVChannel = channel;
	}
    	
    /**
     * Channel -1 makes receiveFrameData ignore frames for other channels. The render thread and
     * timer are started only in init, so after this call the view stops redrawing and reporting
     * even if attachCamera is called again.
     */
    public void deattachCamera() {
    	mAVChannel = -1;
    	if (mCamera != null) {
    		mCamera = null;
    	}
    	if (mThreadRender != null) {
    		mThreadRender.stopThread();
    		mThreadRender = null;
    	}
    	if (mTimer != null) {
    		mTimer.cancel();
    	}
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Stops parent views such as scrolling containers from taking over a drag or pinch; the
        // final return of true consumes every event.
        getParent().requestDisallowInterceptTouchEvent(true);
        // Both detectors see each event first, so the scale factor is already updated when the pan
        // logic checks isInProgress.
        mScaleDetector.onTouchEvent(ev);
        mGestureDetector.onTouchEvent(ev);

        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                final float x = ev.getX();
                final float y = ev.getY();

                mLastTouchX = x;
                mLastTouchY = y;
                // The first finger becomes the active pointer whose movement drives panning.
                mActivePointerId = ev.getPointerId(0);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final int pointerIndex = ev.findPointerIndex(mActivePointerId);
                final float x = ev.getX(pointerIndex);
                final float y = ev.getY(pointerIndex);
                // Only move if the ScaleGestureDetector isn't processing a gesture.
                if (!mScaleDetector.isInProgress()) {
                    final float dx = x - mLastTouchX;
                    final float dy = y - mLastTouchY;

                    mPosX += dx;
                    mPosY += dy;

					// Horizontal pan is limited to half the extra width in scaled units: for width
					// 1080 and scale 2, (2-1)*1080/(2*2) gives ±270. At scale 1 both limits are 0,
					// so the frame cannot move.
					float min = -1 * (mScaleFactor - 1) * mRectCanvas.width() / (2 * mScaleFactor);
					if (mPosX < min) {
						mPosX = min;
					}
					float max = (mScaleFactor - 1) * mRectCanvas.width() / (2 * mScaleFactor);
					if (mPosX > max) {
						mPosX = max;
					}
					final float minY, maxY;
					// If the scaled frame is no taller than the view, vertical pan is locked to 0.
					// Otherwise the frame may move up by at most (h * s - viewHeight) / s; for
					// h = 607, s = 2 and view height 1000 that is 107.
					if (mRectCanvas.height() * mScaleFactor < getHeight()) {
						mPosY = 0;
					} else {
						minY = -1 * (mRectCanvas.height() * mScaleFactor - getHeight()) / mScaleFactor;
						if (mPosY < minY) {
							mPosY = minY;
						}
						// The scale pivot is the top edge, so the frame may not move down past
						// 0.
						maxY = 0;
						if (mPosY > maxY) {
							mPosY = maxY;
						}
					}
                }

                // The last position is updated even during a pinch, so panning afterwards resumes
                // from the current finger position without a jump.
                mLastTouchX = x;
                mLastTouchY = y;

                break;
            }
            
            case MotionEvent.ACTION_UP: {
                mActivePointerId = INVALID_POINTER_ID;
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
            	mActivePointerId = INVALID_POINTER_ID;
            	break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                // Extract the index of the pointer that left the touch sensor
                final int pointerId = ev.getPointerId(pointerIndex);
                if (pointerId == mActivePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    // The remaining finger's position becomes the reference, so the next move
                    // delta is measured from it rather than from the lifted finger.
                    mLastTouchX = ev.getX(newPointerIndex);
                    mLastTouchY = ev.getY(newPointerIndex);
                    mActivePointerId = ev.getPointerId(newPointerIndex);
                }
                break;
            } 
        }
        return true;
    }
    


	/**
	 * Copying the field to a local means a concurrent deattachCamera that nulls it cannot cause a
	 * null dereference between the check and the notify; notify must be called while holding the
	 * monitor.
	 */
	private void wakeRender() {
		ThreadRender render = mThreadRender;
		if (render != null) {
			synchronized (render.mWaitObjectForStopThread) {
				render.mWaitObjectForStopThread.notify();
			}
		}
	}

	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	/**
	 * Frames for other channels and zero-sized bitmaps are ignored. Each accepted frame posts
	 * PAUSE_MESSAGE with the state now true and records the arrival time that the timer compares
	 * against.
	 */
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp, long timeInMillis) {
		if (mAVChannel == avChannel) {
			if (bmp.getWidth() > 0 && bmp.getHeight() > 0) {
				long currentTimeMillis = new Date().getTime();
				mLastFrame = bmp;
				mIsPlayState = true;
				Message msg = Message.obtain();
				msg.what = PAUSE_MESSAGE;
				mHandler.sendMessage(msg);
				mCurRevTime = currentTimeMillis;
				wakeRender();
			}

			// The video size is recorded only here; nothing else in this class reads it.
			if (bmp.getWidth() > 0 && bmp.getHeight() > 0 && (bmp.getWidth() != this.mCurVideoWidth || bmp.getHeight() != this.mCurVideoHeight)) {
				this.mCurVideoWidth = bmp.getWidth();
				this.mCurVideoHeight = bmp.getHeight();

			}
		}
	}

	public void receiveErrorState(Camera camera, int avChannel, int errorCode) {
	}

	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType,
			byte[] data) {
	}

	public void receiveSessionInfo(Camera camera, int errorCode) {
	}

	/**
	 * onScale applies this cap after the lower bound of 1, so a value below 1 here wins over that
	 * bound.
	 */
	public void setMaxZoom(float f) {
		mCurrentMaxScale = f;
	}

	public void surfaceChanged(SurfaceHolder paramSurfaceHolder, int paramInt1, int width, int height) {
        // The drawing area spans the full width, with its height forced to 16:9 of the width
        // regardless of the surface height; e.g. width 1080 gives bottom 607.
        mRectCanvas.set(0, 0, width, height);
        mRectCanvas.bottom = width * 9 / 16;
        wakeRender();
    }

    public void surfaceCreated(SurfaceHolder paramSurfaceHolder) {
    	
    }

    public void surfaceDestroyed(SurfaceHolder paramSurfaceHolder) {

    }

    // ScaleGestureDetector
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        /**
         * Multiplies by the gesture's incremental factor, then clamps; e.g. 1.8 * 1.5 = 2.7 is cut
         * to the default maximum of 2.0.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mScaleFactor *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f));
            
            if (mScaleFactor < 1.0f) {
            	mScaleFactor = 1.0f;
            }
            
            if (mScaleFactor > mCurrentMaxScale) {
            	mScaleFactor = mCurrentMaxScale;
            }
            
            return true;
        }
    }
    
    // 线程
    private class ThreadRender extends Thread {
    	/**
    	 * stopThread clears this flag, and the loop checks it after each wake, so the thread exits
    	 * on the next notify.
    	 */
    	private boolean mIsRunningThread = false;
    	private Object mWaitObjectForStopThread = new Object();
    	private Paint mPaint = new Paint();
    	
    	private ThreadRender() {
    		mPaint.setDither(true);
    	}
    	/**
    	 * Each pass draws once and then blocks until wakeRender or stopThread notifies, so nothing
    	 * is redrawn between wakes.
    	 */
    	public void run() {
    		Canvas localCanvas;
    		mIsRunningThread = true;
    		while (mIsRunningThread) {
	    		// lockCanvas returns null while the surface is not available; that pass then only
	    		// waits.
	    		localCanvas = mSurHolder.lockCanvas();
	    		if (localCanvas != null) {
	    			localCanvas.drawColor(0xffeeeeee);
	    			if (mLastFrame != null && ! mLastFrame.isRecycled()) {
    					localCanvas.save();
                        // Scaling pivots on the top centre, which matches the pan limits: the
                        // horizontal clamp is symmetric about the centre and the vertical clamp
                        // has 0 as its top limit. The translation is in scaled units, and the
                        // bitmap is stretched into mRectCanvas.
                        localCanvas.scale(mScaleFactor, mScaleFactor, mRectCanvas.centerX(), 0);
                        localCanvas.translate(mPosX, mPosY);
                        localCanvas.drawBitmap(mLastFrame, null, mRectCanvas, mPaint);
                        localCanvas.restore();
	    			}
	    			mSurHolder.unlockCanvasAndPost(localCanvas);
	    		}
	    		// 等待
	            synchronized(mWaitObjectForStopThread) {
	            	try {
						mWaitObjectForStopThread.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
	            }

    		}
    		System.out.println("===ThreadRender exit===");
    	}
    	
    	/**
    	 * The flag is cleared before the notify so that the woken loop sees it and exits.
    	 */
    	public void stopThread() {
    		mIsRunningThread = false;
    		try {
	    		synchronized(mWaitObjectForStopThread) {
	            	mWaitObjectForStopThread.notify();
	            }
    		} catch (Exception ex) {
    			
    		}
    	}
    }

    // GestureDetector
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Fires only once the detector rules out a double tap, then forwards the tap as a click on
         * this view.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (mOnClickListener != null) {
                mOnClickListener.onClick(Monitor.this);
            }
            return super.onSingleTapConfirmed(e);
        }
    }

}
