/*
 * Container for a floating window that drags the window with the finger and reports single taps.
 * It intercepts every touch from its children. Each move shifts the window by the raw delta since
 * the previous event, clamped to the screen, and pushes the new LayoutParams through the
 * WindowManager given to attach. attach must run before any touch arrives, because onTouchEvent
 * uses mGestureDetector unconditionally. onMeasure caches the size used for clamping.
 */
package com.dorvania.yicamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.syvolin.base.BaseApplication;
import com.syvolin.base.util.ScreenUtil2;

public class SuspendRelativeLayout extends RelativeLayout {
    private Context mContext;
    private float mDeltaX;//相对前一个位置x的偏移大小
    private float mDeltaY;//相对前一个位置y的偏移大小
    private float mDownRawX;//上一次触摸的x坐标
    private float mDownRawY;//上一次触摸的y坐标
    private View mFloatingView;
    private WindowManager.LayoutParams mLayoutParams;
    public OnMotionListener mMotionListener;
    private GestureDetector mGestureDetector;
    private WindowManager mWindowManager;
    private int mWidth;
    private int mHeight;


    public SuspendRelativeLayout(Context context) {
        super(context);
        this.mContext = context;
    }

    public SuspendRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public SuspendRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    /**
     * Applies the stored delta, then clamps x to [0, short side - width] and y to [0, long side -
     * height - 20 dp], so the short side always counts as width. With a 1080 px short side and a
     * 200 px view, x stops at 880.
     */
    private static void updatePosition(Context context, SuspendRelativeLayout floatView) {
        if (null != floatView.mWindowManager && null != floatView.mLayoutParams) {
            floatView.mLayoutParams.x += (int) floatView.mDeltaX;
            floatView.mLayoutParams.y += (int) floatView.mDeltaY;
            if (floatView.mLayoutParams.x < 0) {
                floatView.mLayoutParams.x = 0;
            } else if (floatView.mLayoutParams.x > ScreenUtil2.getShortSide(context) - floatView.mWidth) {
                floatView.mLayoutParams.x = ScreenUtil2.getShortSide(context) - floatView.mWidth;
            }
            if (floatView.mLayoutParams.y < 0) {
                floatView.mLayoutParams.y = 0;
            } else if (floatView.mLayoutParams.y > ScreenUtil2.getLongSide(context) - floatView.mHeight - ScreenUtil2.dip2px(20, context)) {
                floatView.mLayoutParams.y = ScreenUtil2.getLongSide(context) - floatView.mHeight - ScreenUtil2.dip2px(20, context);
            }
            floatView.mWindowManager.updateViewLayout(floatView.mFloatingView, floatView.mLayoutParams);
        }
    }

    public void attach(WindowManager windowManager, WindowManager.LayoutParams layoutParams, View floatingView) {
        mLayoutParams = layoutParams;
        mFloatingView = floatingView;
        mWindowManager = windowManager;
        mGestureDetector = new GestureDetector(mContext, new TapListener());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true keeps children from ever receiving touches; this view handles every
        // gesture itself.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first so it can confirm single taps; a drag past the touch
        // slop produces no tap.
        mGestureDetector.onTouchEvent(event);
        final float rawX = event.getRawX();
        final float rawY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownRawX = rawX;
                mDownRawY = rawY;
                break;
            case MotionEvent.ACTION_MOVE:
                //按相对上一次位置的偏移量移动悬浮窗
                mDeltaX = rawX - mDownRawX;
                mDeltaY = rawY - mDownRawY;
                // The application context supplies the screen dimensions for clamping.
                updatePosition(BaseApplication.getInstance(), this);
                break;
        }
        mDownRawX = rawX;
        mDownRawY = rawY;
        return true;
    }

    public void setOnMotionClickListener(OnMotionListener listener) {
        mMotionListener = listener;
    }

    public interface OnMotionListener {
        void onMotion(View view, MotionEvent e);
    }

    /**
     * Forwards confirmed single taps, which GestureDetector reports only after the double-tap
     * timeout passes.
     */
    private final class TapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (null != mMotionListener) {
                mMotionListener.onMotion(SuspendRelativeLayout.this, e);
            }
            return super.onSingleTapConfirmed(e);
        }
    }
}
