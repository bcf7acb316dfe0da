/*
 * Draws a horizontal range selector: two handle drawables at leftX and rightX, border strips along
 * the top and bottom between them, translucent masks over everything outside, and the two times
 * written under the area. A gesture starts with ACTION_DOWN, where hitTest stores a touchState.
 * The following ACTION_MOVE events go to dragHandle, which moves only the handle that state names,
 * clamps it against the other handle and the screen edge, reports the new pixel position to
 * OnDragSelectListener and redraws. Times are not derived from positions here; callers push them
 * in through the setters.
 */
package com.syvolin.cloud.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.syvolin.base.util.DateUtil2;
import com.syvolin.base.util.ScreenUtil2;
import com.syvolin.cloud.R;

/**
 * 区间时间选择
 */
public class DragSelectionAreaView extends View {

    /**
     * Results of hitTest, going by its code: HIT_LEFT_HANDLE is the band around the top edge
     * between the handles, HIT_RIGHT_HANDLE the band around the bottom edge, DRAG_LEFT and
     * DRAG_RIGHT the strips where the two handle drawables sit, and NO_HIT the inside of the area;
     * hitTest yields -1 for a point outside all of these.
     */
    private interface TouchState {
        int HIT_LEFT_HANDLE = 1;
        int HIT_RIGHT_HANDLE = 2;
        int DRAG_LEFT = 3;
        int DRAG_RIGHT = 4;
        int NO_HIT = 5;
    }

    /**
     * Inner edge of the left handle, whose drawable spans leftX - handleWidth to leftX; drag and
     * draw keep it at least handleWidth so that drawable stays on screen.
     */
    private int leftX; // 手柄左X坐标

    /**
     * Inner edge of the right handle, whose drawable spans rightX to rightX + handleWidth.
     */
    private int rightX; // 手柄右X坐标

    /**
     * E.g. 60 px at density 3; dragHandle and onDraw keep rightX - leftX at least this.
     */
    private int minSelectGap; // 最短距离

    private int handleWidth; // 手柄宽度

    private int areaHeight; // 区域高度

    private Paint textPaint; // 画时间的笔

    private long leftTime;

    private long rightTime;

    private Drawable selectBgDrawable; // 背景

    private Drawable leftHandleDrawable; // 左边拖动的控件

    private Drawable rightHandleDrawable; // 右边拖动的控件

    private OnDragSelectListener dragListener; // 拖动回调

    private Paint fillPaint; // 画双方蒙板所用的笔

    /**
     * Set on each ACTION_DOWN and kept after the finger lifts, so onDraw's gap correction still
     * acts on the handle dragged last.
     */
    private int touchState;

    /**
     * Thickness of the top and bottom border strips drawn by drawBorder.
     */
    private int lineWidth;

    public DragSelectionAreaView(Context context) {
        super(context);
        initView();
    }

    public DragSelectionAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        textPaint = new Paint();
        fillPaint = new Paint();

        textPaint.setTextSize(ScreenUtil2.dpToPx(getContext(), 11));
        fillPaint.setColor(getResources().getColor(R.color.white86));

        // Must follow the creation of textPaint, since it sets its colour; it also loads the three
        // drawables onDraw uses, so none is null at the first draw.
        setLineColor(true);

