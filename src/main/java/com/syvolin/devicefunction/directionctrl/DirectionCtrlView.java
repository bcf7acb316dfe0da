/*
 * Draws a square direction pad and turns finger position into one of four directions for an
 * OnDirectionListener. The thumb drawable follows the finger inside the pad's circle and is pulled
 * in to the rim when the finger goes past it. The pad is split into thirds of its side. A
 * direction fires once, when the finger enters an outer band where that axis dominates. onTouchUp
 * fires when the finger leaves every band or lifts while a direction is active.
 */
package com.syvolin.devicefunction.directionctrl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.syvolin.babycam.util.LogUtil;
import com.syvolin.yiplayer.R;

/**
 * Description:方向控制圆形控制盘
 */
public class DirectionCtrlView extends FrameLayout {
    private static final String TAG = "DirectionCtrlView";
    /**
     * Taken from the measured width only. The pad is treated as a square of this size.
     */
    private int viewSize;
    private int centerPos;
    private int thumbX;
    private int thumbY;
    private int centerX;
    private int centerY;
    private int thumbRadius;
    private Drawable leftDrawable;
    private Drawable rightDrawable;
    private Drawable topDrawable;
    private Drawable bottomDrawable;
    private Drawable centerDrawable;
    /**
     * -1 means no direction. 0 to 3 mean left, right, top and bottom, and onDraw uses the same
     * values to pick its highlight overlay.
     */
    private int currentDirection = -1;
    private boolean touching;
    /**
     * Selects the drawables whose resource names contain _h_. The constructors load the default
     * set, so setCrossScreen has to reload them.
     */
    private boolean crossScreen;

    public DirectionCtrlView(Context context) {
        super(context);
        initDrawables();
    }

