package com.dorvania.yicamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多控件
 * <p>
 * Holds one content view (a list) from the layout. When the list is at its top, pulling down shows
 * a header row; released past the row's height it refreshes and calls the header listener. When
 * the list is at its bottom, pulling up shows a footer row the same way and calls the footer
 * listener. The caller ends a refresh with onHeaderRefreshComplete or onFooterRefreshComplete.
 */
public class AlertPullToRefresh extends LinearLayout {

    private static final int PULL_NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;
    private static final int ROW_HEIGHT_DP = 50;
    /** The rows move by half the finger's distance. */
    private static final float PULL_RESISTANCE = 2f;
    private static final int TEXT_COLOR = 0xFF999999;

    private final int rowHeight;
    private final int touchSlop;
    private final LinearLayout mHeaderView;
    private final LinearLayout mFooterView;
    private final TextView mHeaderTextView;
    private final TextView mFooterTextView;
    private final ProgressBar mHeaderProgress;
    private final ProgressBar mFooterProgress;

    private int mHeaderTextId;
    private int mFooterTextId;
    private boolean mIsHeaderLoad = true;
    private boolean mIsFooterLoad;
    private boolean mPermitToRefreshNoChildView;
    private boolean mHeaderRefreshing;
    private boolean mFooterRefreshing;
    private int mPullDirection = PULL_NONE;
    private float mDownX;
    private float mDownY;

    private OnHeaderRefreshListener mOnHeaderRefreshListener;
    private OnFooterRefreshListener mOnFooterRefreshListener;
    private OnHeaderUpdateTextListener mOnHeaderUpdateTextListener;

    public AlertPullToRefresh(Context context) {
        this(context, null);
    }

