/*
 * Wraps a RecyclerView with a pull-down refresh header and a pull-up load footer, both revealed by
 * changing the header's top margin rather than by scrolling the list. The header is added as the
 * first child at construction and hidden with a negative top margin equal to its height; the
 * footer is appended after the inflated children and shown by pushing that margin further
 * negative. onInterceptTouchEvent takes over a vertical drag only when checkPullEdge finds the
 * list at its top or bottom, and that check also sets mLoadDirection. onTouchEvent then moves the
 * header margin during the drag and, on release, either starts a refresh and notifies the listener
 * or restores the hidden position. Callers end each refresh with finishHeaderRefresh or
 * finishFooterRefresh.
 */
package com.dorvania.yicamera.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.util.DensityUtil;
import com.bumptech.glide.Glide;

/**
 * RecyclerView下拉刷新、上拉加载更多控件
 */
public class RecyclerViewPullToRefresh extends LinearLayout {

    /**
     * Header and footer states share these values; in this class only IDLE, READY and REFRESHING
     * are ever assigned.
     */
    private static final int STATE_INIT = 0;       //加载头初始化状态
    private static final int STATE_IDLE = 2;       //等待或停留状态
    private static final int STATE_PULL_DOWN = 1;  //下拉状态
    private static final int STATE_READY = 3;      //刷新就绪状态
    private static final int STATE_REFRESHING = 4; //刷新中状态
    /**
     * Caps the refresh threshold, so a tall header needs only 90dp of pull to become ready.
     */
    private static final int MAX_HEADER_HEIGHT = DensityUtil.dp2px(90.0F);        //最大头部高度

    private Context mContext;
    private int headerHeight;
    private int mLastTouchY;
    /**
     * Pixels of header that must be revealed for a release to start a refresh: the smaller of
     * headerHeight and MAX_HEADER_HEIGHT.
     */
    private int mRefreshThreshold;  //刷新临界区
    private int footerHeight;
    private int mFooterTextId;
    private float mDownX;
    private float mDownY;
    private float mMoveX, mMoveY;
    private boolean mIsHeaderLoad;         //是否需要下拉刷新
    private boolean mIsFooterLoad;         //是否需要上拉加载
    private View mHeaderView;
    private ImageView mHeaderBgIv;           //头部背景
    private ImageView mHeaderAnimIv;         //头部动画
    private View mFooterView;
    private LayoutInflater mLayoutInflater;
    private OnHeaderRefreshListener mHeaderListener;
    private OnFooterRefreshListener mFooterListener;
    private RecyclerView mRecyclerView;
    private TextView mFooterTextTv;
    private int mHeaderState;
    private int mFooterState;
    /**
     * 1 means the current drag moves the header, 0 means it moves the footer. It is set only by
     * checkPullEdge and starts at 0.
     */
    private int mLoadDirection;
    /**
     * True from triggerHeaderRefresh until finishHeaderRefresh. While it is set, every touch is
     * intercepted and triggerHeaderRefresh returns early.
     */
    private boolean mHeaderRefreshing;
    private int mHeaderAnimHeight;
    private TimedAnimationDrawable mAnimDrawableReady;
    private TimedAnimationDrawable mAnimDrawableRefresh;
    private AnimationDrawable mAnimDrawable;

    public RecyclerViewPullToRefresh(Context context) {
        super(context);
        init(context);
    }

