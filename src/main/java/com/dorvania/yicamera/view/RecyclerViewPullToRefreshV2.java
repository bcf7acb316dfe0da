/*
 * Wraps a RecyclerView in a LinearLayout that reveals a hidden header, holding a search area and
 * buttons, when pulled down at the list top, and a footer when pulled up at the list end. The
 * header is added first with a negative top margin equal to its measured height, and every pull,
 * release and refresh is expressed by changing that one margin; pushing it below -headerHeight is
 * what reveals the footer. onInterceptTouchEvent uses isScrollAtEdge to decide whether a vertical
 * drag belongs to this view and sets pullMode. onTouchEvent then moves the margin on each move
 * and, on release, snaps it to a refresh, search-visible or hidden position. Host code learns of
 * refreshes through the two listener interfaces and must call onHeaderRefreshComplete or
 * onFooterRefreshComplete to end them.
 */
package com.dorvania.yicamera.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.util.DensityUtil;
import com.bumptech.glide.Glide;

/**
 * RecyclerView并排加时候加了搜索图片布局*/
public class RecyclerViewPullToRefreshV2 extends LinearLayout implements View.OnClickListener {

    //前面主要是操作和搜索布局高度部分的判断
    private static final int maxHeaderVisibleHeight = DensityUtil.dp2px(110);//header显示的最终高度
    /**
     * Header height minus the search layout's height; its negation is the margin that leaves
     * exactly the search layout's height showing.
     */
    private int searchHiddenOffset;//搜索布局需要屏幕隐藏的偏移高度
    private int searchViewHeight;//当前搜索高度
    /**
     * Pull threshold for a header refresh: the header height capped at 110dp. With headerHeight
     * 400 px and 110dp being 330 px, a release with at least 330 px showing refreshes.
     */
    private int headerVisibleHeight;//header最终显示高度
    private View searchLayout;
    /**
     * Raw screen coordinates from the down event and the latest move; their totals decide whether
     * a drag is mostly horizontal.
     */
    private float downX, downY, moveX, moveY;//按下和移动时的X, Y坐标
    /**
     * Drives the header's top padding, not its margin, after a short release; computeScroll
     * applies its values.
     */
    private Scroller scroller;//滚动动画的实现类

    //Header刷新状态
    private static final int PULL_To_REFRESH = 2;
    /**
     * Both header and footer state fields start at 0, which matches none of these values, until a
     * pull sets them.
     */
    private static final int RELEASE_To_REFRESH = 3;
    private static final int REFRESHING = 4;

    //pull模式的散状态
    private static final int PULL_FROM_FOOTER = 0;
    /**
     * pullMode starts at the int default 0, which equals PULL_FROM_FOOTER, until isScrollAtEdge
     * assigns a mode.
     */
    private static final int PULL_FROM_HEADER = 1;

    private LayoutInflater inflater;
    private Context context;
    private ImageView headerBgView;
    /**
     * Measured height of the header animation image, used by getAnimShowHeight.
     */
    private int animViewHeight;
    /**
     * Taken from headerAnimView's drawable on the first refresh and reused after that, so a later
     * drawable change is not picked up.
     */
    private AnimationDrawable loadingAnimation;

    private ImageView headerAnimView;//header布局中动画ImageView
    private View headerView;//头部布局 Main Header View
    private TextView footerText;//footer文字
    private View footerView;//底部布局
    private RecyclerView recyclerView;

    /**
     * Set on the down event and after each handled move; onTouchEvent turns the difference into a
     * step.
     */
    private int lastTouchY;//上一次的坐标Y
    // 记录PullToRefreshView的实际高度  Header View's Height
    private int headerHeight; //这个是header实际的高度
    private int headerState; //header的状态
    private int pullMode;//下滑的Mode是从顶部还是从末尾
    private int footerState; //footer状态
    private int footerHeight;//footer的高度
    private int footerTextId; //footer文字的字符串资源id
    private boolean isHeaderLoadEnabled;//是否允许下拉刷新
    private boolean isFooterLoadEnabled;//是否允许上拉刷新
    /**
     * Guards header refreshes only; footer loads are blocked through footerState instead.
     */
    private boolean isRefreshing;//当前是正在刷新和刷新结束

