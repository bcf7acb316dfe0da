/*
 * Draws a slide-to-confirm control: a blue background stretched over the whole view, a red layer
 * whose right edge follows the thumb, centred tip text, and a thumb bitmap scaled to the view
 * height. Attributes are read in the constructor and bitmaps are decoded in initResources. They
 * are then resized in onSizeChanged, which must run before drawing or touch handling because the
 * thumb size, mThumbY and mMaxThumbX come from it. A drag starts only when ACTION_DOWN lands
 * inside the thumb's circle. An ACTION_UP at the far end calls onUnlocked, and every release
 * animates the thumb back to 0.
 */
package com.dorvania.yicamera.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dorvania.yicamera.R;
import com.syvolin.log.AntsLog;

public class SlideLockView extends View {
    private Paint mTrackPaint;
    private Paint mBitmapPaint;
    private Paint mTipPaintUnlocked;
    private Paint mTipPaintLocked;

    private int mPaddingStart;
    private int mPaddingEnd;
    private int mSpacing;
    private int mTextX;          //文字绘制的起始点
    private int mTextY;          //文字绘制的基线
    private int mTextSize;       //文字大小
    private int mLeftPadding;
    private int mColorUnlocked;
    private int mColorLocked;

    private int mWidth, mHeight;
    private int mRadius;
    private int mTouchSlop;

    private float mThumbX;
    private float mThumbY;

    private boolean mDragging = false; //是否正在拖动
    private int mLeftOffset;


    private Rect mRedRect;
    private Rect mBlueRect;

    private Bitmap mThumb;
    private Bitmap mBlueBackground;
    private Bitmap mRedBackground;

    private LockListener mLockListener;
    private ValueAnimator mThumbAnimator;

    private String mTip;
    private String mDefaultTip;   //默认提示
    private String mUnlockedTip;  //解锁后提示
    private String mHintText;
    private String mCurrentTip = mDefaultTip;

    private int mMinThumbX;
    private int mMaxThumbX;

    public SlideLockView(Context context) {
        this(context, null);
    }

