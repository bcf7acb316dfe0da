/*
 * A pull-to-refresh container that keeps an inflated header and the first other child as content,
 * and lays the header at the top with the content over it. onInterceptTouchEvent claims a gesture
 * only when the content can't scroll up and the finger has moved more than 8 px down. onTouchEvent
 * then shifts the content down by half the further travel and hands any excess past HEAD_HEIGHT to
 * RefreshDrawable. On release, the drawable's sweep angle decides between starting a refresh and
 * sliding everything back. The touch code, setRefreshing and the drawable's two Handlers all share
 * isRefreshing and the current positions of contentView and headView.
 */
package com.dorvania.yicamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewCompat;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.region.RuntimeFlags;
import com.dorvania.yicamera.util.DensityUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RefreshLayout extends ViewGroup {

    /**
     * First child other than headView, found lazily by findContentView; it stays null until such a
     * child exists, and canChildScrollUp, setRefreshing and the reset handler use it without a
     * null check.
     */
    private View contentView;
    private View headView;
    /**
     * Set true by a release that completes a full sweep or by setRefreshing(true); it is cleared
     * only when a CLEAR_ALL slide reaches the top, so it stays true during the slide back.
     */
    private boolean isRefreshing;
    /**
     * Set by interception once the pull passes 8 px; onTouchEvent moves views only while it holds.
     */
    private boolean mDragging;
    private float initialDownY;
    /**
     * Equals initialDownY + 8, the origin the pull is measured from, so the 8 px of slop are not
     * counted as pull.
     */
    private float initialMotionY;
    private OnRefreshListener listener;
    private ImageView refreshImage;
    private TextView timeText;
    private RefreshLayout.RefreshDrawable refreshDrawable;

    /**
     * Id, not index, of the tracked finger; it is reset to INVALID_POINTER_ID on up and cancel,
     * and onTouchEvent ignores ACTION_UP and ACTION_CANCEL while it holds that value.
     */
    private int activePointerId;
    private static final int INVALID_POINTER_ID = -1;
    private boolean mSettling;
    /**
     * Static, so it is computed once per class load; it is the header's resting height and the
     * content's top while refreshing.
     */
    private static int HEAD_HEIGHT = DensityUtil.toPx(60);

    /**
     * This constructor also runs initViews, so headView, timeText and refreshDrawable are set up
     * before layout and touch handling use them.
     */
    public RefreshLayout(Context context) {
        super(context);
        initViews();
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Returns -1 when the id is not in this event, and callers treat -1 as "no usable pointer" and
     * stop.
     */
    private float getPointerY(MotionEvent ev, int pointerId) {
        int activePointerIndex = MotionEventCompat.findPointerIndex(ev,
                pointerId);
        if (activePointerIndex < 0) {
            return -1;
        }
        return MotionEventCompat.getY(ev, activePointerIndex);
    }

    /**
     * Only a lift of the tracked pointer changes tracking: if index 0 lifts, tracking moves to
     * index 1, otherwise to index 0.
     */
    private void onPointerUp(MotionEvent ev) {
        final int pointerIndex = MotionEventCompat.getActionIndex(ev);
        final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);

        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
        }
    }

    private void initViews() {
        // Inflated with no parent and added as the first child, so children from XML come after it
        // and draw over it; it stays GONE until a pull or setRefreshing shows it.
        headView = LayoutInflater.from(getContext()).inflate(R.layout.view_refresh_head, null);
        headView.setVisibility(View.GONE);
        refreshImage = (ImageView) headView.findViewById(R.id.ivRefresh);
        timeText = (TextView) headView.findViewById(R.id.tvRefreshTime);

        refreshDrawable = new RefreshDrawable();
        // With the drawable set on the ImageView, its invalidateSelf calls repaint that image.
        refreshImage.setImageDrawable(refreshDrawable);
        addView(headView);

    }

    /**
     * Does nothing once contentView is set; otherwise it takes the first child that isn't
     * headView.
     */
    private void findContentView() {
        if (contentView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View v = getChildAt(i);
                if (!v.equals(headView)) {
                    contentView = v;
                    return;
                }
            }
        }
    }

    public void updateRefreshTime() {
        // Uses a 12-hour pattern with AM/PM when RuntimeFlags.debugEnabled and a 24-hour one
        // otherwise; the result is placed into the camera_refresh_time string.
        SimpleDateFormat df = RuntimeFlags.debugEnabled ? new SimpleDateFormat("hh:mm:ssa") : new SimpleDateFormat("HH:mm:ss");
        String time = df.format(new Date());
        timeText.setText(String.format(getContext().getString(R.string.camera_refresh_time), time));
    }

    public boolean canChildScrollUp() {
        // Direction -1 checks for scrolling toward the top; while it is true, both touch handlers
        // step aside so the content scrolls instead of pulling.
        return ViewCompat.canScrollVertically(contentView, -1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // This runs first because canChildScrollUp below reads contentView.
        findContentView();
        final int action = MotionEventCompat.getActionMasked(ev);
        if ((mSettling) && (action == MotionEvent.ACTION_DOWN)) {
            mSettling = false;
        }
        // Isn't intercepting while isRefreshing holds, so a refresh in progress can't be pulled
        // again.
        if ((!isEnabled()) || (mSettling) || (canChildScrollUp()) || (isRefreshing)) {
            return false;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Remember location of down touch.
                // ACTION_DOWN always refers to pointer index 0.
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                mDragging = false;

                final float initialDownY = getPointerY(ev, activePointerId);
                if (initialDownY == -1) {
                    return false;
                }
                this.initialDownY = initialDownY;
                break;

            case MotionEvent.ACTION_MOVE:
                if (activePointerId == INVALID_POINTER_ID) {
                    return false;
                }

                final float y = getPointerY(ev, activePointerId);
                if (y == -1) {
                    return false;
                }
                // Example: down at 100 and a move to 110 give yDiff 10 > 8, so initialMotionY
                // becomes 108 and this returns true; later events then go straight to
                // onTouchEvent, so the else branch only acts on moves before that.
                final float yDiff = y - this.initialDownY;
                if (yDiff > 8 && !mDragging) {
                    initialMotionY = this.initialDownY + 8;
                    mDragging = true;
                } else {
                    mDragging = false;
                }

                break;

            case MotionEventCompat.ACTION_POINTER_UP:
                onPointerUp(ev);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                activePointerId = INVALID_POINTER_ID;
                break;
        }
        // Returning true takes this and the rest of the gesture away from the content and sends
        // them to onTouchEvent.
        return mDragging;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The measured size is used instead of l, t, r, b, so the children are placed in this
        // view's own coordinates.
        final int w = getMeasuredWidth();
        final int h = getMeasuredHeight();

        if (getChildCount() == 0) {
            return;
        }
        if (contentView == null) {
            findContentView();
        }
        if (contentView == null) {
            return;
        }
        final View child = contentView;

        final int childLeft = getPaddingLeft();
        // Keeps the content's current top when it is below the padding, so a relayout during a
        // pull or refresh doesn't snap the content back up.
        final int childTop = Math.max(getPaddingTop(), child.getTop());
        final int childWidth = w - getPaddingLeft() - getPaddingRight();
        final int childHeight = h - getPaddingTop() - getPaddingBottom();
        // The header always spans the full width at HEAD_HEIGHT from the top; onTouchEvent and the
        // reset handler re-lay it directly afterwards.
        headView.layout(0, 0, w, HEAD_HEIGHT);
        child.layout(childLeft, childTop, childLeft + childWidth, childTop
                + childHeight);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);

        if (contentView == null) {
            findContentView();
        }

        if (contentView == null) {
            return;
        }

        // The content is measured to exactly the padded inner area of this view.
        contentView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth()
                        - getPaddingLeft() - getPaddingRight(),
                MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
                getMeasuredHeight() - getPaddingTop() - getPaddingBottom(),
                MeasureSpec.EXACTLY));

        headView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(HEAD_HEIGHT, MeasureSpec.EXACTLY));
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        final int action = MotionEventCompat.getActionMasked(ev);
        if ((mSettling) && (action == MotionEvent.ACTION_DOWN)) {
            mSettling = false;
        }
        // Unlike interception, this check doesn't include isRefreshing.
        if ((!isEnabled()) || (mSettling) || (canChildScrollUp())) {
            return false;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A down that arrives here doesn't set initialDownY, so a pull can only begin
                // through onInterceptTouchEvent.
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                mDragging = false;
                break;

            case MotionEvent.ACTION_MOVE:
                final int pointerIndex = MotionEventCompat.findPointerIndex(ev,
                        activePointerId);
                if (pointerIndex < 0) {
                    return false;
                }



                if (mDragging) {
                    final float y = MotionEventCompat.getY(ev, pointerIndex);
                    final float yDiff = y - initialMotionY;
                    // Example: initialMotionY 108 and the finger at 308 give yDiff 200, so newY is
                    // 100; the content moves half as far as the finger.
                    final int newY = (int) ((int) yDiff * 0.5);

                    // Moves that would put the top at or above the start, or past toPx(200),
                    // return false and leave the views where the last accepted move put them.
                    if (newY <= DensityUtil.toPx(200) && newY > 0) {
                        if (mDragging) {
                            if(headView.getVisibility() != View.VISIBLE){
                                headView.setVisibility(VISIBLE);
                            }
                            // Only the top moves and the bottom stays at this view's measured
                            // height, so the content shrinks rather than sliding off.
                            contentView.layout(contentView.getLeft(), newY, contentView.getRight(), getMeasuredHeight());

                            // Past HEAD_HEIGHT, the header stretches to newY, the excess becomes
                            // the pull distance and the time label is moved to the header's new
                            // bottom; for example, newY = HEAD_HEIGHT + 40 gives 40.
                            if (newY > HEAD_HEIGHT) {
                                refreshDrawable.setPullDistance(newY - HEAD_HEIGHT);
                                headView.layout(0, 0, headView.getRight(), newY);

                                timeText.layout(timeText.getLeft(), headView.getHeight() - timeText.getHeight(), headView.getRight(), headView.getHeight());
                            } else {
                                refreshDrawable.setPullDistance(0);
                                headView.layout(0, 0, headView.getRight(), HEAD_HEIGHT);

                            }
                        }
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP: {
                if (activePointerId == INVALID_POINTER_ID) {
                    return false;
                }

                // onPullRelease decides between refreshing and resetting from the sweep angle
                // reached during the pull.
                refreshDrawable.onPullRelease();
                mDragging = false;
                activePointerId = INVALID_POINTER_ID;
                return false;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                final int index = MotionEventCompat.getActionIndex(ev);
                // The new finger becomes the tracked one, but its Y is still measured against the
                // same initialMotionY, so the pull can jump to that finger's position.
                activePointerId = MotionEventCompat.getPointerId(ev, index);
                break;
            }

            case MotionEventCompat.ACTION_POINTER_UP:
                onPointerUp(ev);
                break;
            case MotionEvent.ACTION_CANCEL:
                if (activePointerId == INVALID_POINTER_ID) {
                    return false;
                }

                refreshDrawable.onPullRelease();
                mDragging = false;
                activePointerId = INVALID_POINTER_ID;
                return false;
        }
        return true;
    }



    /**
     * Draws the pull indicator inside refreshImage and owns two Handlers: mInvalidateHandler
     * repaints frames while refreshing, and mResetHandler slides the content and header in 20 px
     * steps. During a refresh, draw grows mBodyWidth, mBodyHeight and mSpinnerRadius and fades
     * mPaint; a completed CLEAR_ALL slide restores them.
     */
    private class RefreshDrawable extends Drawable {
        private int mSweepAngle = 0;
        /**
         * Pixels pulled past HEAD_HEIGHT; setPullDistance keeps it from going below 0.
         */
        private int mPullDistance;
        private final int mCircleRadius = DensityUtil.toPx(4);
        private int mBodyWidth = DensityUtil.toPx(26);
        private int mBodyHeight = DensityUtil.toPx(30);
        private float mStrokeWidth = DensityUtil.toPx(1);

        private Paint mPaint;

        private int mSpinnerRadius = mCircleRadius;

        /**
         * Up to this pull distance only a dot grows; beyond it the arc sweeps.
         */
        private final int mDragThreshold = DensityUtil.toPx(17);

        public RefreshDrawable() {
            mPaint = new Paint();
            mPaint.setColor(0xFF019D92);
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(DensityUtil.toPx(2));
        }

        private float computeSweepAngle(int dragDistance) {
            // Integer math gives 360 degrees per mBodyHeight of pull beyond the threshold; for
            // example, with mBodyHeight 30, a drag of 15 gives 180. The value is stored because
            // onPullRelease reads it.
            mSweepAngle = dragDistance * 360 / mBodyHeight;
            return mSweepAngle;
        }

        private void startRefresh() {
            // SHOW_REFRESH slides the content up to HEAD_HEIGHT while REFRESH starts the 50 ms
            // frame loop.
            mResetHandler.sendEmptyMessage(SHOW_REFRESH);
            mInvalidateHandler.sendEmptyMessage(REFRESH);
        }

        private void startReset() {
            mResetHandler.sendEmptyMessage(CLEAR_ALL);
        }

        /**
         * REFRESH and CLEAR_RECT go only to mInvalidateHandler, and SHOW_REFRESH and CLEAR_ALL
         * only to mResetHandler, so equal values on the two handlers never meet.
         */
        private static final int REFRESH = 1;
        private static final int CLEAR_RECT = 2;
        private static final int SHOW_REFRESH = 2;

        private static final int CLEAR_ALL = 1;

        private Handler mInvalidateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == REFRESH) {
                    // Frames repeat every 50 ms while refreshing, until the fade-out in draw drives
                    // alpha to 0.
                    // After that, CLEAR_RECT keeps a 100 ms redraw loop going for as long as
                    // isRefreshing holds.
                    if (isRefreshing && mPaint.getAlpha() != 0) {
                        invalidateSelf();
                        sendEmptyMessageDelayed(REFRESH, 50);
                    } else {
                        mInvalidateHandler.sendEmptyMessage(CLEAR_RECT);
                    }
                } else if (msg.what == CLEAR_RECT) {
                    if (isRefreshing){
                        invalidateSelf();
                        mInvalidateHandler.sendEmptyMessageDelayed(CLEAR_RECT, 100);
                    }
                }
            }
        };

        private Handler mResetHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The target top is 0 for CLEAR_ALL and HEAD_HEIGHT for SHOW_REFRESH; content
                // already above the target leaves the loop idle.
                int destHeight = msg.what == CLEAR_ALL ? 0 : HEAD_HEIGHT;
                if (contentView.getTop() >= destHeight) {

                    // One 20 px step every 20 ms; for example, a top of 150 with target 60 goes
                    // 130, 110, 90, 70 and then 60, where the loop stops.
                    final int TOP_MOVE_DIS = 20;
                    int newTop = contentView.getTop() - TOP_MOVE_DIS;
                    if(newTop < destHeight) {
                        newTop = destHeight;
                    }
                    int newHeadBottom = headView.getBottom() - TOP_MOVE_DIS;
                    // The header never shrinks below HEAD_HEIGHT, even while the content keeps
                    // moving up toward 0.
                    if (newHeadBottom < HEAD_HEIGHT) {
                        newHeadBottom = HEAD_HEIGHT;
                    }
                    contentView.layout(contentView.getLeft(), newTop, contentView.getRight(), getMeasuredHeight());
                    headView.layout(headView.getLeft(), 0, headView.getRight(), newHeadBottom);
                    timeText.layout(timeText.getLeft(), headView.getHeight() - timeText.getHeight(), headView.getRight(), headView.getHeight());
                    if(msg.what == CLEAR_ALL && newHeadBottom >= HEAD_HEIGHT) {
                        // The indicator shrinks by the same 20 px per step as the slide.
                        setPullDistance(mPullDistance - TOP_MOVE_DIS);
                    }
                    // When the target is reached, SHOW_REFRESH just stops and leaves the content
                    // at HEAD_HEIGHT, while CLEAR_ALL also ends the refresh and restores the
                    // drawable's starting state.
                    if (newTop == destHeight) {
                        if(msg.what == CLEAR_ALL) {
                            isRefreshing = false;
                            headView.setVisibility(GONE);
                            mPaint.setAlpha(0xff);
                            mBodyWidth = DensityUtil.toPx(26);
                            mBodyHeight = DensityUtil.toPx(30);
                            mSpinnerRadius = mCircleRadius;
                        }
                    } else {
                        sendEmptyMessageDelayed(msg.what, 20);
                    }
                }
            }
        };

        public void onPullRelease() {
            // A full sweep means the pull went at least mDragThreshold plus mBodyHeight past
            // HEAD_HEIGHT; mSweepAngle is zeroed so the next pull starts fresh. startRefresh runs
            // whether or not a listener is set.
            if (mSweepAngle >= 360) {
                mSweepAngle = 0;
                isRefreshing = true;
                if (listener != null)
                        listener.onRefresh();
                    startRefresh();
            } else {
                mResetHandler.sendEmptyMessage(CLEAR_ALL);
            }
        }

        public void setPullDistance(int dis) {
            if (dis < 0) {
                dis = 0;
            }
            // Skips the redraw when the distance is unchanged.
            if (mPullDistance == dis) {
                return;
            }
            mPullDistance = dis;
            invalidateSelf();

        }

        @Override
        public void draw(Canvas canvas) {

            if (mPullDistance <= mDragThreshold) {
                // The dot's radius grows linearly with the pull: 0 at no pull and mCircleRadius at
                // the threshold.
                canvas.drawCircle(refreshImage.getWidth() / 2, refreshImage.getHeight() / 2, mCircleRadius * mPullDistance / mDragThreshold, mPaint);
            } else {
                int paintAlpha = mPaint.getAlpha();
                // A fresh paint is used so the fixed center circle doesn't take on the fading
                // alpha of mPaint.
                Paint ovalPaint = new Paint();
                ovalPaint.setColor(0xFF019D92);
                ovalPaint.setAntiAlias(true);
                ovalPaint.setStyle(Paint.Style.STROKE);
                ovalPaint.setStrokeWidth(DensityUtil.toPx(2));
                canvas.drawCircle(refreshImage.getWidth() / 2, refreshImage.getHeight() / 2, mCircleRadius, ovalPaint);
                int left = refreshImage.getWidth() / 2 - mBodyWidth / 2;
                int top = refreshImage.getHeight() / 2 - mBodyHeight / 2 + DensityUtil.toPx(2);
                RectF bodyRect = new RectF(left, top, left + mBodyWidth, top + mBodyHeight);

                if (isRefreshing) {
                    if (paintAlpha != 0) {
                        // Each refresh frame takes 51 from the alpha and grows the oval: 255 goes
                        // to 204 (+2 px), 153 (+4), 102 (+6), 51 (+8) and 0 (+10). That is five
                        // frames and 30 px of growth in total.
                        paintAlpha -= 51;
                        if (paintAlpha < 0) {
                            paintAlpha = 0;
                        }
                        mPaint.setAlpha(paintAlpha);
                        int base = 255 - paintAlpha;
                        int rectDis = base / 51 * 2;
                        mBodyWidth += rectDis;
                        mBodyHeight += rectDis;

                        int bodyX = refreshImage.getWidth() / 2 - mBodyWidth / 2;
                        int bodyY = refreshImage.getHeight() / 2 - mBodyHeight / 2;
                        RectF currentRect = new RectF(bodyX, bodyY, bodyX + mBodyWidth, bodyY + mBodyHeight);
                        canvas.drawOval(currentRect, mPaint);

                    } else {

                        ovalPaint.setStrokeWidth(DensityUtil.toPx(1));
                        canvas.drawCircle(refreshImage.getWidth() / 2, refreshImage.getHeight() / 2, mSpinnerRadius, ovalPaint);
                        // Once the fade is done, the spinner ring grows 3 px per frame up to
                        // toPx(7); after that the center circle's stroke switches between toPx(1)
                        // and toPx(3) on each frame.
                        if (mSpinnerRadius <= DensityUtil.toPx(7)) {
                            mSpinnerRadius = mSpinnerRadius + 3;
                        } else {
                            if (mStrokeWidth == DensityUtil.toPx(1))
                                mStrokeWidth = DensityUtil.toPx(3);
                            else {
                                mStrokeWidth = DensityUtil.toPx(1);
                            }
                            ovalPaint.setStrokeWidth(mStrokeWidth);
                            canvas.drawCircle(refreshImage.getWidth() / 2, refreshImage.getHeight() / 2, mCircleRadius, ovalPaint);
                        }
                    }
                } else {
                    // While pulling, the arc starts at the top (-90 degrees) and sweeps clockwise
                    // in proportion to the pull past the threshold.
                    canvas.drawArc(bodyRect, -90, computeSweepAngle(mPullDistance - mDragThreshold), false, mPaint);
                }

            }
        }

        /**
         * Alpha and color filter requests are ignored; draw works only through mPaint and
         * ovalPaint.
         */
        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(ColorFilter cf) {

        }

        @Override
        public int getOpacity() {
            return 0;
        }


    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isRefreshing) {
            // Clearing the queue first ensures only one CLEAR_RECT loop runs after reattaching.
            refreshDrawable.mInvalidateHandler.removeCallbacksAndMessages(null);
            refreshDrawable.mInvalidateHandler.sendEmptyMessage(RefreshDrawable.CLEAR_RECT);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only the frame loop is stopped here; messages queued on mResetHandler stay in place.
        refreshDrawable.mInvalidateHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    public interface OnRefreshListener{
        void onRefresh();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refresh) {
        // A repeated call with the current state does nothing, and setRefreshing(false) during a
        // reset slide is ignored as well.
        if (isRefreshing == refresh){
            return;
        }
        if (refresh){
            isRefreshing = true;
            headView.setVisibility(VISIBLE);
            // Needs contentView, so this should be called only after a child has been found; the
            // content is placed directly at HEAD_HEIGHT without a slide.
            contentView.layout(contentView.getLeft(), HEAD_HEIGHT, contentView.getRight(), getMeasuredHeight());
            refreshDrawable.setPullDistance(DensityUtil.toPx(30));
            // Starts the 100 ms CLEAR_RECT loop rather than REFRESH, so draw's fade and spinner
            // advance at that slower rate.
            refreshDrawable.mInvalidateHandler.sendEmptyMessage(RefreshDrawable.CLEAR_RECT);
        } else {
            // isRefreshing stays true until the CLEAR_ALL slide reaches the top.
            refreshDrawable.startReset();
        }
    }
}