    public AlertPullToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ROW_HEIGHT_DP,
                getResources().getDisplayMetrics());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mHeaderTextView = new TextView(context);
        mHeaderView = newRow(mHeaderProgress, mHeaderTextView);
        LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight);
        // The header sits just above the content and comes into view as the content is pulled down.
        headerParams.topMargin = -rowHeight;
        addView(mHeaderView, headerParams);

        mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mFooterTextView = new TextView(context);
        mFooterView = newRow(mFooterProgress, mFooterTextView);
    }

    private LinearLayout newRow(ProgressBar progress, TextView text) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        progress.setVisibility(GONE);
        row.addView(progress);
        text.setTextColor(TEXT_COLOR);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        text.setPadding(rowHeight / 5, 0, 0, 0);
        row.addView(text);
        return row;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Added after the layout's children, so the footer sits just below the content.
        addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
    }

    /** The list between the header and the footer, or null. */
    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeaderView && child != mFooterView) {
                return child;
            }
        }
        return null;
    }

    /** Whether the content can go no further in a direction (-1 up, 1 down). */
    private boolean isAtEdge(int direction) {
        View content = getContentView();
        if (content == null || (content instanceof ViewGroup && ((ViewGroup) content).getChildCount() == 0)) {
            return mPermitToRefreshNoChildView;
        }
        return !content.canScrollVertically(direction);
    }

    /** Starts a pull if the finger moved far enough along y at an end of the list. */
    private boolean startPull(MotionEvent event) {
        if (mHeaderRefreshing || mFooterRefreshing) {
            return false;
        }
        float dy = event.getY() - mDownY;
        float dx = event.getX() - mDownX;
        if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return false;
        }
        if (dy > 0 && mIsHeaderLoad && isAtEdge(-1)) {
            mPullDirection = PULL_DOWN;
            if (mOnHeaderUpdateTextListener != null) {
                mOnHeaderUpdateTextListener.onHeaderUpdateText();
            }
            showText(mHeaderTextView, mHeaderTextId);
        } else if (dy < 0 && mIsFooterLoad && isAtEdge(1)) {
            mPullDirection = PULL_UP;
            showText(mFooterTextView, mFooterTextId);
        } else {
            return false;
        }
        // The pull is measured from here, so the rows don't jump by the touch slop.
        mDownY = event.getY();
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mPullDirection = PULL_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPullDirection == PULL_NONE) {
                    return startPull(event);
                }
                return true;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Taken so that an empty list can still be pulled.
                mDownX = event.getX();
                mDownY = event.getY();
                mPullDirection = PULL_NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mPullDirection == PULL_NONE && !startPull(event)) {
                    return true;
                }
                int distance = (int) ((event.getY() - mDownY) / PULL_RESISTANCE);
                if (mPullDirection == PULL_DOWN) {
                    scrollTo(0, -Math.max(0, distance));
                } else {
                    scrollTo(0, Math.max(0, -distance));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPullDirection == PULL_DOWN && -getScrollY() >= rowHeight) {
                    headerRefreshing();
                } else if (mPullDirection == PULL_UP && getScrollY() >= rowHeight) {
                    footerRefreshing();
                } else if (!mHeaderRefreshing && !mFooterRefreshing) {
                    scrollTo(0, 0);
                }
                mPullDirection = PULL_NONE;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void showText(TextView view, int resId) {
        if (resId != 0) {
            view.setText(resId);
        } else {
            view.setText("");
        }
    }

    /** Shows the header as refreshing and calls the header listener. */
    public void headerRefreshing() {
        if (mHeaderRefreshing || mFooterRefreshing) {
            return;
        }
        mHeaderRefreshing = true;
        if (mOnHeaderUpdateTextListener != null) {
            mOnHeaderUpdateTextListener.onHeaderUpdateText();
        }
        showText(mHeaderTextView, mHeaderTextId);
        mHeaderProgress.setVisibility(VISIBLE);
        scrollTo(0, -rowHeight);
        if (mOnHeaderRefreshListener != null) {
            mOnHeaderRefreshListener.onHeaderRefresh(this);
        }
    }

    private void footerRefreshing() {
        mFooterRefreshing = true;
        showText(mFooterTextView, mFooterTextId);
        mFooterProgress.setVisibility(VISIBLE);
        scrollTo(0, rowHeight);
        if (mOnFooterRefreshListener != null) {
            mOnFooterRefreshListener.onFooterRefresh(this);
        }
    }

    /** Ends a header refresh and hides the header. */
    public void onHeaderRefreshComplete() {
        mHeaderRefreshing = false;
        mHeaderProgress.setVisibility(GONE);
        if (!mFooterRefreshing) {
            scrollTo(0, 0);
        }
    }

    /** Ends a footer load and hides the footer. */
    public void onFooterRefreshComplete() {
        mFooterRefreshing = false;
        mFooterProgress.setVisibility(GONE);
        if (!mHeaderRefreshing) {
            scrollTo(0, 0);
        }
    }

    public void setIsHeaderLoad(boolean isHeaderLoad) {
        mIsHeaderLoad = isHeaderLoad;
    }

    public void setIsFooterLoad(boolean isFooterLoad) {
        mIsFooterLoad = isFooterLoad;
    }

    /** Whether a list with no rows may be pulled. */
    public void setPermitToRefreshNoChildView(boolean permit) {
        mPermitToRefreshNoChildView = permit;
    }

    public void setmHeaderTextId(int headerTextId) {
        mHeaderTextId = headerTextId;
        showText(mHeaderTextView, headerTextId);
    }

    public void setmFooterTextId(int footerTextId) {
        mFooterTextId = footerTextId;
        showText(mFooterTextView, footerTextId);
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        mOnHeaderRefreshListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        mOnFooterRefreshListener = listener;
    }

    public void setonHeaderUpdateTextListener(OnHeaderUpdateTextListener listener) {
        mOnHeaderUpdateTextListener = listener;
    }

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(AlertPullToRefresh view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(AlertPullToRefresh view);
    }

    /** Called before the header shows, so that its text can be set. */
    public interface OnHeaderUpdateTextListener {
        void onHeaderUpdateText();
    }
}
