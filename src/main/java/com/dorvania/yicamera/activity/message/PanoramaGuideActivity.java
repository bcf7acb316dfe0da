/*
 * Shows a three-page swipeable guide. Each page has an image and a subtitle taken from parallel
 * arrays, and the last page has a button that closes the screen. Page views are created on demand
 * and cached in viewList by position. When a page is selected, its title block fades and scales in
 * while the titles on all other cached pages are hidden. The page indicator is hidden on the last
 * page.
 */
package com.dorvania.yicamera.activity.message;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.view.CenterTextView;
import com.dorvania.yicamera.view.IndicatorLayout;

import java.util.ArrayList;

public class PanoramaGuideActivity extends SimpleBarRootActivity {
    private PagerAdapter guidePagerAdapter;
    private IndicatorLayout indicatorLayout;
    private ViewPager mViewPager;
    /**
     * imgIds and titles are parallel arrays: titles needs at least as many entries as imgIds, or
     * instantiateItem throws on the last pages.
     */
    private int[] imgIds;
    private String[] titles;
    /**
     * Page cache indexed by position; onPageSelected looks pages up here, so a page must have been
     * instantiated before it is selected.
     */
    private ArrayList<View> viewList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_video_backup_check_tutorial);
        setTitleBarBackground(R.color.white);
        setNavigationIcon(R.drawable.icon_back);
        guidePagerAdapter = new PagerAdapter() {

            @Override
            public int getCount() {
                // Called only after setAdapter in initView, by which time initData has filled
                // imgIds.
                return imgIds.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(View container, int position) {
                View guide;
                // A new view is appended to the cache, so its index matches its position when
                // pages are first created in order 0, 1, 2.
                if (position >= viewList.size()) {
                    guide = View.inflate(PanoramaGuideActivity.this, R.layout.guide_panorama_item, null);
                    viewList.add(guide);
                } else {
                    guide = viewList.get(position);
                }

                ImageView guideImg = (ImageView) guide.findViewById(R.id.imgGuide);
                guideImg.setImageResource(imgIds[position]);
                CenterTextView title = (CenterTextView) guide.findViewById(R.id.tvGuideSubtitle);
                title.setTextColor(getResources().getColor(R.color.black60));
                title.setText(titles[position]);

                // Titles on later pages start hidden; onPageSelected shows and animates them.
                if (position != 0) {
                    guide.findViewById(R.id.llTitle).setVisibility(View.INVISIBLE);
                }

                // Only the last page gets the visible button, and tapping it closes the screen.
                if (position == imgIds.length - 1) {
                    Button btnStart = (Button) guide.findViewById(R.id.btnStart);
                    btnStart.setText(R.string.know);
                    btnStart.setTextColor(getResources().getColor(R.color.color_4286FE));
                    btnStart.setVisibility(View.VISIBLE);
                    btnStart.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                }

                ((ViewPager) container).addView(guide);
                return guide;
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;//保证每次都会调用instantiateItem()方法
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView((View) object);
            }
        };

        initData();
        initView();
    }

    private void createAnim() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The indicator dots are hidden on the last page and shown on every other page.
                indicatorLayout.setVisibility(position == imgIds.length - 1 ? View.INVISIBLE : View.VISIBLE);
                View view = viewList.get(position);
                View llTitle = view.findViewById(R.id.llTitle);
                llTitle.setAlpha(0);
                llTitle.setVisibility(View.VISIBLE);
                // Hides the title on every cached page except the selected one, so at most one
                // title is visible.
                for (int i = 0; i < viewList.size(); i++) {
                    View v = viewList.get(i);
                    View ll = v.findViewById(R.id.llTitle);
                    if (i != position) {
                        ll.setVisibility(View.INVISIBLE);
                    }
                }
                // Alpha and both scale axes go from 0 to 1 together over 500 ms, slowing toward
                // the end.
                ObjectAnimator animLlTitle = ObjectAnimator.ofPropertyValuesHolder(llTitle, PropertyValuesHolder.ofFloat("alpha", 0f, 1f),
                        PropertyValuesHolder.ofFloat("scaleX", 0f, 1f),
                        PropertyValuesHolder.ofFloat("scaleY", 0f, 1f));
                animLlTitle.setDuration(500);
                animLlTitle.setInterpolator(new DecelerateInterpolator());
                animLlTitle.start();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initData() {
        // Three pages; the page count comes from this array.
        imgIds = new int[]{R.drawable.panorama_guide1, R.drawable.panorama_guide2, R.drawable.panorama_guide3};
        titles = getResources().getStringArray(R.array.panorama_guide_title);
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.vpBackupTutorial);
        indicatorLayout = (IndicatorLayout) findViewById(R.id.pageIndicator);
        mViewPager.setAdapter(guidePagerAdapter);
        // The page listener is attached only after setCurrentItem(0), so the first page keeps the
        // title visibility set in instantiateItem and is not animated.
        mViewPager.setCurrentItem(0);
        createAnim();
        indicatorLayout.setViewPager(mViewPager);
        indicatorLayout.setVisibility(View.VISIBLE);
        indicatorLayout.setIndicatorColor(getResources().getColor(R.color.video_backup_tutorial_dot));
        indicatorLayout.setImageResourceID(R.drawable.dian_video_backup);
    }
}