    public DirectionCtrlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawables();
    }

    public DirectionCtrlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDrawables();
    }

    private double distance(float x, float y, float x2, float y2) {
        return Math.sqrt((x - x2) * (x - x2) + (y - y2) * (y - y2));
    }

    private void initDrawables() {
        centerDrawable = getResources().getDrawable(crossScreen ? R.drawable.devfun_controller_h_center : R.drawable.devfun_controller_center);
        // The thumb radius is half of the centre drawable's minimum width and is also used to
        // clamp the thumb inside the pad.
        thumbRadius = centerDrawable.getMinimumWidth() / 2;
        leftDrawable = getResources().getDrawable(crossScreen ? R.drawable.devfun_controller_h_left : R.drawable.devfun_controller_left);
        rightDrawable = getResources().getDrawable(crossScreen ? R.drawable.devfun_controller_h_right : R.drawable.devfun_controller_right);
        topDrawable = getResources().getDrawable(crossScreen ? R.drawable.devfun_controller_h_top : R.drawable.devfun_controller_top);
        bottomDrawable = getResources().getDrawable(crossScreen ? R.drawable.devfun_controller_h_bottom : R.drawable.devfun_controller_bottom);
    }

    /**
     * 处理滑动事件
     *
     * @param x  触摸点x
     * @param y  触摸点y
     * @param sp 控制盘边长的三分之一
     */
    private void handleTouchDirection(float x, float y, float sp) {
        // Example with viewSize 300 (sp 100, centre 150): a touch at (40, 120) has offsetX -110,
        // which outweighs offsetY -30, so the result is left (0). A touch at (90, 20) fails the
        // left test because |-60| < |-130| and falls to top (2).
        float offsetX = x - centerX;
        float offsetY = y - centerY;
        int direction = -1;
        if (x < sp && offsetX < 0 && Math.abs(offsetX) >= Math.abs(offsetY)) {
            direction = 0;//left
        } else if (x > 2 * sp && offsetX > 0 && offsetX >= Math.abs(offsetY)) {
            direction = 1;//right
        } else if (y < sp && offsetY < 0 && Math.abs(offsetX) <= Math.abs(offsetY)) {
            direction = 2;//top
        } else if (y > 2 * sp && offsetY > 0 && Math.abs(offsetX) <= offsetY) {
            direction = 3;//bottom
        } else {
            // Only the central cross outside every band reaches here. If a direction was active,
            // the listener gets onTouchUp and the method returns early. Otherwise direction stays
            // -1, matches currentDirection and nothing is sent.
            if (currentDirection != -1) {
                // The listener must be set before the pad is touched, because it is called without
                // a null check.
                directionListener.onTouchUp();
                currentDirection = -1;
                return;
            }
        }
        // The listener hears only changes, so holding the finger in one band produces a single
        // onTouchDirection call.
        if (direction != currentDirection) {
            switch (direction) {
                case 0:
                    LogUtil.debugWithTag(TAG, "DirectionCtrlView : left");
                    directionListener.onTouchDirection(0);
                    break;
                case 1:
                    LogUtil.debugWithTag(TAG, "DirectionCtrlView : right");
                    directionListener.onTouchDirection(1);
                    break;
                case 2:
                    LogUtil.debugWithTag(TAG, "DirectionCtrlView : top");
                    directionListener.onTouchDirection(2);
                    break;
                case 3:
                    LogUtil.debugWithTag(TAG, "DirectionCtrlView : bottom");
                    directionListener.onTouchDirection(3);
                    break;
                default:
                    break;
            }
            currentDirection = direction;
        }
    }

    private OnDirectionListener directionListener;

    public void setDirectionListener(OnDirectionListener listener) {
        directionListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (centerDrawable != null) {
            // The thumb is drawn centred on thumbX and thumbY, which onTouchEvent keeps inside the
            // circle.
            centerDrawable.setBounds(thumbX - thumbRadius, thumbY - thumbRadius, thumbX + thumbRadius, thumbY + thumbRadius);
            centerDrawable.draw(canvas);
        }

        if (currentDirection > -1) {
            // Each highlight drawable covers the whole viewSize square.
            Rect directionRect = new Rect(0, 0, viewSize, viewSize);
            switch (currentDirection) {
                case 0:
                    leftDrawable.setBounds(directionRect);
                    leftDrawable.draw(canvas);
                    break;
                case 1:
                    rightDrawable.setBounds(directionRect);
                    rightDrawable.draw(canvas);
                    break;
                case 2:
                    topDrawable.setBounds(directionRect);
                    topDrawable.draw(canvas);
                    break;
                case 3:
                    bottomDrawable.setBounds(directionRect);
                    bottomDrawable.draw(canvas);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewSize = View.MeasureSpec.getSize(widthMeasureSpec);
        centerPos = viewSize / 2;
        centerX = centerPos;
        centerY = centerPos;
        // While a finger is down, a re-measure leaves the thumb where it is instead of snapping it
        // back to the centre.
        if (!touching) {
            thumbX = centerPos;
            thumbY = centerPos;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float offsetX = event.getX();
        float offsetY = event.getY();
        // viewSize / 3 is integer division, so 301 gives sp = 100.
        float sp = viewSize / 3;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                touching = true;
                double r = distance(offsetX, offsetY, centerX, centerY);
                // Touches outside the circle of radius centerPos leave the thumb and direction
                // unchanged, though touching is still set to true.
                if (r <= centerPos) {
                    // The thumb centre may move at most centerPos - thumbRadius from the centre so
                    // the drawable stays inside the disc. With centerPos 150 and thumbRadius 30, a
                    // touch at (290, 150) has r = 140 and is scaled to thumbX = 150 + 140 * 120 /
                    // 140 = 270.
                    int radius = centerPos - thumbRadius;
                    if (r <= radius) {
                        thumbX = (int) offsetX;
                        thumbY = (int) offsetY;
                    } else {
                        float deltaX = offsetX - centerX;
                        float deltaY = offsetY - centerY;
                        thumbX = (int) (centerPos + deltaX * radius / r);
                        thumbY = (int) (centerPos + radius * deltaY / r);
                    }
                    handleTouchDirection(offsetX, offsetY, sp);
                    invalidate();
                }
                break;
            // Lifting or cancelling recentres the thumb, and sends onTouchUp only if a direction
            // was active. The missing break falls through to the empty default branch.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                thumbX = centerX;
                thumbY = centerY;
                if (currentDirection != -1) {
                    directionListener.onTouchUp();
                    currentDirection = -1;
                }
                invalidate();
            default:
                break;
        }

        // Returning true for every event keeps the MOVE and UP events of the gesture coming to
        // this view.
        return true;
    }

    /**
     * 移动触摸处理
     */
    public interface OnDirectionListener {
        /**
         * Receives 0, 1, 2 or 3 for left, right, top and bottom.
         */
        void onTouchDirection(int direction);//箭头手势管理

        void onTouchUp();//触摸抬起事件
    }

    /**
     * Reloads all five drawables and the thumb radius. No invalidate is made, so the new set
     * appears on the next redraw.
     */
    public void setCrossScreen(boolean crossScreen) {
        this.crossScreen = crossScreen;
        initDrawables();
    }
}
