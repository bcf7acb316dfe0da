/*
 * Shows a horizontal trim bar for a video: two draggable handles mark a start and an end, the area
 * outside them is dimmed, and a cursor marks the playback position. Positions are kept as x pixels
 * and converted to and from milliseconds through trackRect. That rect spans the view minus half a
 * handle at each side, and its right edge stands for maxDuration. onTouchEvent moves a grabbed
 * handle while keeping a minimum gap, or, when enabled, drags the cursor between the handles, and
 * reports each change to the listener. onSizeChanged resets handles and cursor to the track ends,
 * so times must be set after layout.
 */
package com.dorvania.yicamera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.util.DensityUtil;

/**
 * 视频剪辑条
 */

public class VideoClipView extends View {
    // handles起始小于结束点
    public static final int HANDLE_START = 0;
    public static final int HANDLE_END = 1;
    private static final String TAG = "VideoClipView";
    private Paint handlePaint;
    private Paint cursorPaint;
    private Paint maskPaint;
    private Paint borderPaint;
    //触摸误差，单位像素，因为手指点在两个标志中间，没办法选择
    private int touchSlop;
    /**
     * ACTION_MOVE works from the change since this value, not from the absolute finger position.
     */
    private float lastTouchX;
    //是否正在拖动
    private boolean dragging;
    //最短间隔
    private float minSectionWidth;
    //起始标识和结束标识的宽度
    private float handleWidth;
    /**
     * startX, endX and currentX are handle and cursor positions in view pixels, kept inside
     * trackRect by the clamps in onTouchEvent.
     */
    private float startX;
    private float endX;
    private float currentX;
    private float trackHeight;
    private float trackWidth;
    private Bitmap rightHandle;
    private Bitmap leftHandle;
    /**
     * The handle grabbed by the current gesture: HANDLE_START, HANDLE_END, or -1 for none.
     */
    private int activeHandle = -1;
    private VideoSectionChangeListener listener;
    /**
     * Milliseconds represented by the full track width; 20 s by default.
     */
    private int maxDuration;
    private boolean supportDragProgress;        // 是否支持拖动进度

    //剪辑条框
    private RectF trackRect = new RectF();

    public VideoClipView(Context context) {
        super(context);
        handlePaint = new Paint();
        cursorPaint = new Paint();
        maskPaint = new Paint();
        borderPaint = new Paint();
        maxDuration = 20 * 1000;//default 20s
        touchSlop = DensityUtil.dpToPx(10.0F);
        minSectionWidth = DensityUtil.dpToPx(80.0F);
        // initPaints replaces this with the right handle bitmap's width.
        handleWidth = 0;
        activeHandle = -1;
        initPaints();
    }