    public RecyclerViewPullToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Scales the target to 60% and slides it from startY to endY over 500 ms with an overshoot,
     * after swapping in the ready frames.
     */
    private void animateView(final float startY, final float endY, final View target) {
        if (mAnimDrawableReady != null) {
            mHeaderAnimIv.setImageDrawable(mAnimDrawableReady);
        }
        mHeaderAnimIv.setVisibility(View.VISIBLE);
        target.setScaleX(.6f);
        target.setScaleY(.6f);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, startY, endY);
        OvershootInterpolator overshootInterpolator = new OvershootInterpolator();
        translateAnimation.setInterpolator(overshootInterpolator);
        translateAnimation.setDuration(500);

        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A TranslateAnimation only moves the drawing, so the animation is cleared and the
                // real translationY is set to endY; otherwise the icon would jump back to its
                // start.
                target.clearAnimation();
                target.setTranslationY(endY);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        target.startAnimation(translateAnimation);
    }

    /**
     * 初始化
     *
     * @param context Context
     */
    private void init(Context context) {
        mContext = context;
        mIsHeaderLoad = true;
        mIsFooterLoad = false;
        mFooterTextId = R.string.live_pgc_refresh_footer_text;
        mLayoutInflater = LayoutInflater.from(getContext());
        // Only the header is added here. It lands before any XML children because the constructor
        // runs before they are inflated, while the footer waits for onFinishInflate.
        initHeader();
    }

    /**
     * 测量View大小
     *
     * @param child View
     */
    private void measureView(View child) {
        // Views inflated with a null-attached parent may have no params, so MATCH_PARENT by
        // WRAP_CONTENT is assumed.
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // With a zero parent spec the width is unconstrained. The height is exact for a positive
        // layout height and unspecified otherwise, so the child reports its natural height before
        // any layout pass.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * 检测是否显示了下拉刷新视图或者上拉加载更多的视图
     *
     * @param yOffset 偏移量
     * @return boolean
     */
    private boolean checkPullEdge(int yOffset) {
        // No new pull starts while either side is refreshing.
        if (mHeaderState == STATE_REFRESHING || mFooterState == STATE_REFRESHING) {
            return false;
        }
        if (null == mRecyclerView) {
            return false;
        }
        // A positive offset means the finger moved down, which can only reveal the header.
        if (yOffset > 0) {
            View itemView = mRecyclerView.getChildAt(0);  //第一个可见的子View
            // An empty list counts as being at the top.
            if (null == itemView) {
                // 当recyclerView没有子View时,允许下拉刷新
                if (mIsHeaderLoad) {
                    mLoadDirection = 1;
                    return true;
                }
                return false;
            }
            // Stays -1 for other layout managers, so the header pull is then refused.
            int firstItemPosition = -1;
            //根据LayoutManager类型获取第一个可见条目的位置
            RecyclerView.LayoutManager manager = mRecyclerView.getLayoutManager();
            if (manager instanceof LinearLayoutManager) {
                LinearLayoutManager linearManager = (LinearLayoutManager) manager;
                firstItemPosition = linearManager.findFirstVisibleItemPosition();
            } else if(manager instanceof GridLayoutManager){
                GridLayoutManager gridLayoutManager = (GridLayoutManager)manager;
                firstItemPosition = gridLayoutManager.findFirstVisibleItemPosition();
            }
            //判断recyclerview是否滑到顶部
            int top = itemView.getTop();
            int recyclerviewPaddingTop = mRecyclerView.getPaddingTop();
            //此处判断 如果第一条item的top为0,视为到了顶部
            if (firstItemPosition == 0 && mIsHeaderLoad && top == 0) {
                mLoadDirection = 1;
                return true;
                //此处判断 如果与paddingTop的误差在8像素以内,视为到了顶部
            } else if (firstItemPosition == 0 && mIsHeaderLoad && Math.abs(top - recyclerviewPaddingTop) <= 8) {
                mLoadDirection = 1;
                return true;
            }
            return false;
        } else if (yOffset < 0) {
            // A negative offset means the finger moved up, so the last attached child is checked.
            View lastChildView = mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1);
            if (null == lastChildView) {
                // 当recyclerView没有子View时,允许上拉加载
                if (mIsFooterLoad) {
                    mLoadDirection = 0;
                    return true;
                }
                return false;
            }
            //根据LayoutManager类型获取最后一个可见条目的位置
            int lastItemPosition;
            RecyclerView.LayoutManager manager = mRecyclerView.getLayoutManager();
            if (manager instanceof LinearLayoutManager) {
                LinearLayoutManager linearManager = (LinearLayoutManager) manager;
                lastItemPosition = linearManager.findLastVisibleItemPosition();
            } else {
                GridLayoutManager gridLayoutManager = (GridLayoutManager)manager;
                lastItemPosition = gridLayoutManager.findLastVisibleItemPosition();
            }
            //判断recyclerview是否滑到底部
            //最后一个子View底部不超出控件高度且最后一条数据可见时,视为到了底部
            if (lastChildView.getBottom() <= getHeight() && mIsFooterLoad && lastItemPosition == mRecyclerView.getAdapter().getItemCount() - 1) {
                mLoadDirection = 0;
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * 设置刷新头部效果和状态
     */
    private void updateHeaderPull(int yOffset) {
        // Header pixels revealed equal topMargin + headerHeight, because the hidden header sits at
        // -headerHeight. For example, with header 300, threshold 270 and topMargin -20, margin =
        // -20 + 300 - 270 = 10, which is ≥ 0, so the state becomes READY.
        int margin = moveHeaderBy(yOffset) + headerHeight - mRefreshThreshold;
        // The state check makes the icon slide in once per entry into READY. Falling back to IDLE
        // below lets it play again if the user pulls past the threshold once more.
        if (margin >= 0 && mHeaderState != STATE_READY) {            //如果头部拉伸的高度 >= 临界区
            animateView(0, getAnimShowHeight(), mHeaderAnimIv);
            mHeaderState = STATE_READY;                          // 状态设置为：就绪状态
        } else if (margin < 0 && margin >= -mRefreshThreshold) {   //如果头部拉伸的高度 < 临界区
            mHeaderState = STATE_IDLE;                          // 状态设置为：等待或停留状态
        }
    }

    /**
     * 移动头部
     * yOffset :下拉的偏移量
     */
    private int moveHeaderBy(int yOffset) {
        LayoutParams marginLayoutParams = (LayoutParams) mHeaderView.getLayoutParams();
        // Damps the finger movement to 30%, so a 100-pixel drag moves the margin 30 pixels. The
        // int cast truncates toward zero: -300 + 0.9 becomes -299, but -300 - 0.9 stays -300.
        float newTopMargin = marginLayoutParams.topMargin + yOffset * 0.3f;
        // During a footer pull, a downward move cannot lift the header past its hidden position.
        if (yOffset > 0 && mLoadDirection == 0 && Math.abs(marginLayoutParams.topMargin) <= headerHeight) {
            return marginLayoutParams.topMargin;
        }
        // During a header pull, an upward move is ignored once the margin is at or beyond
        // -headerHeight, so the header cannot hide further than fully hidden.
        if (yOffset < 0 && mLoadDirection == 1 && Math.abs(marginLayoutParams.topMargin) >= headerHeight) {
            return marginLayoutParams.topMargin;
        }
        marginLayoutParams.topMargin = (int) newTopMargin;
        mHeaderView.setLayoutParams(marginLayoutParams);
        invalidate();
        return marginLayoutParams.topMargin;
    }


    /**
     * 下拉刷新布局初始化
     */
    private void initHeader() {
        // The header is inflated unattached and measured by hand, because its height is needed
        // before the first layout to hide it.
        mHeaderView = mLayoutInflater.inflate(R.layout.refresh_camera_list_header, this, false);
        mHeaderBgIv = mHeaderView.findViewById(R.id.refresh_camera_header_bg);
        mHeaderAnimIv = mHeaderView.findViewById(R.id.refresh_camera_header_anim);
        measureView(mHeaderView);
        headerHeight = mHeaderView.getMeasuredHeight();
        mHeaderAnimHeight = mHeaderAnimIv.getMeasuredHeight();
        if (headerHeight >= MAX_HEADER_HEIGHT) {
            mRefreshThreshold = MAX_HEADER_HEIGHT;
        } else {
            mRefreshThreshold = headerHeight;
        }
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
        // A negative top margin equal to its height places the header just above the visible area.
        params.topMargin = -(headerHeight);
        addView(mHeaderView, params);

        // Both drawables are cast to AnimationDrawable and wrapped, so that completion callbacks
        // can hand over from the ready frames to the refresh frames.
        mAnimDrawableReady = new TimedAnimationDrawable((AnimationDrawable) ContextCompat.getDrawable(mContext, R.drawable.ic_refresh_camera_header_anim_ready));
        mAnimDrawableRefresh = new TimedAnimationDrawable((AnimationDrawable) ContextCompat.getDrawable(mContext, R.drawable.ic_refresh_camera_header_anim));
    }

    private void updateFooterPull(int yOffset) {
        // Uses the same margin as the header, because a more negative header margin moves the
        // following children, including the footer, further up.
        int margin = moveHeaderBy(yOffset);
        // The footer is fully shown once |margin| reaches headerHeight + footerHeight. For
        // example, with header 300 and footer 120, a margin of -420 switches the text to the
        // release prompt.
        if (Math.abs(margin) >= headerHeight + footerHeight && mFooterState != STATE_READY) {
            mFooterTextTv.setText(R.string.alert_refresh_load);
        } else if (Math.abs(margin) < headerHeight + footerHeight) {
            mFooterTextTv.setText(mFooterTextId);
            mFooterState = STATE_IDLE;
        }
    }

    private void findRecyclerView() {
        int cnt = getChildCount();
        // The loop does not break, so if several RecyclerView children exist the last one is used.
        for (int i = 0; i < cnt; i++) {
            View child = getChildAt(i);
            if (child instanceof RecyclerView) {
                mRecyclerView = (RecyclerView) child;
            }
        }
    }

    /**
     * Plays the ready frames first. Their completion either starts the refresh frames, if the
     * refresh is still running, or hides the header and resets the icon.
     */
    private void startRefreshAnim() {
        mHeaderAnimIv.setVisibility(View.VISIBLE);//设置图片显示
        mHeaderAnimIv.setScaleX(1);
        mHeaderAnimIv.setScaleY(1);
        mHeaderAnimIv.requestFocus();//获得焦点
        // These listeners are replaced on every call. They read mHeaderRefreshing when they fire,
        // so a finishHeaderRefresh made in the meantime decides which branch runs.
        mAnimDrawableReady.setOnCompleteListener(new TimedAnimationDrawable.AnimationEndListener() {
            @Override
            public void onComplete() {
                mAnimDrawableReady.setVisible(false, true);
                if (mHeaderRefreshing) {
                    mHeaderAnimIv.setImageDrawable(mAnimDrawableRefresh);
                    mAnimDrawableRefresh.start();
                } else {
                    setHeaderTopMargin(-headerHeight);
                    mHeaderAnimIv.setTranslationY(0);
                    mHeaderAnimIv.setImageDrawable(null);
                    // The ready drawable is put back so the next pull shows it. The null
                    // assignment first makes the image view drop its current drawable.
                    mHeaderAnimIv.setImageDrawable(mAnimDrawableReady);
                    mHeaderAnimIv.setVisibility(GONE);
                }
            }
        });
        mAnimDrawableRefresh.setOnCompleteListener(new TimedAnimationDrawable.AnimationEndListener() {
            @Override
            public void onComplete() {
                // The refresh frames hide the header only after refreshing has ended; otherwise
                // the header stays shown.
                if (!mHeaderRefreshing) {
                    setHeaderTopMargin(-headerHeight);
                    mHeaderAnimIv.setTranslationY(0);
                    mAnimDrawableRefresh.setVisible(false, true);
                    mHeaderAnimIv.setImageDrawable(null);
                    mHeaderAnimIv.setImageDrawable(mAnimDrawableReady);
                    mHeaderAnimIv.setVisibility(GONE);
                }

            }
        });
        mHeaderAnimIv.setImageDrawable(mAnimDrawableReady);
        mAnimDrawableReady.start();
    }

    private void stopRefreshAnim() {
        if (mAnimDrawableRefresh != null) {
            mAnimDrawableRefresh.stop();
        }
    }

    private int getAnimShowHeight() {
        // Resting offset of the icon inside the header. For example, a 300-pixel header with a
        // 90-pixel icon and 24dp = 72 pixels gives 138.
        return headerHeight - mHeaderAnimHeight - DensityUtil.dp2px(24.0F);
    }

    private int getHeaderTopMargin() {
        LayoutParams marginLayoutParams = (LayoutParams) mHeaderView.getLayoutParams();
        return marginLayoutParams.topMargin;
    }

    /**
     * 触发下拉刷新
     */
    private void triggerHeaderRefresh() {
        if (mHeaderRefreshing) {
            return;
        }
        mHeaderRefreshing = true;
        mHeaderState = STATE_REFRESHING;
        // Leaves exactly mRefreshThreshold pixels of header visible. For example, 270 - 300 = -30.
        setHeaderTopMargin(mRefreshThreshold - headerHeight);// 设置刷新动画的位置
        mHeaderAnimIv.setTranslationY(getAnimShowHeight());
        if (mAnimDrawableReady != null && mAnimDrawableRefresh != null) {
            startRefreshAnim();
        }
        if (null != mHeaderListener) {
            // The listener runs after the header is pinned; the owner must call
            // finishHeaderRefresh to end the refresh.
            mHeaderListener.onHeaderRefresh(this);
        }
    }

    /**
     * 触发上拉加载
     */
    private void triggerFooterRefresh() {
        mFooterState = STATE_REFRESHING;
        // Holds the header hidden and the footer fully on screen while loading.
        setHeaderTopMargin(-(headerHeight + footerHeight));
        mFooterTextTv.setText(R.string.alert_refresh_loading);
        if (null != mFooterListener) {
            mFooterListener.onFooterRefresh(this);
        }
    }

    private void initFooter() {
        mFooterView = mLayoutInflater.inflate(R.layout.refresh_camera_list_footer, this, false);
        mFooterTextTv = mFooterView.findViewById(R.id.refresh_camera_list_footer_text);
        measureView(mFooterView);
        footerHeight = mFooterView.getMeasuredHeight();
        LayoutParams footerParams = new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight);
        // Appended after the inflated children, so the footer sits below the RecyclerView and is
        // only shown when the header margin goes further negative.
        addView(mFooterView, footerParams);
    }

    private void setHeaderTopMargin(int topMargin) {
        LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
        params.topMargin = topMargin;
        mHeaderView.setLayoutParams(params);
    }

    /**
     * 开始刷新
     */
    public void startHeaderRefresh() {
        // Lets callers refresh without a gesture; a call while already refreshing does nothing.
        triggerHeaderRefresh();
    }

    /**
     * 结束下拉刷新
     */
    public void finishHeaderRefresh() {
        // The margin is not reset here. The completion callbacks set in startRefreshAnim hide the
        // header once the flag is false.
        mHeaderRefreshing = false;
        stopRefreshAnim();
        mHeaderState = STATE_IDLE;
    }

    /**
     * 结束上拉加载
     */
    public void finishFooterRefresh() {
        // Restores the resting position, with the header hidden above and the footer pushed below.
        setHeaderTopMargin(-(headerHeight));
        mFooterTextTv.setText(mFooterTextId);
        mFooterState = STATE_IDLE;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The XML children exist by now, so the footer goes after them and the RecyclerView can be
        // found.
        initFooter();
        findRecyclerView();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mHeaderRefreshing) {
            // While the header refreshes, all touches are taken from the list, so it cannot scroll
            // under the pinned header.
            return true;
        }
        int action = event.getAction();
        // Raw screen coordinates are used because this layout's own children move during the drag.
        int y = (int) event.getRawY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastTouchY = y;
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                mMoveX = event.getRawX();
                mMoveY = event.getRawY();
                int offsetY = y - mLastTouchY;
                //如果 X轴的位移大于Y轴的位移，则不拦截事件
                if (Math.abs(mMoveX - mDownX) > Math.abs(mMoveY - mDownY)) {
                    return false;
                }
                // Intercepting here sends the rest of the gesture to onTouchEvent. The first
                // offset is measured from the down position.
                if (checkPullEdge(offsetY)) {
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int y = (int) event.getRawY();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // mLastTouchY is updated after each move, so every offset is the change since the
                // previous event.
                int offsetY = y - mLastTouchY;
                if (mLoadDirection == 1) {
                    updateHeaderPull(offsetY);
                } else if (mLoadDirection == 0) {
                    updateFooterPull(offsetY);
                }
                mLastTouchY = y;
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int headerTopMargin = getHeaderTopMargin();
                if (mLoadDirection == 1) {
                    // The release starts a refresh when at least the threshold is revealed. For
                    // example, with header 300 and threshold 270, any topMargin ≥ -30 triggers it.
                    if (headerTopMargin >= mRefreshThreshold - headerHeight) {
                        triggerHeaderRefresh();
                    } else {
                        // 重置下拉刷新并隐藏
                        // 高度等于 -headerHeight
                        setHeaderTopMargin(-headerHeight);
                        mHeaderAnimIv.setTranslationY(0);
                        mHeaderAnimIv.setVisibility(GONE);
                    }
                } else if (mLoadDirection == 0) {
                    // The release loads more only when the footer was fully revealed.
                    if (Math.abs(headerTopMargin) >= headerHeight + footerHeight) {
                        triggerFooterRefresh();
                    } else {
                        // 重置上拉加载更多视图并隐藏
                        setHeaderTopMargin(-headerHeight);
                    }

                }
            // UP and CANCEL fall through to here after their handling, so they also return the
            // superclass result.
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * 设置上拉加载提示语
     *
     * @param resId 提示语
     */
    public void setFooterTextId(int resId) {
        mFooterTextId = resId;
    }

    /**
     * 加载头部背景图片
     */
    public void setHeaderImageBackground(String url) {
        // Glide loads the image as a bitmap into the header background view.
        Glide.with(mContext).asBitmap().load(url).into(mHeaderBgIv);
    }


    /**
     * 设置是否需要上拉加载功能
     *
     * @param load 是否允许上拉加载
     */
    public void setIsFooterLoad(boolean load) {
        mIsFooterLoad = load;
    }

    /**
     * 设置是否需要下拉刷新功能
     *
     * @param load 是否允许下拉刷新
     */
    public void setIsHeaderLoad(boolean load) {
        mIsHeaderLoad = load;
    }

    /**
     * 设置上拉加载的监听
     */
    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        mFooterListener = listener;
    }

    /**
     * 下拉刷新的监听
     */
    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        mHeaderListener = listener;
    }

    /**
     * 下拉刷新的监听器
     */
    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(RecyclerViewPullToRefresh view);
    }

    /**
     * 上拉加载的监听器
     */
    public interface OnFooterRefreshListener {
        void onFooterRefresh(RecyclerViewPullToRefresh view);
    }

    // The order center's order page (CloudServiceFragment)
    /** Shows or hides the pull header's background picture. */
    public void setBgImageVisible(boolean visible) {
        // GONE also removes the background from layout, not just from view.
        mHeaderBgIv.setVisibility(visible ? VISIBLE : GONE);
    }
}