    private OnHeaderRefreshListener headerListener;//Header刷新的回调
    private OnFooterRefreshListener footerListener;//footer刷新的回调

    /**
     * Both constructors run initView, so the header exists and is child 0 before the inflater adds
     * any XML children.
     */
    public RecyclerViewPullToRefreshV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RecyclerViewPullToRefreshV2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initScroller(){
        scroller = new Scroller(getContext(), new DecelerateInterpolator());
    }

    /**
     * Pops the view in at 0.6 scale with an overshooting 500 ms translation; the first argument is
     * used as the starting Y delta. A view animation does not move the view's real position, so on
     * end it clears the animation and sets translationY to endY to keep the view there.
     */
    private void playShowAnimation(float startX, final float endY, final View view) {
        headerAnimView.setVisibility(VISIBLE);
        view.setScaleX(0.6f);
        view.setScaleY(0.6f);
        TranslateAnimation animation = new TranslateAnimation(0, 0, startX, endY);
        animation.setInterpolator(new OvershootInterpolator());
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                view.setTranslationY(endY);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    /**
     * The footer is not built here but in onFinishInflate, so that it lands after the XML
     * children.
     */
    private void initView(Context context){
        this.context = context;
        //默认允许下拉刷新，不允许上拉加载
        isHeaderLoadEnabled = true;
        isFooterLoadEnabled = false;
        //footer默认文字
        footerTextId = R.string.live_pgc_refresh_footer_text;
        //初始化LayoutInflater
        inflater = LayoutInflater.from(getContext());
        initScroller();
        //headerView here
        initHeader();
    }

    /**
     * Measures a view that has no parent yet so its natural height is known before it is added.
     * Width gets a zero parent spec, so only a fixed layout width yields an exact size; a positive
     * layout height is used exactly, otherwise height is unconstrained and the view takes its
     * content height.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0,
                0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        // 先要确定View的宽和高
        child.measure(childWidthSpec, childHeightSpec);
    }
    /**
     * 判断为滑动到边缘  Scroll to the edge
     * @return true if it is at the top or bottom edge
     */
    private boolean isScrollAtEdge(int offsetY){
        //header或footer正在刷新时不处理
        if(headerState == REFRESHING || footerState == REFRESHING) return false;
        // Without a RecyclerView among the children no pull ever starts.
        if(recyclerView == null) return false;
        //下拉刷新操作
        if(offsetY > 0){
            // A positive offset is a downward drag; an empty list counts as being at the top, so a
            // header pull can start on an empty list.
            View child = recyclerView.getChildAt(0);
            if(child == null){
                //没有子View时
                if(isHeaderLoadEnabled){
                    //下拉到顶部刷新
                    pullMode = PULL_FROM_HEADER;
                    return true;
                }else{
                   return false;
                }
            }
            // GridLayoutManager extends LinearLayoutManager, so for a grid both checks match and
            // the second assigns the same position; any other manager leaves -1 and no header pull
            // starts.
            int firstVisibleItem = -1;
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            //Grid  item合并
            if(manager instanceof GridLayoutManager){
                firstVisibleItem = ((GridLayoutManager)manager).findFirstVisibleItemPosition();
            }
            //List channel  default
            if(manager instanceof LinearLayoutManager){
                firstVisibleItem = ((LinearLayoutManager)manager).findFirstVisibleItemPosition();
            }

            //正常情况 第一个位置为0
            if(firstVisibleItem == 0 && isHeaderLoadEnabled && child.getTop() == 0){
                pullMode = PULL_FROM_HEADER;
                return true;
            }
            // Second chance for lists with top padding: the first item counts as at the top when
            // its top is within 40 px of the padding, e.g. padding 48 and top 20 differ by 28,
            // which passes.
            int listPadding = recyclerView.getPaddingTop();
            if(firstVisibleItem == 0 && isHeaderLoadEnabled
                    && Math.abs(child.getTop() - listPadding) <= 40){
                pullMode = PULL_FROM_HEADER;
                return true;
            }
        }else if(offsetY < 0){
            // 上拉后然后记录recyclerView最后一个子View
            View child = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
            // Upward drag: an empty list with footer loading enabled starts a footer pull at once.
            if(child == null){
                if(isFooterLoadEnabled){
                    pullMode = PULL_FROM_FOOTER;
                    return  true;
                }else return false;
            }

            //获取RecyclerView 最后一个位置
            int lastVisibleItem = -1;
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            //List Like default Layout Manager
            if(manager instanceof LinearLayoutManager){
                lastVisibleItem = ((LinearLayoutManager)manager).findLastVisibleItemPosition();
            }else{
                lastVisibleItem = ((GridLayoutManager)manager).findLastVisibleItemPosition();
            }

            // A footer pull needs the last child's bottom inside this view and the last visible
            // position equal to the adapter's last index, e.g. 19 for 20 items; it reads the
            // adapter's count, so an adapter must be set.
            if(child.getBottom() <= getHeight() && isFooterLoadEnabled &&
                    lastVisibleItem == recyclerView.getAdapter().getItemCount() - 1){
                pullMode = PULL_FROM_FOOTER;
                return true;
            }
        }
        // A zero offset, or a drag that is not at an edge, is left to the children.
        return false;
    }

    /**
     * 最核心的部分 header Layout
     */
    private void initHeader(){
        //init view
        headerView = inflater.inflate(R.layout.refresh_camera_list_headerv2,this,false);
        headerBgView = (ImageView) headerView.findViewById(R.id.refresh_camera_header_bg);
        headerAnimView = (ImageView) headerView.findViewById(R.id.refresh_camera_header_anim);
        searchLayout = headerView.findViewById(R.id.refreshSearchLayout);
        LinearLayout llSearch = headerView.findViewById(R.id.ll_search);
        headerView.findViewById(R.id.btn_go_home).setOnClickListener(this);
        headerView.findViewById(R.id.btn_go_out).setOnClickListener(this);
        headerView.findViewById(R.id.ll_search).setOnClickListener(this);


        // Measured before it is attached so its height can set the hiding margin and the
        // thresholds below.
        measureView(headerView);
        //搜索高度
        searchViewHeight = searchLayout.getMeasuredHeight();
        headerHeight = headerView.getMeasuredHeight();
        animViewHeight = headerAnimView.getMeasuredHeight();

        // With headerHeight 400 and searchViewHeight 150 this is 250; a margin of -250 leaves the
        // 150 px search area showing.
        searchHiddenOffset = headerHeight - searchViewHeight;
        if(headerHeight >= maxHeaderVisibleHeight){
            headerVisibleHeight = maxHeaderVisibleHeight;
        }else{
            headerVisibleHeight = headerHeight;
        }
        //隐藏header：上边距设为负的header高度
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,headerHeight);
        // A top margin of minus the full height places the header just above this view's top, so
        // nothing shows until the margin grows.
        params.topMargin = -(headerHeight);
        addView(headerView,params);
    }

