/*
 * A horizontal range selector drawn inside a bar barHeight tall: two handles sit outside leftX and
 * rightX, lines run along the top and bottom between them, the area outside is dimmed, and two
 * formatted times appear below. A touch down picks a region; dragging then moves only a handle,
 * clamps it against the other handle and the screen edge, and reports the new pixel position to
 * the listener. The view does not turn pixels into times; callers push the times through the
 * setters. setSelectionRange centers the selection on the screen.
 */
package com.dorvania.yicamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.util.AppDateUtil;
import com.dorvania.yicamera.util.DensityUtil;

public class DragSelectionAreaView extends View {

    /**
     * Touch regions returned by detectRegion; -1 stands for a touch outside all of them.
     */
    private final static int REGION_TOP = 1;
    private final static int REGION_BOTTOM = 2;
    private final static int REGION_LEFT_HANDLE = 3;
    private final static int REGION_RIGHT_HANDLE = 4;
    private final static int REGION_BODY = 5;
    private int handleWidth;
    /**
     * Inner handle edges in view pixels: the left handle spans handleWidth to the left of leftX,
     * the right one handleWidth to the right of rightX.
     */
    private int leftX;
    private int rightX;
    private long leftTime;
    private long rightTime;
    private int barHeight;
    /**
     * Minimum gap kept between leftX and rightX while a handle is dragged.
     */
    private int touchSlop;
    private int region;
    private Paint textPaint;
    private int lineWidth;
    private Paint maskPaint;
    private Drawable lineDrawable;
    private Drawable leftHandleDrawable;
    private Drawable rightHandleDrawable;
    private DragSelectListener listener;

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
        maskPaint = new Paint();
        textPaint.setTextSize(DensityUtil.sp2px(11.0F));
        maskPaint.setColor(getResources().getColor(R.color.black70));
        // Runs after both paints exist, because it sets textPaint's color.
        setLineColor(true);
        lineWidth = DensityUtil.dip2px(2.0F);
        touchSlop = DensityUtil.dip2px(10.0F);
        handleWidth = DensityUtil.dip2px(15.0F);
        barHeight = DensityUtil.dip2px(65.0F);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawMask(canvas);
        drawSelectionLines(canvas);
        // This clamping runs after the mask and lines are drawn, so those use the positions from
        // before it in this frame, while the handles and labels use the clamped ones.
        if (leftX - handleWidth < 0) {
            leftX = handleWidth;
        }
        // Only the handle being dragged is pushed back to restore the touchSlop gap; in any other
        // region an overlap is left as it is.
        if (leftX > rightX - touchSlop) {
            if (region == REGION_LEFT_HANDLE) {
                leftX = rightX - touchSlop;
            } else if (region == REGION_RIGHT_HANDLE) {
                rightX = leftX + touchSlop;
            }
        }
        if (rightX + handleWidth > DensityUtil.screenWidth) {
            rightX = DensityUtil.screenWidth - handleWidth;
        }
        leftHandleDrawable.setBounds(leftX - handleWidth, 0, leftX, barHeight);
        leftHandleDrawable.draw(canvas);
        rightHandleDrawable.setBounds(rightX, 0, rightX + handleWidth, barHeight);
        rightHandleDrawable.draw(canvas);
        drawTimeText(canvas);
    }

    private void drawTimeText(Canvas canvas) {
        String leftTimeText = AppDateUtil.formatClockTime(leftTime);
        String rightTimeText = AppDateUtil.formatClockTime(rightTime);
        float textWidth = textPaint.measureText(leftTimeText);
        // Text width comes from the left label alone. With room for two labels they sit flush with
        // the outer handle edges; otherwise they move outward, the left one ending at leftX and
        // the right one starting at rightX.
        if (rightX - leftX > 2 * textWidth) {
            canvas.drawText(leftTimeText, leftX - handleWidth, barHeight + DensityUtil.dip2px(10.0F), textPaint);
            canvas.drawText(rightTimeText, rightX + handleWidth - textWidth, barHeight + DensityUtil.dip2px(10.0F), textPaint);
        } else {
            canvas.drawText(leftTimeText, leftX - textWidth, barHeight + DensityUtil.dip2px(10.0F), textPaint);
            canvas.drawText(rightTimeText, rightX, barHeight + DensityUtil.dip2px(10.0F), textPaint);
        }
    }

    private void drawMask(Canvas canvas) {
        // The mask stops at the middle of each handle, leaving the selection and the inner halves
        // of both handles undimmed.
        Rect leftRect = new Rect(0, 0, leftX - handleWidth / 2, barHeight);
        Rect rightRect = new Rect(rightX + handleWidth / 2, 0, DensityUtil.screenWidth, barHeight);
        canvas.drawRect(leftRect, maskPaint);
        canvas.drawRect(rightRect, maskPaint);
    }

    private void drawSelectionLines(Canvas canvas) {
        lineDrawable.setBounds(leftX - 2, 0, rightX + 2, lineWidth);
        lineDrawable.draw(canvas);
        lineDrawable.setBounds(leftX - 2, barHeight - lineWidth, rightX + 2, barHeight);
        lineDrawable.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // width holds the action code here; left and top are the touch x and y truncated to int.
        int width = event.getAction();
        int left = (int) event.getX();
        int top = (int) event.getY();
        switch (width) {
            case MotionEvent.ACTION_DOWN: {
                return onTouchDown(event.getX(), event.getY());
            }
            case MotionEvent.ACTION_MOVE: {
                boolean handled = onDragTo(left, top);
                if (handled) {
                    // While a drag is claimed the parent may not intercept, so an enclosing scroll
                    // container cannot take over the gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return handled;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            }
            default: {
                return false;
            }
        }
    }

    private boolean onTouchDown(float x, float y) {
        region = detectRegion(x, y);
        // Top, bottom and both handles claim the gesture; body and outside touches return false,
        // so the down event is not consumed.
        return region != REGION_BODY && region != -1;
    }

    /**
     * Top and bottom regions match no branch and return true, so they hold the gesture without
     * moving anything.
     */
    private boolean onDragTo(int dx, int dy) {
        if (region == REGION_BODY) {
            return false;
        } else if (region == REGION_LEFT_HANDLE) {
            // The dragged handle stops touchSlop pixels from the other one.
            if (dx > rightX - touchSlop) {
                dx = rightX - touchSlop;
            }
            // With handleWidth 45, touchSlop 30 and rightX 500, a drag to 520 sets leftX to 470
            // and a drag to 10 sets it to 45.
            leftX = Math.max(dx, handleWidth);
            if (listener != null) {
                listener.onDragSelect(true, leftX);
            }
        } else if (region == REGION_RIGHT_HANDLE) {
            // The right handle has no upper bound here; onDraw later limits it to screenWidth
            // minus handleWidth, and the listener gets the value from before that limit.
            if (dx < leftX + touchSlop) {
                dx = leftX + touchSlop;
            }
            rightX = dx;
            if (listener != null) {
                listener.onDragSelect(false, dx);
            }
        }
        return true;
    }

    /**
     * Order matters: the edge strips are tested before the body, so with handleWidth 45, barHeight
     * 195, leftX 200 and rightX 600, (300, 30) is top, (300, 100) is body, (180, 100) is the left
     * handle and (180, -10) is -1.
     */
    private int detectRegion(float x, float y) {
        int region;
        if (isInsideBar(x, y, leftX, rightX, 0, handleWidth)) {
            region = REGION_TOP;
        } else if (isInsideBar(x, y, leftX, rightX, barHeight, handleWidth)) {
            region = REGION_BOTTOM;
        } else if (isInLeftHandle(x, y, leftX, 0, barHeight, handleWidth)) {
            region = REGION_LEFT_HANDLE;
        } else if (isInRightHandle(x, y, rightX, 0, barHeight, handleWidth)) {
            region = REGION_RIGHT_HANDLE;
        } else if (isInBody(x, y, leftX, 0, rightX, barHeight)) {
            region = REGION_BODY;
        } else {
            region = -1;
        }
        return region;
    }

    private static boolean isInBody(float x, float y, int left, int top, int right, int bottom) {
        return x > left && x < right && y > top && y < bottom;
    }

    private static boolean isInLeftHandle(float x, float y, int left, int top, int bottom, int handleWidth) {
        float xDiff = left - x;
        return 0 < xDiff && xDiff < handleWidth && y > top && y < bottom;
    }

    private static boolean isInRightHandle(float x, float y, int right, int top, int bottom, int handleWidth) {
        float xDiff = x - right;
        return 0 < xDiff && xDiff < handleWidth && y > top && y < bottom;
    }

    private static boolean isInsideBar(float x, float y, int left, int right, float barY, int tolerance) {
        // The vertical tolerance is inclusive, unlike the strict comparisons in the other region
        // tests.
        return x > left && x < right && Math.abs(y - barY) <= tolerance;
    }

    /**
     * Centers the selection on the screen: with screenWidth 1080 and halfSelectionWidth 300, leftX
     * is 240 and rightX is 840.
     */
    public void setSelectionRange(int halfSelectionWidth, long leftTime, long rightTime) {
        int centerX = DensityUtil.screenWidth / 2;
        this.leftX = centerX - halfSelectionWidth;
        this.rightX = centerX + halfSelectionWidth;
        this.leftTime = leftTime;
        this.rightTime = rightTime;
        invalidate();
    }

    public void setOnDragSelectListener(DragSelectListener listener) {
        this.listener = listener;
    }

    public void setSelectedTimes(long leftTime, long rightTime) {
        this.leftTime = leftTime;
        this.rightTime = rightTime;
        invalidate();
    }

    /**
     * true picks the select-styled drawables and text color and false the delete-styled ones; no
     * invalidate is done here.
     */
    public void setLineColor(boolean isCloudPage) {
        if (isCloudPage) {
            textPaint.setColor(getResources().getColor(R.color.cloud_video_select_time));
            lineDrawable = getResources().getDrawable(R.drawable.ic_cloud_select_line);
            leftHandleDrawable = getResources().getDrawable(R.drawable.ic_cloud_select_time_left);
            rightHandleDrawable = getResources().getDrawable(R.drawable.ic_cloud_select_time_right);
        } else {
            textPaint.setColor(getResources().getColor(R.color.cloud_video_delete_time));
            lineDrawable = getResources().getDrawable(R.drawable.ic_cloud_delete_line);
            leftHandleDrawable = getResources().getDrawable(R.drawable.ic_cloud_delete_time_left);
            rightHandleDrawable = getResources().getDrawable(R.drawable.ic_cloud_delete_time_right);
        }
    }

    public void setLeftSelectTime(long time) {
        this.leftTime = time;
        invalidate();
    }

    public void setRightSelectTime(long time) {
        this.rightTime = time;
        invalidate();
    }

    public interface DragSelectListener {
        /**
         * isLeft true carries the clamped leftX; false carries the right position before onDraw's
         * screen-edge limit.
         */
        void onDragSelect(boolean isLeft, float x);
    }
}
