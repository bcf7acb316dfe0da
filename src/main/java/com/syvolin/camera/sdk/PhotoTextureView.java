/*
 * Displays a TextureView whose content can be panned, pinch-zoomed and tapped, all through one
 * Matrix passed to setTransform. On each layout the matrix is reset, and the content is either
 * squeezed vertically to a 16:9 band at the view's width or shown at full view size. One touch
 * listener feeds every event to a GestureDetector, which pans zoomed content and reports taps, and
 * to a ScaleGestureDetector, which updates mScale and rescales about the pinch focus. When the
 * last finger lifts after a pinch below 1, the layout-time transform is restored. Double taps
 * become percent positions for a jump listener.
 */
package com.syvolin.camera.sdk;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.View;

import com.syvolin.log.AntsLog;

public class PhotoTextureView extends TextureView {
    private static final String TAG = "PhotoTextureView";

    public PhotoTextureView(Context context) {
        super(context);
        // Both detectors are fed only from mOnTouchListener, which is attached here so it receives
        // every touch on the view.
        mGestureDetector = new GestureDetector(context, new GestureListener());
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        setOnTouchListener(mOnTouchListener);
    }

    public PhotoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureListener());
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        setOnTouchListener(mOnTouchListener);
    }

    private int mSurfaceWidth;
    private int mSurfaceHeight;
    /**
     * Vertical scale factor from the last non-full layout; onUp reapplies it when a pinch ends
     * below 1.
     */
    private float initScale;
    /**
     * Cumulative pinch factor relative to the layout transform, where 1 means no zoom. onScale
     * stops growth once it passes 4 and ignores pinches once it drops below 1.
     */
    private float mScale = 1;
    /**
     * Set by the latest layout's branch and read by onUp to choose how to restore the view.
     */
    private boolean isFull = false;
    GestureDetector mGestureDetector;
    ScaleGestureDetector mScaleDetector; // 捏
    RectF roundRect = new RectF();
    /**
     * Width seen at the previous layout, 0 before the first one; it is compared with the new
     * height to pick the full-view branch.
     */
    private int mWidth = 0;
    /**
     * True from the start of a pinch until a pointer goes up or the gesture is cancelled; panning
     * is blocked while it is set.
     */
    public  boolean mZooming= false;

    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Called on every event so a scrolling parent cannot take the gesture away mid-pan or
            // mid-pinch.
            stopInterceptEvent();
            mGestureDetector.onTouchEvent(event);
            // 捏
            mScaleDetector.onTouchEvent(event);

            // 记录当前视图的宽高
            mSurfaceWidth = getWidth();
            // Kept for scaleView, which pivots about the center of these sizes.
            mSurfaceHeight = getHeight();

            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    mZooming = false;
                    // Only the last finger lifting triggers the restore check.
                    onUp();
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    mZooming = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mZooming = false;
                    break;
            }

            // Consumes every event so the detectors keep receiving the rest of the gesture.
            return true;
        }
    };

    /**
     * Maps a tap to percent of the zoomed content. The zoomed size is the view size times mScale,
     * and the overflow on each side is half the excess, measured as if the zoom were centered on
     * the view. Example: a 1000x500 view with mScale 2 gives 2000x1000 with borders 500 and 250,
     * so a tap at (250,125) becomes (750,375), which is 37% and 37%. Only percentY is clamped to
     * 0..100.
     */
    private Pair<Integer, Integer> calcJumpPosition(MotionEvent event) {
        float surfaceRatio = getWidth() * 1.0f / getHeight();
        // 捏
        float zoomSurfaceWidth = getHeight() * surfaceRatio * mScale;
        float zoomSurfaceHeight = getHeight() * 1.0f * mScale;
        float borderXwidth = (zoomSurfaceWidth - getWidth()) / 2.0f;        // 捏后屏幕顶超出边界宽
        float borderYwidth = (zoomSurfaceHeight - getHeight()) / 2.0f;      // 捏后屏幕顶超出边界宽
        float positionX = event.getX() + borderXwidth;                      // 当前原图上的位置 双击位置+超出边界宽
        float positionY = event.getY() + borderYwidth;
        int percentX = (int) (positionX * 100.0f / zoomSurfaceWidth);       // 百分比位置，跳转
        int percentY = (int) (positionY * 100.0f / zoomSurfaceHeight);
        if (percentY < 0) {
            percentY = 0;
        }
        if (percentY > 100) {
            percentY = 100;
        }
        AntsLog.d(TAG, "percentX:" + percentX + ", percentY:" + percentY);
        return new Pair<>(percentX, percentY);
    }

    public interface OnPizJumpListener {
        public void jumpToPosition(int percentX, int percentY);
    }

    public OnPizJumpListener mOnPizJumpListener;

    public void setOnPizJumpListener(OnPizJumpListener onJumpListener) {
        mOnPizJumpListener = onJumpListener;
    }

    public interface OnMotionClickListener {
        public void onMotionClick(MotionEvent event);
    }

    public OnMotionClickListener mOnMotionClickListener;

    public void setOnMotionClickListener(OnMotionClickListener onMotionClickListener) {
        mOnMotionClickListener = onMotionClickListener;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override            //缩放过程中不允许移动
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Mapping the view bounds through mMatrix gives where the content edges currently sit.
            RectF rect = new RectF(0, 0, getWidth(), getHeight());
            // 捏
            mMatrix.mapRect(rect); // rect 为平移和放大缩小操作之后算得原位置

            // Panning needs a zoom above 1 and no pinch in progress.
            if (!mZooming && (mScale > 1)) {
                // distanceX and distanceY are the previous position minus the current one, so
                // negating them gives the finger's movement.
                float deltaX = -distanceX;
                float deltaY = -distanceY;
                // An axis's movement is dropped whole if it would pull an edge inside the view, so
                // content that covers the view keeps covering it.
                if (rect.left + deltaX > 0) {        // 四点偏移量不能大于 0
                    deltaX = 0;
                }
                if (rect.top + deltaY > 0) {
                    deltaY = 0;
                }
                if (rect.right + deltaX < getWidth()) {   // 四点+偏移量 不能小于视图宽度
                    deltaX = 0;
                }
                if (rect.bottom + deltaY < getHeight()) {
                    deltaY = 0;
                }
                mMatrix.postTranslate(deltaX, deltaY);
                setTransform(mMatrix);
                invalidate();
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Without a listener, the double tap falls back to the default handling.
            if (mOnPizJumpListener != null) {
                Pair<Integer, Integer> percentPair = calcJumpPosition(e);
                mOnPizJumpListener.jumpToPosition(percentPair.first, percentPair.second);
                return true;
            }
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Fires only after the detector has ruled out a double tap.
            if (mOnMotionClickListener != null) {
                mOnMotionClickListener.onMotionClick(e);
            }
            return super.onSingleTapConfirmed(e);
        }
    };

    private void onUp() {
        // A pinch that ended below 1 is undone: non-full views get the layout-time vertical
        // squeeze back, and full views return to identity.
        if (mScale < 1 && !isFull) {
            mMatrix.reset();
            scaleView(initScale);
            mScale = 1;
            setTransform(mMatrix);
        } else if (mScale < 1) {
            scaleViewFull();
        }
    }

    /**
     * 按比例罩住屏幕
     */
    private void scaleViewFull() {
        // The identity transform makes the content fill the view; roundRect ends up equal to the
        // view bounds because the matrix is identity when it is mapped.
        mScale = 1;
        roundRect.left = 0;
        roundRect.right = getWidth();
        roundRect.top = 0;
        roundRect.bottom = getHeight();
        mMatrix.reset();
        mMatrix.mapRect(roundRect);
        setTransform(mMatrix);
        invalidate();
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        float[] values = new float[9];

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Blocks onScroll panning until a pointer goes up.
            mZooming = true;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float factor = detector.getScaleFactor();

            if (!Float.isNaN(factor) && !Float.isInfinite(factor)) {
                mMatrix.getValues(values);

                // 更新mScale
                if (mScale < 1) {
                    // Once mScale has dropped below 1, further pinching is ignored until onUp
                    // restores it.
                    return false;
                } else if (mScale > 4 && factor > 1) {
                    // Above 4 only shrinking is accepted, so mScale can overshoot 4 by one event's
                    // factor but cannot keep growing.
                    return false;
                } else {
                    mScale *= factor;
                }

                // Scaling about the focus keeps the point between the fingers fixed on screen.
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                //边界、居中判断
                borderAndCenterCheck();
                //调整
                setTransform(mMatrix);
                invalidate();
                return true;
            }
            return false;
        }

    }

    private void stopInterceptEvent() {
        getParent().requestDisallowInterceptTouchEvent(true);        // 父view不拦截
    }

    private float getScaleFromMatrix(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        // Reads only the horizontal scale entry.
        return values[Matrix.MSCALE_X];
    }

    private PointF getTranslateFromMatrix(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return new PointF(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
    }

    /**
     * 获取矩阵映射后的矩形
     *
     * @return
     */
    private RectF getMatrixRectF() {
        RectF rectF = new RectF(0, 0, getWidth(), getHeight());
        mMatrix.mapRect(rectF);
        return rectF;
    }

    /**
     * 边界、居中判断
     */
    private void borderAndCenterCheck() {
        // Content bounds after the latest postScale.
        RectF rectF = getMatrixRectF();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        float deltaX = 0, deltaY = 0;
        float rectWidth = rectF.width();
        float rectHeight = rectF.height();

        // Content at least as wide as the view is pushed back so that no gap shows at either edge.
        if (rectWidth >= viewWidth) {      // 宽度超出视图时贴边
            if (rectF.left > 0) {
                deltaX = -rectF.left;
            }
            if (rectF.right < viewWidth) {
                deltaX = viewWidth - rectF.right;
            }
        }
        if (rectHeight >= viewHeight) {
            if (rectF.top > 0) {
                deltaY = -rectF.top;
            }
            if (rectF.bottom < viewHeight) {
                deltaY = viewHeight - rectF.bottom;
            }
        }
        // Narrower content is centered by the view center minus the content center. Example: in a
        // 1000-wide view, content from 100 to 700 has its center at 400, so deltaX is 100.
        if (rectF.width() < viewWidth) {
            deltaX = viewWidth / 2f - rectF.right + rectF.width() / 2f;
        }
        if (rectF.height() < viewHeight) {
            deltaY = viewHeight / 2f - rectF.bottom + rectF.height() / 2f;
        }

        // Applies only to mMatrix; the caller passes it to setTransform.
        mMatrix.postTranslate(deltaX, deltaY);
    }

    /**
     * Scales only vertically, about the recorded center. mSurfaceWidth / 2 is integer division, so
     * odd sizes pivot half a pixel left or up.
     */
    private void scaleView(float scale) {
        float sx = 1f;
        float sy = scale;
        float px = mSurfaceWidth / 2;
        float py = mSurfaceHeight / 2;
        mMatrix.postScale(sx, sy, px, py);// 纵向缩放
    }

    private Matrix mMatrix;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mSurfaceWidth = getWidth();
        mSurfaceHeight = getHeight();
        // Height of a 16:9 frame at this width, since 1.7777778 is 16/9. Example: a width of 1080
        // gives 607.5, so on a 1920-high view initScale is about 0.316.
        float height = getWidth() / 1.7777778f;
        // The first call passes null, so getTransform allocates the matrix; later calls reuse it.
        mMatrix = this.getTransform(mMatrix);
        mMatrix.reset();
        // A previous width equal to the new height, as after the dimensions swap, selects the
        // full-view branch instead of the vertical squeeze.
        if (mWidth == mSurfaceHeight) {
            isFull = true;
            scaleViewFull();
        } else {
            isFull = false;
            initScale = height / getHeight();
            scaleView(initScale);
            setTransform(mMatrix);
        }
        // Saved for the next layout's comparison.
        mWidth = mSurfaceWidth;
    }
}