    /**
     * 下拉header时更新header状态，达到显示高度时播放动画
     * @param offsetY 本次滑动的偏移
     */
    private void updateHeaderPull(int offsetY){
        // offset is how far the visible part, headerHeight + margin, exceeds headerVisibleHeight.
        // With header 400 and visible height 330, a new margin of -70 gives 0, entering RELEASE
        // and playing the show animation once; dropping back below sets PULL again, so crossing
        // the line again replays it. A fully hidden header leaves the state unchanged.
        int offset = moveHeader(offsetY) + headerHeight - headerVisibleHeight;
        if(offset >= 0 && headerState != RELEASE_To_REFRESH){
            playShowAnimation(0, getAnimShowHeight(), headerAnimView);
            headerState = RELEASE_To_REFRESH;
        }else if(offset < 0 && offset > headerVisibleHeight - headerHeight){
            headerState = PULL_To_REFRESH;
        }
    }

    /**
     * moveHeader 平滑移动一个view
     * @param offsetY 上下滑动平滑界面
     * @return 移动后header的topMargin
     */
    private int moveHeader(int offsetY){
        LinearLayout.LayoutParams param = (LayoutParams) headerView.getLayoutParams();
        // Each step moves the margin by 30% of the finger's movement, so a 100 px drag shifts it
        // 30 px.
        float margin = param.topMargin + (0.3f * offsetY); //delta
        //delta > 0 为下拉  <0为上拉
        //footer模式下往下拉时不超出header高度
        if(offsetY > 0 && pullMode == PULL_FROM_FOOTER && Math.abs(param.topMargin) <= headerHeight) return param.topMargin;
        //header模式下往上推时不超出header高度
        if(offsetY <0 && pullMode == PULL_FROM_HEADER && Math.abs(param.topMargin) >= headerHeight)return param.topMargin;

        param.topMargin = (int)margin;
        headerView.setLayoutParams(param);
        invalidate();
        return param.topMargin;
    }

