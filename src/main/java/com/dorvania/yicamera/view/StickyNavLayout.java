/*
 * Vertical layout that scrolls its own content up by at most the height of the child with id
 * topview, so the views below slide up and then stay put. onInterceptTouchEvent takes over a
 * vertical drag unless the top view is already fully hidden, or the drag pulls down while at the
 * top. onTouchEvent then scrolls, and once the top view is fully hidden it replays the move as a
 * DOWN so children start a fresh gesture. A release above the minimum fling speed hands off to an
 * OverScroller, which computeScroll steps each frame. Every position change passes through
 * scrollTo, which clamps it and reports it to the listener.
 */
package com.dorvania.yicamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import com.dorvania.yicamera.R;

public class StickyNavLayout extends LinearLayout {
    private VelocityTracker velocityTracker;
    private View topView;
    private float lastY;
    private boolean dragging;
    /**
     * True when scrolled by exactly topViewHeight; set in scrollTo and checked again at each
     * intercepted event.
     */
    private boolean stuck = false;
    private int touchSlop;
    /**
     * Scroll limit, taken from topView's measured height on every size change, which overwrites
     * any value passed to setTopViewHeight.
     */
    private int topViewHeight;
    private OnScrollListener listener;
    private OverScroller scroller;
    private int maxFlingVelocity;
    private int minFlingVelocity;

    public boolean isStuck() {
        return stuck;
    }

    public StickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        scroller = new OverScroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    private void ensureVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * scrollBy goes through the clamping scrollTo, so this always lands at 0.
     */
    public void scrollToTop() {
        scrollBy(0, -getScrollY());
    }

    @Override
    public void computeScroll() {
        // Runs each frame while a fling is active, requesting layout after every step.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            invalidate();
            requestLayout();
        }
    }

    public void fling(int velocityY) {
        // Min and max Y of 0 and topViewHeight keep the fling inside the same range scrollTo
        // enforces.
        scroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, topViewHeight);
        invalidate();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A child with id topview must exist, because onSizeChanged reads its height.
        topView = findViewById(R.id.topview);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        stuck = getScrollY() == topViewHeight;

        int action = ev.getAction();
        float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = y - lastY;
                // dy is measured from the DOWN position. The drag is taken only past the slop,
                // only while the top view is not fully hidden, and not when already at 0 and
                // pulling down.
                if (Math.abs(dy) > touchSlop && !stuck && !(getScrollY() == 0 && dy > 0)) {
                    ensureVelocityTracker();
                    velocityTracker.addMovement(ev);
                    lastY = y;
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                dragging = false;
                releaseVelocityTracker();
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int scrollHeightSize = 0;

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);

            // The last child may take up to the full parent height, and all child heights are
            // summed into this view's height, so it can exceed the parent: parent 1000 with
            // children of 300, 100 and 1000 gives 1400.
            if (i == (count - 1)) {
                int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);
                measureChild(childView, widthMeasureSpec, childHeightMeasureSpec);

            } else {
                measureChild(childView, widthMeasureSpec, heightMeasureSpec);
            }
            scrollHeightSize += childView.getMeasuredHeight();
        }

        setMeasuredDimension(widthSize, scrollHeightSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        topViewHeight = topView.getMeasuredHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Every event, including the DOWN, feeds the tracker whose speed is read on UP.
        ensureVelocityTracker();
        velocityTracker.addMovement(event);

        int action = event.getAction();
        float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // A new touch stops any running fling where it is.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastY = y;
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                float dy = y - lastY;

                if (!dragging && Math.abs(dy) > touchSlop) {
                    dragging = true;
                }

                if (dragging) {
                    // A finger moving up gives negative dy, so the content scrolls up by the same
                    // amount.
                    scrollBy(0, (int) -dy);

                    // 滑到顶部后，把事件作为 DOWN 重新分发给子 View
                    int scrollY = getScrollY();
                    if (listener != null) {
                        // scrollBy has already notified through scrollTo, so the listener receives
                        // this position twice.
                        listener.onScrolled(scrollY);
                    }
                    // Once fully hidden, stuck is true, so later intercept checks leave the
                    // following moves with the child that receives this DOWN.
                    if (scrollY == topViewHeight && dy < 0) {
                        event.setAction(MotionEvent.ACTION_DOWN);
                        dispatchTouchEvent(event);
                    }
                }

                lastY = y;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                releaseVelocityTracker();
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_UP: {
                dragging = false;
                // Velocity in pixels per second, capped at the system maximum; the sign is flipped
                // because an upward swipe has negative velocity but must scroll content up.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocityY = (int) velocityTracker.getYVelocity();
                if (Math.abs(velocityY) > minFlingVelocity) {
                    fling(-velocityY);
                }
                releaseVelocityTracker();
                break;
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void scrollTo(int x, int y) {
        // Clamps to 0..topViewHeight; scrolling to 500 with a limit of 300 ends at 300 and sets
        // stuck.
        if (y < 0) {
            y = 0;
        }
        if (y > topViewHeight) {
            y = topViewHeight;
        }
        if (y != getScrollY()) {
            super.scrollTo(x, y);
        }

        int scrollY = getScrollY();
        stuck = scrollY == topViewHeight;
        // Called even when the position did not change.
        if (listener != null) {
            listener.onScrolled(scrollY);
        }
    }

    public void setListener(OnScrollListener listener) {
        this.listener = listener;
    }

    public void setTopViewHeight(int topViewHeight) {
        this.topViewHeight = topViewHeight;
    }

    public interface OnScrollListener {
        void onScrolled(int scrollY);
    }
}
