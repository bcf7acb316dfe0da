/*
 * Draws a selection strip barHeight tall that spans leftX to rightX between two draggable handles.
 * The area outside the span is masked, lines run along its top and bottom, and time labels sit
 * underneath. On touch-down, hitTest picks a drag mode. Move events then go to onDrag, which
 * clamps the dragged handle, stores its position and reports the new x to the listener. Times are
 * never derived from positions: callers push them in, and each setter asks for a redraw. onDraw
 * also clamps positions before it draws the handles.
 */
package com.syvolin.yiplayer.view;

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
import com.syvolin.yiplayer.R;

public class DragSelectionAreaView extends View {

    private static final int MODE_TOP = 1; // 拖动顶部线
    private static final int MODE_BOTTOM = 2; // 拖动底部线
    private static final int MODE_LEFT_HANDLE = 3; // 拖动左把手
    private static final int MODE_RIGHT_HANDLE = 4; // 拖动右把手
    /**
     * Inside the span but not on a handle or line; hitTest returns -1 for points outside
     * everything.
     */
    private static final int MODE_NONE = 5; // 拖动其余空白区域

    /**
     * Set on each ACTION_DOWN and read by onDrag and onDraw until the next touch-down; it starts
     * at 0, which matches no mode.
     */
    private int dragMode; // 拖动模式
    private int minGap; // 左右拖动把手的最小间隔为20dp
    /**
     * Inner edge of the left handle, which is drawn in the handleWidth pixels to its left; rightX
     * is likewise the inner edge of the right handle, drawn to its right.
     */
    private int leftX; // 存储左把手的X坐标
    private int rightX; // 存储右把手的X坐标
    private int handleWidth;
    private int barHeight; // 选择区域的高度
    private int lineThickness; //线的宽度
    private long leftSelectTime; //当前选择左边时间戳
    private long rightSelectTime;  //当前选择右边时间戳

    private Paint maskPaint; // 选择区域外填充颜色的paint
    private Paint textPaint; //绘制左右时间文字paint
    private Drawable selectBarDrawable; // 选择的时间横线
    private Drawable leftHandleDrawable; // 左把手
    private Drawable rightHandleDrawable; // 右把手
    private DragSelectionListener dragListener;

    public DragSelectionAreaView(Context context) {
        super(context);
        init();
    }