    public VideoClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handlePaint = new Paint();
        cursorPaint = new Paint();
        maskPaint = new Paint();
        borderPaint = new Paint();
        maxDuration = 20 * 1000;//default 20s
        touchSlop = DensityUtil.dpToPx(10.0F);
        minSectionWidth = DensityUtil.dpToPx(80.0F);
        handleWidth = 0;
        activeHandle = -1;
        initPaints();
    }

    public VideoClipView(Context context, AttributeSet attrs, int styleId) {
        super(context,attrs,styleId);
        handlePaint = new Paint();
        cursorPaint = new Paint();
        maskPaint = new Paint();
        borderPaint = new Paint();
        maxDuration = 20 * 1000;//default 20s
        touchSlop = DensityUtil.dpToPx(10.0F);
        minSectionWidth = DensityUtil.dpToPx(80.0F);
        handleWidth = 0;
        activeHandle = -1;
        initPaints();
    }

    /**
     * Clamps to 0..maxDuration, then maps linearly: with left 20, width 1000 and 20000 ms, 5000 ms
     * gives 20 + 250 = 270.
     */
    private float timeToX(int msec) {
        if (msec < 0) {
            msec = 0;
        } else if (msec > maxDuration) {
            msec = maxDuration;
        }
        return trackRect.left + msec * trackRect.width() / maxDuration;
    }

    /**
     * Each handle catches touches within its width plus touchSlop on either side of its x, e.g. 30
     * + 30 px gives 60 px each way. The start handle is tested first, so where the two ranges
     * overlap the start handle wins.
     */
    private int hitTest(float x) {
        if (x < startX + handleWidth + touchSlop &&
                x > startX - handleWidth - touchSlop) {
            return HANDLE_START;
        } else if (x < endX + handleWidth + touchSlop &&
                x > endX - handleWidth - touchSlop) {
            return HANDLE_END;
        }
        return -1;
    }

    private void initPaints() {
        //拖动标识
        handlePaint.setAntiAlias(true);
        handlePaint.setColor(getResources().getColor(R.color.color_FF9D00));
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setStrokeWidth(DensityUtil.dpToPx(2.0F));
        //当前播放位置游标
        cursorPaint.setAntiAlias(true);
        cursorPaint.setColor(getResources().getColor(R.color.white));
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setStrokeWidth(DensityUtil.dpToPx(2.0F));
        // 两个标识之外的蒙版
        maskPaint.setAntiAlias(true);
        maskPaint.setColor(getResources().getColor(R.color.black40));
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setStrokeWidth(DensityUtil.dpToPx(5.0F));
        //边框
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(getResources().getColor(R.color.white70));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(DensityUtil.dpToPx(2.0F));

        rightHandle = BitmapFactory.decodeResource(getResources(), R.drawable.btn_slider_right);
        leftHandle = BitmapFactory.decodeResource(getResources(), R.drawable.btn_slider_left);
        //计算横标识的宽度
        handleWidth = rightHandle.getWidth();
    }

    private void drawBorder(Canvas canvas) {
        RectF border = new RectF(0, 0, trackWidth, trackHeight);
        canvas.drawRect(border, borderPaint);
    }

    /**
     * Inverse of timeToX without clamping, truncated to whole ms: x 270 gives 250 × 20000 / 1000 =
     * 5000. Returns 0 before layout, when the track has no width.
     */
    private int xToTime(float x) {
        if (trackRect.width() == 0) {
            return 0;
        }
        return (int) ((x - trackRect.left) * maxDuration / trackRect.width());
    }

    /**
     * Dims from the view's left edge to startX and from endX to the view's right edge, so the
     * half-handle insets outside the track are dimmed too.
     */
    private void drawMask(Canvas canvas) {
        canvas.drawRect(new RectF(0, trackRect.top, startX, trackRect.bottom),
                maskPaint);
        canvas.drawRect(new RectF(endX, trackRect.top, trackWidth, trackRect.bottom),
                maskPaint);

    }

    /**
     * Each bitmap is scaled into a handleWidth-wide box centered on its handle's x, from the top
     * to the track bottom.
     */
    private void drawHandles(Canvas canvas) {
        //绘制滑动标记
        canvas.drawBitmap(leftHandle, null, new RectF(startX - handleWidth / 2, 0, startX + handleWidth / 2, trackRect.bottom), handlePaint);
        canvas.drawBitmap(rightHandle, null, new RectF(endX - handleWidth / 2, 0, endX + handleWidth / 2, trackRect.bottom), handlePaint);
    }

    private void drawSectionLines(Canvas canvas) {
        canvas.drawLine(startX, 0, endX, 0, handlePaint);
        canvas.drawLine(startX, trackHeight, endX, trackHeight, handlePaint);
    }

    private void drawCursor(Canvas canvas) {
        canvas.drawLine(currentX, 0, currentX, trackHeight, cursorPaint);
    }

    /**
     * Converts the minimum duration to pixels with the current track width, so it needs a laid-out
     * view; before layout the width is 0 and the minimum gap becomes 0. Existing handle and cursor
     * pixels are not remapped to the new duration.
     */
    public void setMaxDuration(int msec, int minSectionDuration) {
        maxDuration = msec;
        minSectionWidth = minSectionDuration * trackRect.width() / msec;
        invalidate();
    }

    public int getCurrentPosition() {
        return xToTime(currentX);
    }

    public int getEndTime() {
        return xToTime(endX);
    }

    public int getStartTime() {
        return xToTime(startX);
    }

    public int getVideoSegmentDuration() {
        return xToTime(endX) - xToTime(startX);
    }

    /**
     * Order matters: the mask goes first, then the cursor, or the border while a handle is
     * dragged, and the handles and the lines between them are drawn on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawMask(canvas);
        if (!dragging) {
            drawCursor(canvas);
        } else {
            drawBorder(canvas);
        }
        drawHandles(canvas);
        drawSectionLines(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        trackHeight = h;
        trackWidth = w;
        // Insetting by half a handle keeps a handle centered at either end fully inside the view:
        // a width of 1080 with 40 px handles gives a track from 20 to 1060.
        trackRect.left = handleWidth / 2;
        trackRect.top = 0;
        trackRect.bottom = trackHeight;
        trackRect.right = trackWidth - handleWidth / 2;

        startX = trackRect.left;
        endX = trackRect.right;
        currentX = trackRect.left;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            //重置剪辑条起始/结束/播放/拖放位置
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                activeHandle = hitTest(lastTouchX);
                // Returning false declines the gesture, so this view gets no MOVE or UP events for
                // it.
                if (activeHandle == -1 && !supportDragProgress) {
                    return false;
                } else if (listener != null) {
                    listener.onTouchDown(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float touchX = event.getX();
                float dx = touchX - lastTouchX;
                lastTouchX = touchX;
                //按在leftHandle和rightHandle之外的区域
                if (activeHandle == -1) {
                    dragging = false;
                    if (supportDragProgress) {
                        // The cursor follows the finger by the drag delta and is held between the
                        // handles.
                        currentX += dx;
                        if (currentX < startX) {
                            currentX = startX;
                        }
                        if (currentX > endX) {
                            currentX = endX;
                        }
                        // 判断进度已经改变，那么回调进度
                        if (listener != null) {
                            listener.onProgressChanged(this, xToTime(currentX));
                        }
                    }
                } else {
                    dragging = true;

                    // The grabbed handle moves by the delta; if that leaves less than
                    // minSectionWidth between the handles, the moved one is pushed back. Example:
                    // with endX 500 and a 200 px minimum, startX dragged to 350 becomes 300.
                    if (activeHandle == HANDLE_START) {
                        startX += dx;
                        //保持起止标识之间的最短间隔
                        if (startX + minSectionWidth >= endX) {
                            startX = endX - minSectionWidth;
                        }
                    } else {
                        endX += dx;
                        if (startX + minSectionWidth >= endX) {
                            endX = startX + minSectionWidth;
                        }
                    }

                    // Clamping to the track runs after the gap rule, so it wins when both cannot
                    // hold.
                    if (startX <= trackRect.left) {
                        startX = trackRect.left;
                    }
                    if (endX >= trackRect.right) {
                        endX = trackRect.right;
                    }
                    if (listener != null) {
                        // The which argument is activeHandle, so listeners can tell the two
                        // handles apart.
                        listener.onSectionChanged(this, xToTime(startX),
                                xToTime(endX), activeHandle);
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // The cursor does not move during a handle drag, so it is pulled back inside the
                // selection when the finger lifts.
                if (currentX < startX) {
                    currentX = startX;
                } else if (currentX > endX) {
                    currentX = endX;
                }
                if (listener != null) {
                    listener.onTouchUp(this);
                }
                invalidate();
                break;
        }
        // Every gesture accepted on ACTION_DOWN consumes all of its events.
        return true;
    }

    /**
     * Like setStartTime and setEndTime, this converts through timeToX and redraws. None of the
     * three checks the handles' order, the minimum gap or the cursor's range, and none notifies
     * the listener.
     */
    public void setCurrentPosition(int position) {
        currentX = timeToX(position);
        invalidate();
    }

    public void setEndTime(int position) {
        endX = timeToX(position);
        invalidate();
    }

    public void setOnVideoSectionChangedListener(VideoSectionChangeListener listener) {
        this.listener = listener;
    }

    public void setStartTime(int position) {
        startX = timeToX(position);
        invalidate();
    }

    /**
     * When false, touches away from both handles are declined on ACTION_DOWN.
     */
    public void setSupportDragProgress(boolean isSupport) {
        supportDragProgress = isSupport;
    }

    /**
     * Only onTouchEvent fires these callbacks; in onSectionChanged, which is HANDLE_START or
     * HANDLE_END.
     */
    public interface VideoSectionChangeListener {

        // 开始到结束区间选择的滑动条发生变化
        void onSectionChanged(VideoClipView view, int startTime, int endTime, int which);

        // 进度发生位置变化
        void onProgressChanged(VideoClipView view, int position);

        // 开始点击
        void onTouchDown(VideoClipView view);

        // 结束点击
        void onTouchUp(VideoClipView view);
    }
}