        lineWidth = ScreenUtil2.dip2px(2, getContext());
        minSelectGap = ScreenUtil2.dip2px(20, getContext());
        handleWidth = ScreenUtil2.dip2px(15, getContext());
        areaHeight = ScreenUtil2.dip2px(55, getContext());

    }

    private void drawMask(Canvas canvas) {
        // The left mask ends half a handle left of leftX and the right one starts half a handle
        // right of rightX and runs to the screen's short side rather than the view width; handles
        // are drawn after the masks, so they appear over them.
        Rect mLeftMaskRect = new Rect(0,// left
                0,// top
                leftX - handleWidth / 2,// right
                areaHeight// bottom
        );
        Rect mRightMaskRect = new Rect(rightX + handleWidth / 2,// left
                0,// top
                ScreenUtil2.getShortSide(getContext()),// right
                areaHeight// bottom
        );

        canvas.drawRect(mLeftMaskRect, fillPaint);
        canvas.drawRect(mRightMaskRect, fillPaint);
    }

    /**
     * 检测触摸是否命中某个动作类型并设置对应的触摸状态
     *
     * @return 如果命中返回true，否则false
     */
    private boolean checkTouchHit(float touchX, float touchY) {
        // Also records the state that the following ACTION_MOVE events act on.
        touchState = hitTest(touchX, touchY);

        // Returning false for the interior and for points outside the control tells Android not to
        // deliver the rest of that gesture to this view.
        return touchState != TouchState.NO_HIT && touchState != -1;

    }

    /**
     * 判断x坐标是否落在L与R之间，同时y坐标还需要落在给定水平线附近
     *
     * @param topTrapezoidLine 水平线的Y坐标（用于判断是否在水平线附近）
     */
    private static boolean isInRange(float x, float y, float L, float R, float topTrapezoidLine,
            float distance) {
        // Strict on x but inclusive on y: y may lie up to distance above or below the line.
        return x > L && x < R && Math.abs(y - topTrapezoidLine) <= distance;
    }

    /**
     * 判断触摸点是否命中右侧手柄区域
     */
    private static boolean isRightHandleHit(float ax, float ay, float handleX, float top,
            float bottom, float distance) {
        float xDist = ax - handleX;
        // A hit only inside the handleWidth-wide strip right of handleX, strictly between top and
        // bottom, which is where onDraw places the right handle.
        return (0f < xDist && xDist < distance) && (ay > top && ay < bottom);
    }

    /**
     * 判断触摸点是否命中左侧手柄区域
     */
    private static boolean isLeftHandleHit(float ax, float ay, float handleX, float top, float bottom,
            float distance) {
        float xDist = handleX - ax;
        // Mirror of isRightHandleHit: the strip lies left of handleX, where the left handle
        // drawable sits.
        return (0f < xDist && xDist < distance) && (ay > top && ay < bottom);
    }

    /**
     * 判断触摸点是否在选择区域内部
     */
    private static boolean isInsideArea(float ax, float ay, float left, float top, float right,
            float bottom) {
        return ax > left && ax < right && ay > top && ay < bottom;
    }

    /**
     * 判断是否需要进行拖动操作并更新手柄位置
     *
     * @return 如果进行了拖动操作返回true，否则false
     */
    private boolean dragHandle(int x, int y) {

        // Only NO_HIT stops here; the top and bottom band states fall through, move nothing, but
        // still redraw and return true, so the parent is still kept from intercepting.
        if (TouchState.NO_HIT == touchState) {
            return false;
        }

        if (TouchState.DRAG_LEFT == touchState) {        // move the left handle

            // Clamped first to the gap and then to the left limit; e.g. with rightX 400, gap 60
            // and handleWidth 45, x 380 becomes 340 and x 10 becomes 45. Because max runs last,
            // the left limit wins if both apply.
            if (x > rightX - minSelectGap) {
                x = rightX - minSelectGap;
            }

            leftX = Math.max(x, handleWidth);
            if (dragListener != null) {
                dragListener.onDragChanged(true, leftX);
            }

        } else if (TouchState.DRAG_RIGHT == touchState) { // move the right handle

            // The lower bound is leftX plus the gap; only when it doesn't apply is the upper bound
            // checked: short side minus twice 20dp minus handleWidth, e.g. 1080 - 120 - 45 = 915
            // at density 3.
            if (x < leftX + minSelectGap) {
                x = leftX + minSelectGap;
            } else
            if (x > ScreenUtil2.getShortSide(getContext()) - ScreenUtil2.dip2px(20, getContext())
                    * 2 - handleWidth) {
                x = ScreenUtil2.getShortSide(getContext())
                        - ScreenUtil2.dip2px(20, getContext()) * 2 - handleWidth;
            }
            rightX = x;

            if (dragListener != null) {
                // Receives the clamped value just stored in rightX.
                dragListener.onDragChanged(false, x);
            }

        }

        invalidate();
        return true;
    }

    private int hitTest(float x, float y) {
        int state;

        // The band tests run before the interior test, which would otherwise claim points near the
        // top and bottom edges between the handles.
        if (isInRange(x, y, leftX, rightX, 0, handleWidth)) {
            state = TouchState.HIT_LEFT_HANDLE;
        } else if (isInRange(x, y, leftX, rightX, areaHeight, handleWidth)) {
            state = TouchState.HIT_RIGHT_HANDLE;
        } else if (isLeftHandleHit(x, y, leftX, 0, areaHeight, handleWidth)) {
            state = TouchState.DRAG_LEFT;
        } else if (isRightHandleHit(x, y, rightX, 0, areaHeight, handleWidth)) {
            state = TouchState.DRAG_RIGHT;
        } else if (isInsideArea(x, y, leftX, 0, rightX, areaHeight)) {
            state = TouchState.NO_HIT;
        } else {
            state = -1;
        }

        return state;
    }

    private void drawBorder(Canvas canvas) {
        Drawable leftLineDr = selectBgDrawable;
        // 设置边框样式
        leftLineDr.setBounds(leftX - 2, 0, rightX + 2, lineWidth);
        leftLineDr.draw(canvas);
        leftLineDr.setBounds(leftX - 2, areaHeight - lineWidth, rightX + 2, areaHeight);
        leftLineDr.draw(canvas);
    }

    private void drawTimeLabels(Canvas canvas) {
        String startTimeStr = DateUtil2.formatTimeOfDay(leftTime);
        String endTimeStr = DateUtil2.formatTimeOfDay(rightTime);
        float measureTextLen = textPaint.measureText(startTimeStr);
        // The end label's width is taken from the start text, so both strings are treated as
        // equally wide. Example with a 90 px label: at a 200 px gap the start text begins at the
        // left handle's outer edge and the end text ends at the right handle's outer edge; at 150
        // px the start text ends at leftX and the end text starts at rightX.
        if ((rightX - leftX) > 2 * measureTextLen) {    //区间宽度大于两倍文字宽度时 文字与手柄外侧对齐
            // Baseline sits 10dp below the bottom of the area.
            canvas.drawText(startTimeStr, leftX - handleWidth,
                    areaHeight + ScreenUtil2.dip2px(10, getContext()), textPaint);
            canvas.drawText(endTimeStr, rightX + handleWidth - measureTextLen,
                    areaHeight + ScreenUtil2.dip2px(10, getContext()), textPaint);
        } else {
            canvas.drawText(startTimeStr, leftX - measureTextLen,
                    areaHeight + ScreenUtil2.dip2px(10, getContext()), textPaint);
            canvas.drawText(endTimeStr, rightX, areaHeight + ScreenUtil2.dip2px(10, getContext()),
                    textPaint);
        }
    }

    /**
     * 以中心为基准设置左右手柄的位置以及选择的时间
     */
    public void setSelectedRange(int leftGap, long leftTime, long rightTime) {
        // The centre is half the short side less 20dp; e.g. 1080 px and 60 px give 480, and
        // leftGap 100 puts the handles at 380 and 580. leftGap applies to both sides, so the range
        // is symmetric; nothing is clamped here, onDraw corrects it.
        int centerX = ScreenUtil2.getShortSide(getContext()) / 2 - ScreenUtil2
                .dip2px(20, getContext());
        this.leftX = centerX - leftGap;
        this.rightX = centerX + leftGap;
        this.leftTime = leftTime;
        this.rightTime = rightTime;
        invalidate();
    }

    /**
     * 设置左右两侧的选择时间
     */
    public void setSelectTimes(long leftTime, long rightTime) {
        this.leftTime = leftTime;
        this.rightTime = rightTime;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制背景
        drawMask(canvas);
        //绘制边框
        drawBorder(canvas);
        // 防止左边的手柄越界
        if (leftX - handleWidth < 0) {
            leftX = handleWidth;
        }

        // When the gap is too small, the handle dragged last yields; with any other touchState,
        // e.g. before any touch, the positions are left as set.
        if (leftX > rightX - minSelectGap) {
            if (touchState == TouchState.DRAG_LEFT) {
                leftX = rightX - minSelectGap;
            } else if (touchState == TouchState.DRAG_RIGHT) {
                rightX = leftX + minSelectGap;
            }
        }

        // 绘制左边拖动手柄
        leftHandleDrawable.setBounds(leftX - handleWidth, 0, leftX, areaHeight);
        leftHandleDrawable.draw(canvas);

        //绘制右边拖动手柄
        rightHandleDrawable.setBounds(rightX, 0, rightX + handleWidth, areaHeight);
        rightHandleDrawable.draw(canvas);

        //绘制文字
        drawTimeLabels(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;

        // getAction is unmasked, so a second finger's pointer-down and pointer-up match no case
        // and return false.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                handled = checkTouchHit(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                handled = dragHandle((int) event.getX(), (int) event.getY());
                if (handled) {
                    // Keeps a scrolling parent from taking over the gesture while a handle is
                    // being dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                handled = true;
                break;
        }
        return handled;
    }

    /**
     * 设置左侧视频点的时间
     */
    public void setLeftSelectTime(long leftTime) {
        this.leftTime = leftTime;
        invalidate();
    }

    public void setLineColor(boolean isDownload) {
        // true picks the download palette and false the delete one; nothing is invalidated, so the
        // change shows at the next redraw.
        if (isDownload) {
            textPaint.setColor(getResources().getColor(R.color.color_00BAAD));
            selectBgDrawable = getResources().getDrawable(R.drawable.cloud_select_download_bg);
            leftHandleDrawable = getResources().getDrawable(R.drawable.cloud_download_left);
            rightHandleDrawable = getResources().getDrawable(R.drawable.cloud_download_right);
        } else {
            textPaint.setColor(getResources().getColor(R.color.color_4F4F4F));
            selectBgDrawable = getResources().getDrawable(R.drawable.cloud_select_delete_bg);
            leftHandleDrawable = getResources().getDrawable(R.drawable.cloud_delete_left);
            rightHandleDrawable = getResources().getDrawable(R.drawable.cloud_delete_right);
        }
    }

    public void setOnDragSelectListener(OnDragSelectListener ll) {
        // Called on every handle move; null stops the callbacks.
        this.dragListener = ll;
    }

    /**
     * 设置右侧视频点的时间
     */
    public void setRightSelectTime(long rightTime) {
        this.rightTime = rightTime;
        invalidate();
    }

    public interface OnDragSelectListener {

        /**
         * 回调拖动的值
         *
         * @param isLeft 是否为左侧手柄
         * @param mapX   拖动手柄的X坐标
         */
        void onDragChanged(boolean isLeft, float mapX);
    }

}