    /**
     * 查找子View中的RecyclerView
     */
    private void findRecyclerView(){
        // If several children are RecyclerViews the last one is kept; if none is, recyclerView
        // stays null.
        int childCount = getChildCount();
        for(int i=0;i<childCount;i++){
            View childView = getChildAt(i);
            if(childView instanceof RecyclerView){
                recyclerView = (RecyclerView) childView;
            }
        }
    }

    //开始刷新动画
    private void startLoadingAnim() {
        // Restores full scale after the 0.6 scale set by playShowAnimation. The drawable is cast
        // to AnimationDrawable, so the header image must hold a frame animation.
        headerAnimView.setVisibility(VISIBLE);
        headerAnimView.setScaleX(1.0f);
        headerAnimView.setScaleY(1.0f);
        headerAnimView.requestFocus();
        if (loadingAnimation == null) {
            loadingAnimation = (AnimationDrawable) headerAnimView.getDrawable();
        }
        loadingAnimation.start();
    }

    /**
     * The footer is revealed by pushing the header margin below -headerHeight; at -(headerHeight +
     * footerHeight), the same threshold onTouchEvent uses to start a load, the text switches to
     * the release prompt.
     */
    private void updateFooterPull(int offsetY){
        //上拉时移动header
        moveHeader(offsetY);
        LinearLayout.LayoutParams param = (LayoutParams) headerView.getLayoutParams();
        if(Math.abs(param.topMargin) >= headerHeight + footerHeight && footerState != RELEASE_To_REFRESH){
            footerText.setText(R.string.alert_refresh_load);
        }else if(Math.abs(param.topMargin) < headerHeight + footerHeight){
            footerText.setText(footerTextId);
            footerState = PULL_To_REFRESH;
        }
    }

    private void triggerHeaderRefresh(){
        // isRefreshing is set back to false by onHeaderRefreshComplete. Until then, this returns
        // early and onInterceptTouchEvent takes every touch.
        if(isRefreshing){
            return;
        }else{
            isRefreshing  = true;
            //开始刷新
            headerState = REFRESHING;
            // A margin of -20dp keeps all but 20dp of the header on screen while refreshing.
            setHeaderTopMargin(-DensityUtil.dp2px(20));
            headerAnimView.setTranslationY(getAnimShowHeight());
            startLoadingAnim();
            //callback listener
            if(headerListener != null){
                headerListener.onHeaderRefresh(this,true);
            }
        }
    }

    /**
     * This sets no guard flag. footerState REFRESHING blocks new pulls in isScrollAtEdge until
     * onFooterRefreshComplete.
     */
    private void triggerFooterRefresh(){
        footerState = REFRESHING;
        // Holds the margin at the footer threshold so the footer stays revealed during the load.
        setHeaderTopMargin(-(headerHeight + footerHeight));
        footerText.setText(R.string.alert_refresh_loading);
        if(footerListener != null){
            footerListener.onFooterRefresh(this);
        }
    }