    public DragSelectionAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        textPaint = new Paint();
        maskPaint = new Paint(); // 填充颜色
        textPaint.setTextSize(ScreenUtil2.dpToPx(getContext(), 11.0F));
        maskPaint.setColor(getResources().getColor(R.color.white86));
        // Must run after the paints are created because it colours textPaint; it loads the
        // download style as the default.
        setLineColor(true);
        lineThickness = ScreenUtil2.dip2px(2.0F, getContext());
        minGap = ScreenUtil2.dip2px(20.0F, getContext());
        handleWidth = ScreenUtil2.dip2px(15.0F, getContext()); // 左右拖动点宽度
        barHeight = ScreenUtil2.dip2px(55.0F, getContext()); // 选择区域的高度
    }

    private void drawMask(Canvas canvas) {
        // Each mask rectangle stops halfway under its handle, and the right one runs to the
        // screen's short side rather than to the view width.
        Rect leftRect = new Rect(0, 0, leftX - handleWidth / 2, barHeight);
        Rect rightRect = new Rect(rightX + handleWidth / 2, 0, ScreenUtil2.getShortSide(getContext()), barHeight);
        canvas.drawRect(leftRect, maskPaint);
        canvas.drawRect(rightRect, maskPaint);
    }

    private boolean startDrag(float x, float y) {
        // 判断点击区域
        dragMode = hitTest(x, y);
        // ACTION_DOWN is consumed only for the handles or the top or bottom line. A tap inside the
        // strip returns MODE_NONE and a tap outside returns -1; neither is claimed.
        return dragMode != MODE_NONE && dragMode != -1;
    }


    // 判断点是否落在水平线附近的带状区域内
    private static boolean isInsideBand(float x, float y,
                                        float xStart, float xEnd, float yCenter, float bandHeight) {
        // The x bounds are exclusive, so a point exactly at either end misses; the vertical
        // tolerance is inclusive above and below yCenter.
        return x > xStart && x < xEnd && Math.abs(y - yCenter) <= bandHeight;
    }

    private boolean onDrag(int x, int y) {
        // 根据当前拖动模式响应事件
        if (dragMode == MODE_NONE) return false;
        // 处理把手拖动
        if (dragMode == MODE_LEFT_HANDLE) {
            // 左把手需与右把手保持最小间隔
            if (x > rightX - minGap) {
                // For example, with rightX 680 and minGap 60 px, a drag to 650 is held at 620.
                x = rightX - minGap;
            }
            leftX = x; // 更新左把手位置
            if (dragListener != null) { // 回调开窗时间
                // The listener gets the clamped position, with true marking the left handle.
                dragListener.onDragChanged(true, x);
            }
            return true;
        } else if (dragMode == MODE_RIGHT_HANDLE) {
            if (x < leftX + minGap) {
                x = leftX + minGap;
            } else {
                // 更新右把手位置，确保不超出右边界
                int rightMax = ScreenUtil2.getShortSide(getContext()) -
                        ScreenUtil2.dip2px(20.0F, getContext()) * 2 - handleWidth;
                // For a 1080 px short side at density 3 this is 1080 − 120 − 45 = 915; it is
                // checked only when the minimum-gap clamp did not apply.
                if (x > rightMax) {
                    x = rightMax;
                }
            }
            rightX = x;
            if (dragListener != null) { // 回调开窗时间
                dragListener.onDragChanged(false, x);
            }
        }
        return true;
    }

    private int hitTest(float x, float y) {
        // 优先判断线
        if (isInsideBand(x, y, leftX, rightX, 0, handleWidth)) {
            // Line bands only cover x strictly between the handles, so they never overlap a handle
            // hit. A touch within handleWidth of the top or bottom edge counts as a line, even
            // slightly above or below the bar, rather than MODE_NONE.
            return MODE_TOP;
        } else if (isInsideBand(x, y, leftX, rightX, barHeight, handleWidth)) {
            return MODE_BOTTOM;
        } else if (isLeftHandleHit(x, y, leftX, 0, barHeight, handleWidth)) {
            // 再判断把手
            return MODE_LEFT_HANDLE;
        } else if (isRightHandleHit(x, y, rightX, 0, barHeight, handleWidth)) {
            return MODE_RIGHT_HANDLE;
        } else if (isInsideRect(x, y, leftX, 0, rightX, barHeight)) {
            return MODE_NONE;
        }
        return -1; // 点击区域外
    }

    private void drawHandles(Canvas canvas) {
        // Each line is lineThickness tall and extends 2 px past both inner edges so it meets the
        // handles.
        selectBarDrawable.setBounds(leftX - 2, 0, rightX + 2, lineThickness);   //顶部区域
        selectBarDrawable.draw(canvas);
        selectBarDrawable.setBounds(leftX - 2, barHeight - lineThickness, rightX + 2, barHeight);   //底部区域
        selectBarDrawable.draw(canvas);
    }


    private static boolean isLeftHandleHit(float x, float y, float handleX, float top,
                                           float bottom, float handleWidth) {
        // Matches the strip the left handle is drawn in: strictly less than handleWidth to the
        // left of handleX and strictly inside the bar height.
        return 0 < handleX - x && handleX - x < handleWidth && y > top && y < bottom;
    }

    private void drawTimeLabels(Canvas canvas) {
        String leftTime = DateUtil2.formatTimeOfDay(leftSelectTime);
        String rightTime = DateUtil2.formatTimeOfDay(rightSelectTime);
        float leftTimeWidth = textPaint.measureText(leftTime);
        // For example, with 100 px labels, a 250 px span puts the labels at the handles' outer
        // edges, growing inward; a 150 px span makes the left label end at leftX and the right one
        // start at rightX, growing outward. The right label's position uses the left label's
        // width.
        if (rightX - leftX > leftTimeWidth * 2) {
            // Baselines sit 10 dp below the bar.
            canvas.drawText(leftTime, leftX - handleWidth, barHeight + ScreenUtil2.dip2px(10.0F, getContext()), textPaint);
            canvas.drawText(rightTime, rightX + handleWidth - leftTimeWidth, barHeight + ScreenUtil2.dip2px(10.0F, getContext()), textPaint);
        } else {
            canvas.drawText(leftTime, leftX - leftTimeWidth, barHeight + ScreenUtil2.dip2px(10.0F, getContext()), textPaint);
            canvas.drawText(rightTime, rightX, barHeight + ScreenUtil2.dip2px(10.0F, getContext()), textPaint);
        }
    }

    private static boolean isRightHandleHit(float x, float y, float handleX, float top,
                                            float bottom, float handleWidth) {
        return 0 < x - handleX && x - handleX < handleWidth && y > top && y < bottom;
    }

    private static boolean isInsideRect(float x, float y,
                                        float left, float top, float right, float bottom) {
        return x > left && x < right && y > top && y < bottom;
    }

    /**
     * 设置左右把手位置及时间
     *
     * @param resizableHeight 一半的距离长度
     * @param leftTime        左边时间戳
     * @param rightTime       右边时间戳
     */
    public void setPositions(int resizableHeight, long leftTime, long rightTime) {
        // For example, with a 1080 px short side at density 3, screenMiddle is 540 − 60 = 480, so
        // resizableHeight 200 gives leftX 280 and rightX 680.
        int screenMiddle = ScreenUtil2.getShortSide(getContext()) / 2 -
                ScreenUtil2.dip2px(20.0F, getContext());
        leftX = screenMiddle - resizableHeight;
        rightX = screenMiddle + resizableHeight;
        leftSelectTime = leftTime;
        rightSelectTime = rightTime;
        invalidate(); // 重新绘制视图
    }

    /**
     * 设置当前左右位置时间值
     *
     * @param leftTime  左边时间戳
     * @param rightTime 右边时间戳
     */
    public void setSelectTimes(long leftTime, long rightTime) {
        // Changes only the labels; handle positions stay put.
        leftSelectTime = leftTime;
        rightSelectTime = rightTime;
        invalidate();
    }

    public long getLeftSelectTime() {
        return leftSelectTime;
    }

    public long getRightSelectTime() {
        return rightSelectTime;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制选择区域外的遮罩
        drawMask(canvas);
        // 绘制顶部与底部横线
        drawHandles(canvas);
        // 把手
        if (leftX - handleWidth < 0) {
            // onDraw writes the state back, so the left handle, drawn left of leftX, never starts
            // past the left edge.
            leftX = handleWidth;
        }
        // When the span is below minGap, the handle that was last dragged gives way; with any
        // other mode the positions are drawn as they are.
        if (leftX > rightX - minGap) {
            if (dragMode == MODE_LEFT_HANDLE) {
                leftX = rightX - minGap;
            } else if (dragMode == MODE_RIGHT_HANDLE) {
                rightX = leftX + minGap;
            }
        }

        leftHandleDrawable.setBounds(leftX - handleWidth, 0, leftX, barHeight);
        leftHandleDrawable.draw(canvas);
        rightHandleDrawable.setBounds(rightX, 0, rightX + handleWidth, barHeight);
        rightHandleDrawable.draw(canvas);
        // 绘制左右时间
        drawTimeLabels(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction() is not masked, so pointer-down and pointer-up actions match no case and fall
        // through to false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Under Android dispatch, returning false here means the rest of the gesture is
                // not delivered to this view.
                return startDrag(event.getX(), event.getY());
            case MotionEvent.ACTION_MOVE:
                boolean dragging = onDrag((int) event.getX(), (int) event.getY());
                if (dragging) {
                    // While a handle or line is held, ancestors are told not to take over the
                    // gesture.
                    getParent().requestDisallowInterceptTouchEvent(true); // 禁用父视图拦截事件
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false); // 允许父视图拦截事件
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // dragMode is not reset here, so onDraw's gap rule keeps using the last mode until
                // the next touch-down.
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return false;
    }

    public void setLeftSelectTime(long time) {
        leftSelectTime = time;
        invalidate();
    }

    /**
     * True selects the download style and false the delete style; nothing is invalidated, so the
     * new look appears on the next draw.
     */
    public void setLineColor(boolean isDownload) {
        if (isDownload) {
            textPaint.setColor(getResources().getColor(R.color.color_00BAAD));
            selectBarDrawable = getResources().getDrawable(R.drawable.cloud_select_download_bg);
            leftHandleDrawable = getResources().getDrawable(R.drawable.cloud_download_left);
            rightHandleDrawable = getResources().getDrawable(R.drawable.cloud_download_right);
        } else {
            textPaint.setColor(getResources().getColor(R.color.text_black));
            selectBarDrawable = getResources().getDrawable(R.drawable.cloud_select_delete_bg);
            leftHandleDrawable = getResources().getDrawable(R.drawable.cloud_delete_left);
            rightHandleDrawable = getResources().getDrawable(R.drawable.cloud_delete_right);
        }
    }

    public void setOnDragSelectListener(DragSelectionListener listener) {
        this.dragListener = listener;
    }

    public void setRightSelectTime(long time) {
        rightSelectTime = time;
        invalidate();
    }

    public interface DragSelectionListener {
        /**
         * x is the clamped handle position in view pixels.
         */
        void onDragChanged(boolean left, float x);
    }
}
