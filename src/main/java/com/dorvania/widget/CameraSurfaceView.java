/*
 * Shows video frames on a SurfaceView through its own render thread, which redraws only when
 * woken, and applies zoom and one-finger panning to the drawn frame. Callers push frames with
 * updateBitmap, which swaps the shared bitmap under mLastFrameLock and notifies
 * mWaitObjectForStopThread. Touch events, surface resizing and customInvalidate notify the same
 * monitor. The render thread locks the canvas, draws the frame into mRectCanvas scaled by
 * mScaleFactor and shifted by mPosX/mPosY, then waits again. A frame of a new size posts
 * SURFACE_SIZE to mHandler, which resizes mBitmapRect. stopRender, also run on detach, ends the
 * thread and recycles the frame, and attaching again starts a new thread.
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

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@SuppressLint("NewApi")
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback{
	private static final String TAG = "Monitor";
	protected static final int PAUSE_MESSAGE = 1;
	protected static final int TIME_CHANGE_MESSAGE = 2;
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private int mAVChannel = -1;
	private long mLastZoomTime;
	private int mLastVideoHeight;
	private int mLastVideoWidth;
	private int mCurVideoHeight = 0;
	private int mCurVideoWidth = 0;
	/**
	 * Upper bound applied to mScaleFactor in ScaleListener; setMaxZoom changes it.
	 */
	private float mCurrentMaxScale = DEFAULT_MAX_ZOOM_SCALE;
	
	/**
	 * Owned by the view: updateBitmap recycles the previous frame when a different one arrives,
	 * and stopRender recycles the current one.
	 */
	private Bitmap mLastFrame;
	/**
	 * Serializes swapping and recycling of mLastFrame against the render thread drawing it.
	 */
	private Lock mLastFrameLock = new ReentrantLock();
	private PointF mMidPoint = new PointF();
	private PointF mMidPointForCanvas = new PointF();
	private float mOrigDist = 0;
	
	private int mPinchedMode = 0;
	private float mLastTouchX;
	private float mLastTouchY;
	
	/**
	 * Destination rectangle for the frame, set in surfaceChanged to the surface width with a 16:9
	 * height.
	 */
	private Rect mRectCanvas = new Rect();
	/**
	 * Pan offsets in unscaled canvas units, applied after the scale on the render thread and
	 * clamped in onTouchEvent so the zoomed frame keeps covering the view horizontally.
	 */
	private float mPosX;
	private float mPosY;
	private PointF mStartPoint = new PointF();
	private SurfaceHolder mSurHolder = null;
	private ThreadRender mThreadRender = null;
	/**
	 * Kept within 1.2 and mCurrentMaxScale by ScaleListener.
	 */
	private float mScaleFactor = 1.2f;		//当前缩放比例
	private ScaleGestureDetector mScaleDetector;
	
	private final static float DEFAULT_MAX_ZOOM_SCALE = 2.0f;
	private final static int SURFACE_SIZE = 0;
	public final static float DEFAULT_SCALE_FACTOR = 1.2f;
	private int vLeft;
	private int vRight;
	private int vTop;
	private int vBottom;
	
	private static final int INVALID_POINTER_ID = -1;
    /**
     * Pointer whose movement drives panning; reassigned when that finger lifts so a second finger
     * can continue the drag.
     */
    private int mActivePointerId = INVALID_POINTER_ID;
    private boolean isProtrait = true;
    
	Rect mBitmapRect = new Rect();

	private OnPlayStateChangeListener mOnPlayStateChangeListener;

	public interface OnPlayStateChangeListener{
		void stateChange(boolean isPlaying);
		void timeChange(long timeOffset);
	}
	/**
	 * Created without an explicit looper, so it handles SURFACE_SIZE on the thread that constructs
	 * the view, not on the render thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SURFACE_SIZE:
				changeDrawBitmapSize();
				break;
			}
		}
	};
    private Object mWaitObjectForStopThread = new Object();   
	private boolean mShouldDraw = true;
	/**
	 * Set under the monitor by updateBitmap so a frame that arrives while the render thread is
	 * drawing, and whose notify is therefore lost, still makes the thread draw again instead of
	 * waiting.
	 */
	private boolean mRedrawPending = false;

	
	public CameraSurfaceView(Context paramContext, AttributeSet paramAttributeSet){
		super(paramContext, paramAttributeSet);
		init(paramContext);
	}

	public CameraSurfaceView(Context paramContext){
		super(paramContext);
		init(paramContext);
	}

	/**
	 * Sizes the source rectangle from the current frame; called from init and via the SURFACE_SIZE
	 * message after a frame of a new size arrives; it does nothing once mLastFrame has been cleared.
	 */
	public void changeDrawBitmapSize() {
		Bitmap frame = mLastFrame;
		if (frame == null) {
			return;
		}
		int videoWidth = frame.getWidth();
		int videoHeight = frame.getHeight();
		mBitmapRect.set(0, 0, videoWidth, videoHeight);
	
	}
	/**
	 * 更新画面
	 * */
	public void updateBitmap(Bitmap bitmap) {
		mLastFrameLock.lock();
		try {
		// Passing the same bitmap again skips recycling and the size check but still wakes the
		// render thread below.
		if (mLastFrame != bitmap) {
			if (mLastFrame != null && !mLastFrame.isRecycled()) {
				try {
					mLastFrame.recycle();
				} catch (Exception e) {
				}
			}

			mLastFrame = bitmap;
			//视频的宽高改变了
			if (mLastVideoWidth != mLastFrame.getWidth()
					|| mLastVideoHeight != mLastFrame.getHeight()) {
				mLastVideoWidth = mLastFrame.getWidth();
				mLastVideoHeight = mLastFrame.getHeight();
				
				mHandler.sendEmptyMessage(SURFACE_SIZE);
			}
		
		}
		} finally {
			mLastFrameLock.unlock();
		}

		try {
			// The flag is set inside the monitor before notify, so the render thread either sees
			// it before deciding to wait or is already waiting and is woken.
			synchronized (mWaitObjectForStopThread) {
				mRedrawPending = true;
				mWaitObjectForStopThread.notify();
			}
		} catch (Exception e) {
		}
	}

    /**
     * Read without the lock, and the bitmap returned may be recycled later when a newer frame
     * replaces it or stopRender runs.
     */
    public Bitmap getLastFrame() {
    	return mLastFrame;
    }
    
	private void init(Context paramContext){
		mSurHolder = getHolder();
		mSurHolder.addCallback(this);
		mScaleDetector = new ScaleGestureDetector(paramContext, new ScaleListener());
		mGestureDetector = new GestureDetector(paramContext, new GestureListener());
		// A placeholder thumbnail from resources serves as the first frame until updateBitmap
		// supplies video.
		mLastFrame = ((BitmapDrawable)getResources().getDrawable(R.drawable.camera_thumbnail)).getBitmap();
		changeDrawBitmapSize();
		
		// The thread starts at construction; onAttachedToWindow starts another only after
		// stopRender has cleared this reference.
		if(mThreadRender == null) {
			mThreadRender = new ThreadRender();
			mThreadRender.start();
		}
	}
	
	private GestureDetector mGestureDetector;  
	/**
	 * Interrupting the thread ends its current wait, and recycling the frame makes the loop skip
	 * drawing it; clearing its flag lets the render loop exit.
	 */
	public void stopRender() {
		if(mThreadRender != null) {
			mThreadRender.stopThread();
			mThreadRender.interrupt();
			// Cleared so a later onAttachedToWindow creates and starts a fresh thread.
			mThreadRender = null;
		}
		
		// Recycling under the lock means the render thread is never inside its draw block when the
		// bitmap is recycled.
		mLastFrameLock.lock();
		try {
		if(mLastFrame != null && !mLastFrame.isRecycled()) {
			mLastFrame.recycle();
		}
		mLastFrame = null;
		} finally {
			mLastFrameLock.unlock();
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(mThreadRender == null) {
			mThreadRender = new ThreadRender();
			mThreadRender.start();
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		stopRender();
		super.onDetachedFromWindow();
	}
	
	private View.OnClickListener mOnClickListener;  
	
	public void setOnClickListener(View.OnClickListener listener) {
		this.mOnClickListener = listener;
	}

	public void setOnPlayStateChangeListener(OnPlayStateChangeListener listener) {
		this.mOnPlayStateChangeListener = listener;
	}
	
	
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {	
	      
	    @Override  
	    public boolean onSingleTapConfirmed(MotionEvent e)
	    {  
            if(mOnClickListener != null) {
            	mOnClickListener.onClick(CameraSurfaceView.this);
            }
			return super.onSingleTapConfirmed(e);  
	    }  
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Fed first so single taps reach mOnClickListener regardless of the drag handling below.
		mGestureDetector.onTouchEvent(ev);
	    // Stops a scrolling parent from taking over the gesture once this view starts receiving
	    // touches.
	    getParent().requestDisallowInterceptTouchEvent(true);

	    final int action = ev.getAction();
	    switch (action & MotionEvent.ACTION_MASK) {
	    case MotionEvent.ACTION_DOWN: {
	        final float x = ev.getX();
	        final float y = ev.getY();
	        mLastTouchX = x;
	        mLastTouchY = y;
	        mActivePointerId = ev.getPointerId(0);
	        
	        break;
	    }
	    case MotionEvent.ACTION_MOVE: {
	        // Find the index of the active pointer and fetch its position
	        final int pointerIndex =  ev.findPointerIndex(mActivePointerId);
	        final float x = ev.getX(pointerIndex);
	        final float y = ev.getY(pointerIndex);
	
	        // Only move if the ScaleGestureDetector isn't processing a gesture.
	        if (!mScaleDetector.isInProgress()) {
	            float dx = x - mLastTouchX;
	            float dy = y - mLastTouchY;
	            mPosX += dx;
	            mPosY += dy;
	            
	            //初始化为真正的移动范围
	            float maxOffx = -1 * (mScaleFactor - 1) * mRectCanvas.width()/(mScaleFactor*2.0f);	//右移动,图像左边位置越大.
	        	if (mPosX < maxOffx) {
	        		mPosX = maxOffx;
	        	}
	        	
	        	maxOffx = (mScaleFactor - 1) * mRectCanvas.width()/(mScaleFactor*2.0f);	//左移动,图像右边位置越小.
	        	if (mPosX > maxOffx) {
	        		mPosX = maxOffx;
	        	}
	        	
	        	// If the scaled frame is shorter than the view there is no room to pan vertically.
	        	// Otherwise the limit is ±(h·s − H)/(2s), e.g. h = 607, s = 2, H = 1000 gives
	        	// ±53.5.
	        	if (mRectCanvas.height() * mScaleFactor < getHeight()) {
	        		mPosY = 0;
	        	} else {
	        		maxOffx = -1 * (mRectCanvas.height() * mScaleFactor - getHeight())/(2.0f * mScaleFactor);
	        		if (mPosY < maxOffx) {
	        			mPosY = maxOffx;
	        		}
	        		
	        		maxOffx = (mRectCanvas.height() * mScaleFactor - getHeight())/(2.0f * mScaleFactor);
	        		if (mPosY > maxOffx) {
	        			mPosY = maxOffx;
	        		}
	        	}
	        }
	        // Remember this touch position for the next move event
	        mLastTouchX = x;
	        mLastTouchY = y;
	        break;
	    }
	
	    case MotionEvent.ACTION_UP:
	        mActivePointerId = INVALID_POINTER_ID;
	        break;
	        
	    case MotionEvent.ACTION_CANCEL:{
	        mActivePointerId = INVALID_POINTER_ID;
	        break;
	    }
	    case MotionEvent.ACTION_POINTER_UP: {
	        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) 
	        		>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	        final int pointerId = ev.getPointerId(pointerIndex);
	        if (pointerId == mActivePointerId) {
	            // Hands control to the other of the first two pointers and resets the last
	            // position to it, so the next move does not jump by the distance between the
	            // fingers.
	            final int newPointerIndex = (pointerIndex == 0) ? 1 : 0;
	            mLastTouchX = ev.getX(newPointerIndex);
	            mLastTouchY = ev.getY(newPointerIndex);
	            mActivePointerId = ev.getPointerId(newPointerIndex);
	        }
	        break;
	    }
	}
	    
	try {
		synchronized (mWaitObjectForStopThread) {
			// Wakes the render thread so new pan offsets are drawn.
			mWaitObjectForStopThread.notify();
		}
	} catch (Exception e) {
	}
	    
	    return true;
	} 
	
	
	private class ScaleListener
    		extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
        	// Multiplies in the gesture's incremental factor, then clamps. The 1.2 floor is
        	// applied after the 0.1–10 clamp and the maximum is applied last, so a maximum set
        	// below 1.2 wins. Examples: 1.5 × 0.7 = 1.05 becomes 1.2, and with the default maximum
        	// 1.8 × 1.3 = 2.34 becomes 2.0.
        	mScaleFactor *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f));
            if(mScaleFactor < 1.2)
            	mScaleFactor = 1.2f;
            if (mScaleFactor > mCurrentMaxScale) {
            	mScaleFactor = mCurrentMaxScale ;
            }
            return true;
        }
    }
	
	public void setMaxZoom(float scale) {
		// The current factor is not reclamped here; the new bound takes effect on the next
		// onScale.
		mCurrentMaxScale = scale;
	}

	public void surfaceChanged(SurfaceHolder paramSurfaceHolder, int paramInt1,
			int width, int height) {	
		// The height is replaced by width·9/16 with integer division, e.g. a width of 1080 gives a
		// bottom of 607.
		mRectCanvas.set(0,0,width,height);
		mRectCanvas.bottom=width*9/16;
		
		try {
			synchronized (mWaitObjectForStopThread) {
				// Wakes the render thread so it redraws into the new rectangle.
				mWaitObjectForStopThread.notifyAll();
			}
		} catch (Exception e) {
		}
		
	}
	
	public void IsProtrait(boolean isport)
	{
		// When false the render thread draws without scale and translate, so zoom and pan have no
		// visible effect.
		isProtrait = isport;
	}

	public void surfaceCreated(SurfaceHolder paramSurfaceHolder) {
	}	

	public void surfaceDestroyed(SurfaceHolder paramSurfaceHolder) {
	}

	
	private class ThreadRender extends Thread {
		// 定义一个变量，表示该线程是否处于执行状态
		private boolean mIsRunningThread = false;
		private Paint mPaint = new Paint();
		private ThreadRender() {
			mPaint.setDither(true);
		}

		@Override
		public void run() {
			// 当mIsRunning为true时，该线程继续运行
			Canvas canvas;
			mIsRunningThread = true;
			while (mIsRunningThread) {
				try {
				 // lockCanvas returns null while the surface is not available; that case polls
				 // every 100 ms below instead of blocking indefinitely.
				 canvas = mSurHolder.lockCanvas();

				if (canvas != null) {
					canvas.drawColor(0xFFEEEEEE);
					mLastFrameLock.lock();
					try {
					if (mLastFrame != null && !mLastFrame.isRecycled()) {
						
					    if(isProtrait==true)
					    {
							// Scales about the top-centre of the destination, then translates, so
							// mPosX/mPosY are multiplied by the scale on screen.
							canvas.scale(mScaleFactor, mScaleFactor, mRectCanvas.centerX(),
									0);
							canvas.translate(mPosX, mPosY);
					    }
						canvas.drawBitmap(mLastFrame, null, mRectCanvas, mPaint);
					}
					} finally {
						mLastFrameLock.unlock();
					}
					mSurHolder.unlockCanvasAndPost(canvas);
					
					// 画完后等待下一次通知再重绘
					synchronized (mWaitObjectForStopThread) {
						try {
							// Blocks until a new frame, touch, resize or invalidate call notifies,
							// unless a frame arrived during the draw; otherwise the thread stays parked.
							if (!mRedrawPending) {
								mWaitObjectForStopThread.wait();
							}
							mRedrawPending = false;
						} catch (InterruptedException ex) {
							// An interrupt only ends the wait; the loop then re-checks
							// mIsRunningThread and exits if stopThread cleared it.
							ex.printStackTrace();
						}
					}	
				}
				else
				{
					synchronized (mWaitObjectForStopThread) {
						try {
							mWaitObjectForStopThread.wait(100);
						} catch (InterruptedException ex) {
							ex.printStackTrace();
						}
					}
				}
				}
				catch (Exception e)
				{
					
				}
			}
			System.out.println("===ThreadRender exit===");

		}

		public void stopThread() {
			// Clearing the flag and then notifying lets a thread parked in wait() wake and leave
			// the loop.
			mIsRunningThread = false;
			try {
				synchronized (mWaitObjectForStopThread) {
					mWaitObjectForStopThread.notify();
				}
			} catch (Exception e) {
			}
		}

	}

	public void setShouldDraw(boolean should) {
		mShouldDraw = should;
	}
	
	public void customInvalidate() {
		try {
			synchronized (mWaitObjectForStopThread) {
				// Wakes the render thread for the surface content, while invalidate() schedules
				// the ordinary view drawing pass.
				mWaitObjectForStopThread.notify();
			}
		} catch (Exception e) {
		}
		invalidate();
	}
}