    /**
     * Runs from onFinishInflate, so the footer is appended after the XML children, below the
     * RecyclerView.
     */
    private void initFooter(){
        footerView = inflater.inflate(R.layout.refresh_camera_list_footer,this,false);
        footerText = (TextView) footerView.findViewById(R.id.refresh_camera_list_footer_text);
        // 手动测量一个View
        measureView(footerView);
        // 获取footer的高度
        footerHeight = footerView.getMeasuredHeight();
        // 为PullToRefreshView插入Footer
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, footerHeight);
        addView(footerView, params);
    }

    /**
     * Resting translationY of the animation image: header height minus image height minus 78dp
     * when the search layout is visible, else 24dp. With header 400, image 90 and density 3 that
     * is 400 - 90 - 234 = 76 px, or 238 px without search.
     */
    private int getAnimShowHeight() {
        //刷新动画的位置需要向上移动一段距离
        if (searchLayout.getVisibility() == VISIBLE)
            return headerHeight - animViewHeight - DensityUtil.dp2px(78);
        else
            return headerHeight - animViewHeight - DensityUtil.dp2px(24);
    }

    private int getHeaderTopMargin(){
        LinearLayout.LayoutParams params = (LayoutParams) headerView.getLayoutParams();
        return params.topMargin;
    }

    /**
     * Every pull position lives only in this margin; callers pass negative values to hide all or
     * part of the header.
     */
    private void setHeaderTopMargin(int top){
        LinearLayout.LayoutParams params = (LayoutParams) headerView.getLayoutParams();
        params.topMargin = top;
        headerView.setLayoutParams(params);
    }


    @Override
    public void computeScroll() {//重写computeScroll()方法，并在其内部完成平滑滚
        // Runs while drawing; during a scroller run it writes the current Y into the header's top
        // padding for the release path that started it.
        super.computeScroll();
        //判断Scroller是否执行完毕
        if (scroller.computeScrollOffset()) {
            //通过不断的重绘不断完成滚动
            Log.d("zyr","-----------computeScroll mScroller.getCurrY():"+scroller.getCurrY());
            headerView.setPadding(0,scroller.getCurrY(),0,0);
        }
    }

    /**
     * Forwards the three header controls to the header listener and does nothing when none is set.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_go_home:
                if (headerListener != null)
                    headerListener.onGoHome();
                break;
            case R.id.btn_go_out:
                if (headerListener != null)
                    headerListener.onGoOut();
                break;
            case R.id.ll_search:
                if (headerListener != null)
                    headerListener.onSearch();
                break;
            default:
                break;
        }
    }

    /**
     * Runs after the XML children exist, so the footer goes last and the RecyclerView can be
     * found; isScrollAtEdge has no list until this runs.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initFooter();
        findRecyclerView();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        //拦截滑动事件的处理
        if(isRefreshing){
            return true; //返回true 下面的事件就无法执行了，采用的是父view的事件处理
        }
        int eventY = (int) e.getRawY();
        //处理滑动判定
        switch (e.getAction()){
            case MotionEvent.ACTION_DOWN: //第一次按下 记录位置
                lastTouchY = eventY;
                downX = e.getRawX();
                downY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = e.getRawX();
                moveY = e.getRawY();
                // lastTouchY is not updated on moves here, so distance is the total since the down
                // event.
                int distance = eventY - lastTouchY;//往下滑动为正，反之未负
                //2.判断是上下还是左右滑动
                if (Math.abs(moveX - downX) > Math.abs(moveY - downY)){
                    return false;
                }else if(isScrollAtEdge(distance)){
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The first move after interception still uses lastTouchY from the down event, so it
        // applies the whole drag so far in one step.
        int eventY = (int) event.getRawY();
        int margin;
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                //手指滑动  当前像素
                int offsetY = eventY - lastTouchY; //向下滑动大于零 向上滑动小于零
                //判定滑动模式
                if(pullMode == PULL_FROM_HEADER){
                    updateHeaderPull(offsetY);
                }else if(pullMode == PULL_FROM_FOOTER){
                    updateFooterPull(offsetY);
                }
                // Updating after each step makes later offsets per-move deltas.
                lastTouchY = eventY;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                margin = getHeaderTopMargin();
                if(pullMode == PULL_FROM_HEADER){
                    // Release decisions use the visible part, headerHeight + margin. With header
                    // 400, visible height 330 and search 150: 330 or more refreshes, 37.5 or less
                    // hides with the padding animation, 112.5 or more with the search layout
                    // visible shows 150 px, and anything else hides at once and resets the
                    // animation image.
                    if(margin >= headerVisibleHeight - headerHeight){
                        triggerHeaderRefresh();
                    }else if (headerHeight + margin <= searchViewHeight * 0.25) {
                        Log.i("TAG", "下拉高度小于Search View * 0.25,隐藏search view");
                        // The header is hidden again (margin -headerHeight). The Scroller
                        // animates top padding, not the margin, from the part that showed back to
                        // 0. computeScroll applies each step as padding.
                        scroller.startScroll(0, headerHeight + margin, 0, -headerHeight - margin);
                        setHeaderTopMargin(-headerHeight);
                    } else if (headerHeight + margin >= searchViewHeight * 0.75 && searchLayout.getVisibility() == VISIBLE) {
                        Log.i("TAG", "下拉高度大于Search View * 0.75,显示search view");
                        // The padding runs from -searchViewHeight (headerHeight -
                        // searchHiddenOffset) up to 0 while the margin is set to
                        // -searchHiddenOffset, leaving exactly the search layout's height showing.
                        scroller.startScroll(0, -(headerHeight - searchHiddenOffset), 0, headerHeight - searchHiddenOffset);
                        margin = -(headerHeight - searchViewHeight);
                        setHeaderTopMargin(margin);
                    } else {
                        setHeaderTopMargin(-headerHeight);
                        headerAnimView.setTranslationY(0);
                        headerAnimView.setVisibility(GONE);
                    }
                }else if(pullMode == PULL_FROM_FOOTER){
                    // 获取当前header.margin的绝对值
                    // 重置View
                    if (Math.abs(margin) >= headerHeight + footerHeight) {
                        triggerFooterRefresh();
                    } else {
                        setHeaderTopMargin(-headerHeight);
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 设置Footer 的text string 此处只需要改变一个值TextId
     * @param footerTextId footer文字的字符串资源id
     */
    public void setFooterTextId(int footerTextId){
        // Takes effect the next time the footer text is reset, on a short pull or when a load
        // completes.
        this.footerTextId  = footerTextId;
    }

    //更新title image header 背景
    public void setHeaderImageBackground(String url){
        // Loads the image as a bitmap into the header background, using the context stored in
        // initView.
        Glide.with(context).asBitmap().load(url).into(headerBgView);
    }

    //设置是否允许上拉加载
    public void setIsFooterLoad(boolean isFooterLoadEnabled){
        // Read by isScrollAtEdge when a drag is intercepted; a pull already under way is not
        // affected.
        this.isFooterLoadEnabled = isFooterLoadEnabled;
    }

    //设置是否允许下拉刷新
    public void setIsHeaderLoad(boolean isHeaderLoadEnabled){
        // Read by isScrollAtEdge when a drag is intercepted; a pull already under way is not
        // affected.
        this.isHeaderLoadEnabled = isHeaderLoadEnabled;
    }


    /** Ends a header refresh: the header hides again and a new pull can refresh. */
    public void onHeaderRefreshComplete() {
        // The frame animation is only cached once a refresh has started, so before that there is
        // nothing to stop.
        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }
        isRefreshing = false;
        headerState = PULL_To_REFRESH;
        setHeaderTopMargin(-headerHeight);
    }

    /** Ends a footer load: the footer hides again and a new pull can refresh or load. */
    public void onFooterRefreshComplete() {
        footerState = PULL_To_REFRESH;
        footerText.setText(footerTextId);
        setHeaderTopMargin(-headerHeight);
    }

    /** Starts a header refresh as a pull would. */
    public void startHeaderRefresh() {
        triggerHeaderRefresh();
    }

    /** Shows or ends a header refresh. */
    public void setHeaderRefreshing(boolean refreshing) {
        // Passing true while a refresh is running is ignored by the isRefreshing check in
        // triggerHeaderRefresh.
        if (refreshing) {
            startHeaderRefresh();
        } else {
            onHeaderRefreshComplete();
        }
    }

    // 设置Footer的监听事件
    public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
        this.footerListener = footerRefreshListener;
    }
    // 设置header的监听事件
    public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
        this.headerListener = headerRefreshListener;
    }

    // Footer刷新的监听器
    public interface OnFooterRefreshListener {
        /**
         * Called once per footer load, after the footer text shows the loading string.
         */
        public void onFooterRefresh(RecyclerViewPullToRefreshV2 view);
    }
    // Header刷新及header中按钮点击的监听器
    public interface OnHeaderRefreshListener {

        /**
         * The only call in this class passes true for isAnim.
         */
        public void onHeaderRefresh(RecyclerViewPullToRefreshV2 view,boolean isAnim);

        /**
         * The remaining callbacks come from taps on the header's two buttons and search area,
         * routed through onClick.
         */
        void onGoHome();

        void onGoOut();

        void onSearch();
    }
}