    public SlideLockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideLockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SlideLockView, defStyleAttr, 0);
        // Values are read by index into the SlideLockView styleable array, so the order of the
        // declared attributes decides which value lands where. Defaults are raw pixels, for
        // example 12 for the text size.
        mTextSize = array.getDimensionPixelOffset(3, 12);
        mColorUnlocked = array.getColor(1, Color.WHITE);
        mColorLocked = array.getColor(2, Color.WHITE);
        mPaddingStart = array.getDimensionPixelOffset(0, 5);
        mPaddingEnd = array.getDimensionPixelOffset(4, 10);
        array.recycle();
        initResources(context);
    }

    private void initResources(Context context) {
        mRedRect = new Rect();
        mBlueRect = new Rect();

        mTip = context.getString(R.string.smart_swipe_help);

        //提示文字画笔
        mTipPaintUnlocked = new Paint();
        mTipPaintUnlocked.setAntiAlias(true);
        mTipPaintUnlocked.setTextSize(mTextSize);
        mTipPaintUnlocked.setColor(mColorUnlocked);
        mTipPaintLocked = new Paint();
        mTipPaintLocked.setAntiAlias(true);
        mTipPaintLocked.setTextSize(mTextSize);
        mTipPaintLocked.setColor(mColorLocked);

        //图片画笔
        mBitmapPaint = new Paint();

        //设定拖动滑块
        mThumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_noonlight_slide);
        //设定蓝色背景区域
        mBlueBackground = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_slide_blue);
        //设定红色背景区域
        mRedBackground = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_slide_red);

        mCurrentTip = mDefaultTip;


    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        AntsLog.E("on size changed");
        mWidth = w;
        mHeight = h;

        mThumbX = 0;

        //设定底部红框区域
        mRedRect.left = 0;
        mRedRect.top = 0;
        mRedRect.bottom = mHeight;
        mRedRect.right = mWidth;

        //设定蓝色区域
        mBlueRect.top = 0;
        mBlueRect.left = 0;
        mBlueRect.right = mWidth;
        mBlueRect.bottom = mHeight;

        //让文字居中
        mTextX = (int) (mWidth - mTipPaintUnlocked.measureText(mTip)) / 2;
        mTextY = (mHeight + mTextSize) / 2;

        //缩放锁
        int thumbHeight = mThumb.getHeight();
        float scale = mHeight * 1.f / thumbHeight;
        Matrix matric = new Matrix();
        matric.setScale(scale, scale);
        mThumb = Bitmap.createBitmap(mThumb, 0, 0, thumbHeight, thumbHeight, matric, true);
        mThumbY = (mHeight - mThumb.getHeight()) / 2;

        //设定锁的最大移动距离
        mMaxThumbX = mWidth - mThumb.getWidth();

        //伸缩大小，充满整个view
        int bluewidth = mBlueBackground.getWidth();
        float blueWidthScale = mWidth * 1.f / bluewidth;
        int blueHeight = mBlueBackground.getHeight();
        float blueHeightScale = mHeight * 1.f / blueHeight;
        // Both backgrounds reuse the same matrix with separate x and y scales, so each ends
        // exactly view-sized and the rectangles can be used as both source and destination.
        matric.setScale(blueWidthScale, blueHeightScale);

        mBlueBackground = Bitmap.createBitmap(mBlueBackground, 0, 0, mBlueBackground.getWidth(), mBlueBackground.getHeight(), matric, true);
        mRedBackground = Bitmap.createBitmap(mRedBackground, 0, 0, mRedBackground.getWidth(), mRedBackground.getHeight(), matric, true);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        //蓝色背景区域
        canvas.drawBitmap(mBlueBackground, mBlueRect, mBlueRect, mBitmapPaint);
        //红色区域，随滑块延伸
        mRedRect.right = (int) mThumbX + mHeight / 2;
        canvas.drawBitmap(mRedBackground, mRedRect, mRedRect, mBitmapPaint);
        //提示文字
        canvas.drawText(mTip, mTextX, mTextY, mTipPaintUnlocked);
        //滑块
        if (mThumbX < 0) {
            canvas.drawBitmap(mThumb, 0, mThumbY, mBitmapPaint);
        } else if (mThumbX > mMaxThumbX) {
            canvas.drawBitmap(mThumb, mMaxThumbX, mThumbY, mBitmapPaint);
        } else {
            canvas.drawBitmap(mThumb, mThumbX, mThumbY, mBitmapPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While disabled, every event is consumed and ignored, so none reach super.
        if (!isEnabled()) return true;

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                AntsLog.E("action down");
                float x = event.getX();

                if (isTouchOnThumb(x, event.getY())) {
                    if (mThumbAnimator != null) mThumbAnimator.cancel();
                    // The thumb jumps to centre under the finger, and the parent is told not to
                    // intercept so a scrolling container cannot steal the drag.
                    mThumbX = x - mThumb.getWidth() / 2;
                    mDragging = true;
                    invalidate();
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    mDragging = false;
                }

                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging)
                    return true;
                float eventX = event.getX();
                // moveThumb clamps to [0, mMaxThumbX], so the release check can rely on an exact
                // equality with the maximum.
                moveThumb(eventX, mMaxThumbX);

                invalidate();
                AntsLog.E("move x = " + mThumbX);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (!mDragging)
                    return true;
                mDragging = false;
                // Only a real ACTION_UP at the end counts as unlocking; ACTION_CANCEL just springs
                // back.
                if (action == MotionEvent.ACTION_UP && mThumbX >= mMaxThumbX) {
                    mCurrentTip = mUnlockedTip;
                    if (mLockListener != null) mLockListener.onUnlocked();
                }
                animateThumbBack();
                break;
        }
        // Reached after a release and for any other action, which are passed to the base View.
        return super.onTouchEvent(event);
    }

    private void moveThumb(float realX, float maxX) {
        mThumbX = realX - mThumb.getWidth() / 2;
        if (mThumbX < 0) mThumbX = 0;
        else if (mThumbX >= maxX) {
            mThumbX = maxX;
        }
    }

    //判断是否点击在滑块上
    private boolean isTouchOnThumb(float x, float y) {
        // A circle test around the thumb centre with radius width/2; the vertical centre uses the
        // width because the scaled thumb is square and mThumbY is 0. In int arithmetic, width 60
        // gives a limit of 30*60/2 = 900, which is 30 squared.
        float tempX = x - (mThumbX + mThumb.getWidth() / 2);
        float tempY = y - mThumb.getWidth() / 2;
        return tempX * tempX + tempY * tempY < mThumb.getWidth() / 2
                * mThumb.getWidth() / 2;
    }

    //松开滑块动画回退
    public void animateThumbBack() {
        // Animates from the current position back to 0 over 300 ms; the animator is kept so the
        // next ACTION_DOWN can cancel it mid-flight.
        ValueAnimator animator = ValueAnimator.ofFloat(mThumbX, 0);
        mThumbAnimator = animator;
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float x = (Float) animation.getAnimatedValue();
                mThumbX = x;
                invalidate();
            }
        });
        animator.start();
    }

    public void setTip(String tip) {
        this.mTip = tip;
        // Only the x position is recomputed; before the first size change mWidth is 0, so the
        // value stays negative until onSizeChanged recomputes it.
        mTextX = (int) (mWidth - mTipPaintUnlocked.measureText(mTip)) / 2;
        invalidate();
    }
    public interface LockListener {
        void onUnlocked();
        void onLockReset();
    }

    public void setmLockListener(LockListener listener) {
        this.mLockListener = listener;

    }
}
