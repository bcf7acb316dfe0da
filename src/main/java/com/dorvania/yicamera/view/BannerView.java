/*
 * Auto-scrolling image carousel built from a ViewPager with a row of indicator dots laid over its
 * bottom edge. setBannerInfoList pads the list with the last item in front and the first item at
 * the end, creates one page view per padded entry, and adds one dot per real item. When a padding
 * page is selected, the listener jumps without animation to the matching real page, so swiping
 * wraps around. A Handler advances the page every 3000 ms; scrolling pauses while the user drags,
 * while the view is detached and while its window lacks focus.
 */
package com.dorvania.yicamera.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.util.GlideUtils;
import com.syvolin.base.glide.RoundedCornersTransformation;
import com.syvolin.base.view.RoundImageView2;
import com.syvolin.log.AntsLog;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends FrameLayout {

    public static final String TAG = "BannerView ";

    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    /**
     * Holds the padded list, not the caller's list: for more than one item it has two more entries
     * than were passed in.
     */
    private List<BannerInfo> bannerInfoList;
    private PagerAdapter pagerAdapter;
    private OnPagerItemClickListener onPagerItemClickListener;
    /**
     * One view per entry of bannerInfoList, at the same index; the adapter reuses these views
     * instead of creating pages.
     */
    private List<ImageView> pageViews = new ArrayList<>();
    private List<ImageView> indicatorViews = new ArrayList<>();

    /**
     * The no-argument Handler posts to the looper of the thread that constructs the view.
     */
    private final Handler handler = new Handler();
    private static final int AUTO_SCROLL_DELAY = 3000;


    public interface OnPagerItemClickListener {
        void onItemClick(View view, int position, BannerInfo bannerInfo);
    }

    public static class BannerInfo {

        public BannerInfo(String imageUrl, String title, String linkUrl) {
            this.imageUrl = imageUrl;
            this.title = title;
            this.linkUrl = linkUrl;
        }

        public String imageUrl;
        public String title;
        public String linkUrl;
    }

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        viewPager = new ViewPager(context, attrs);
        pagerAdapter = new BannerPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        LayoutParams pagerLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        pagerLayoutParams.gravity = Gravity.CENTER;
        addView(viewPager, pagerLayoutParams);

        indicatorLayout = new LinearLayout(context, attrs);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        indicatorLayout.setGravity(Gravity.CENTER);
        LayoutParams layoutParamsCenter = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dpToPx(10.0F));
        layoutParamsCenter.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        layoutParamsCenter.bottomMargin = DensityUtil.dpToPx(6.0F);
        addView(indicatorLayout, layoutParamsCenter);
    }

    class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return null == bannerInfoList ? 0 : bannerInfoList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // After setBannerInfoList replaces every page view, the old pages are absent from
            // pageViews and get POSITION_NONE, so notifyDataSetChanged rebuilds them.
            if (pageViews.indexOf(object) == -1)
                return POSITION_NONE;
            else
                return pageViews.indexOf(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Guards against positions beyond the padded list, which can be asked for while the
            // data is being replaced.
            if (null == bannerInfoList || bannerInfoList.isEmpty() || position >= bannerInfoList.size() || position >= bannerInfoList.size())
                return super.instantiateItem(container, position);

            final BannerInfo info = bannerInfoList.get(position);
            // Depends on pageViews and bannerInfoList having the same length, which
            // setBannerInfoList keeps by rebuilding both together.
            ImageView iv = pageViews.get(position);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            GlideUtils.loadWithTransformation(getContext(), info.imageUrl, iv, R.drawable.img_camera_pic_def, new RoundedCornersTransformation(8));
            container.addView(iv, layoutParams);

            // The position passed on is the padded index: with three items, tapping the first real
            // item reports position 1, not 0.
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onPagerItemClickListener != null) {
                        onPagerItemClickListener.onItemClick(v, position, info);
                    }
                }
            });
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (null == bannerInfoList || bannerInfoList.isEmpty() || position >= bannerInfoList.size() || position >= pageViews.size())
                return;
            container.removeView((View) object);
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            // State 0 is ViewPager's idle state, so auto-scroll resumes when a drag or settle ends
            // and pauses while one is in progress.
            if (state == 0)
                startAutoScroll();
            else
                stopAutoScroll();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Example with items A,B,C padded to C,A,B,C,A: endPosition is 4. Selecting 0 (copy of
            // C) jumps to 3 and lights dot 2. Selecting 4 (copy of A) jumps to 1 and lights dot 0.
            // Selecting 2 lights dot 1.
            int endPosition = pageViews.size() - 1;
            int indicatorsPosition = indicatorViews.size() - 1;
            if (position == 0) {
                viewPager.setCurrentItem(endPosition - 1, false);
            } else if (position == endPosition) {
                viewPager.setCurrentItem(1, false);
                indicatorsPosition = 0;
            } else {
                indicatorsPosition = position - 1;
            }
            setIndicator(indicatorsPosition);
        }
    };

    /**
     * 设置当前的指示器
     */
    private void setIndicator(int postion) {
        // A single item has no dots, so nothing is highlighted; out-of-range positions clear every
        // dot without selecting one.
        if (indicatorViews != null && indicatorViews.size() > 1) {
            for (int i = 0; i < indicatorViews.size(); i++) {
                indicatorViews.get(i).setSelected(false);
            }
            if (postion >= 0 && postion < indicatorViews.size()) {
                indicatorViews.get(postion).setSelected(true);
            }
        }
    }


    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            // Reschedules itself only while there is more than one page, so for a single banner
            // the loop ends after one run.
            if (bannerInfoList != null && bannerInfoList.size() > 1) {
                int nextIndex = viewPager.getCurrentItem();
                // With the padded list of 5, moving from 3 to 4 lands on the copy of the first
                // item, and onPageSelected then jumps back to 1.
                nextIndex = (nextIndex + 1) % bannerInfoList.size();
                viewPager.setCurrentItem(nextIndex);
                startAutoScroll();
            }
        }
    };

    public void stopAutoScroll() {
        handler.removeCallbacks(autoScrollTask);
    }

    public void setBannerInfoList(List<BannerInfo> infos) {
        // A null or empty list hides the banner and keeps the previous data and pages.
        if (infos != null && !infos.isEmpty()) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
            return;
        }
        bannerInfoList = new ArrayList<>();
        // A single item is not padded, so no wraparound pages exist for it.
        if (infos.size() == 1) {
            bannerInfoList.addAll(infos);
        } else {
            bannerInfoList.add(infos.get(infos.size() - 1));
            bannerInfoList.addAll(infos);
            bannerInfoList.add(infos.get(0));
        }

        // Page views are rebuilt before notifyDataSetChanged so the adapter sees the new count and
        // views together.
        pageViews.clear();
        for (int i = 0; i < bannerInfoList.size(); i++) {
            RoundImageView2 iv = new RoundImageView2(getContext());
            pageViews.add(iv);
        }
        pagerAdapter.notifyDataSetChanged();

        indicatorLayout.removeAllViews();
        indicatorViews.clear();
        // Dots count the caller's items, not the padded list; the first dot starts selected to
        // match page 1.
        if (infos.size() > 1) {
            for (int i = 0; i < infos.size(); i++) {
                ImageView ivIndicator = new ImageView(getContext());
                LinearLayout.LayoutParams indicatorLp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                indicatorLp.setMargins(10, 0, 10, 0);
                ivIndicator.setImageResource(R.drawable.selector_banner_indicator);
                if (i == 0) {
                    ivIndicator.setSelected(true);
                }
                indicatorLayout.addView(ivIndicator, indicatorLp);
                indicatorViews.add(ivIndicator);
            }
            startAutoScroll();
            // Page 1 is the first real item, since page 0 is the padding copy of the last.
            viewPager.setCurrentItem(1);
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    public void startAutoScroll() {
        // Removing first keeps at most one pending tick, so repeated calls from the focus, attach
        // and idle paths do not speed up scrolling.
        handler.removeCallbacks(autoScrollTask);
        handler.postDelayed(autoScrollTask, AUTO_SCROLL_DELAY);
    }

    public List<BannerInfo> getBannerInfoList() {
        return bannerInfoList;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AntsLog.d(TAG, " onAttachedToWindow");
        // The page listener is only registered while attached, so the wraparound jumps and dot
        // updates happen only then.
        viewPager.addOnPageChangeListener(pageChangeListener);
        startAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AntsLog.d(TAG, " onDetachedFromWindow");
        viewPager.removeOnPageChangeListener(pageChangeListener);
        stopAutoScroll();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        AntsLog.d(TAG, " onWindowFocusChanged");
        // Focus changes only affect scrolling when there is more than one page, which matches the
        // guard in autoScrollTask.
        if (bannerInfoList != null && bannerInfoList.size() > 1) {
            if (hasWindowFocus) {
                startAutoScroll();
            } else {
                stopAutoScroll();
            }
        }
    }

    public void setOnPagerItemClickListener(OnPagerItemClickListener onPagerItemClickListener) {
        this.onPagerItemClickListener = onPagerItemClickListener;
    }

}
