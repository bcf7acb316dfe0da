/*
 * Shows a first-run guide as a ViewPager of five pages, each with an image, a title and a subtitle
 * taken by index from two string arrays. getPageView inflates page views lazily into viewList and
 * keeps them, so the adapter and the page-change listener work on the same view objects. Titles
 * start hidden on every page but page 0, and each one fades and scales in when its page is
 * selected while the others are hidden. The last page shows a start button that saves
 * FIRST_LOGIN_FLAG as false, opens MainActivity and finishes the guide.
 */
package com.dorvania.yicamera.activity;


import com.syvolin.base.ui.BaseActivity;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.view.IndicatorLayout;

import java.util.ArrayList;

public final class WelcomeGuideActivity extends BaseActivity {
    private IndicatorLayout indicatorLayout;
    private ViewPager mViewPager;
    /**
     * The page count comes from this array; titles and subTitles need at least as many entries, or
     * instantiateItem throws on indexing.
     */
    private int imgIds[] = {R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3, R.drawable.guide_4, R.drawable.guide_5};
    private String[] titles;
    private String[] subTitles;
    /**
     * Cache of page views indexed by position; it only grows.
     */
    private ArrayList<View> viewList = new ArrayList<>();

    private PagerAdapter guidePagerAdapter = new PagerAdapter() {
        // Removes the view from the pager but keeps it in viewList, so a later instantiateItem
        // adds the same view back.
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        public int getCount() {
            return imgIds.length;
        }

        public Object instantiateItem(View container, int position) {
            View view;
            // Views are inflated on first need and cached at their own position. Later calls reuse
            // the cached view, and onPageSelected reads it through the same helper.
            view = getPageView(position);
            ImageView img_guide = (ImageView) view.findViewById(R.id.imgGuide);
            img_guide.setImageResource(imgIds[position]);

            TextView tvGuideTitle = (TextView) view.findViewById(R.id.tvGuideTitle);
            tvGuideTitle.setText(titles[position]);

            TextView tvSubTitle = (TextView) view.findViewById(R.id.tvGuideSubtitle);
            tvSubTitle.setText(subTitles[position]);

            // Only page 0 shows its title when created; the other pages show theirs when selected.
            if (position != 0) {
                view.findViewById(R.id.llTitle).setVisibility(View.INVISIBLE);
            }

            if (position == imgIds.length - 1) {
                Button ibGuide = (Button) view.findViewById(R.id.btnStart);
                ibGuide.setVisibility(View.VISIBLE);
                ibGuide.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Saving false under FIRST_LOGIN_FLAG and finishing leaves only
                        // MainActivity open once the guide ends.
                        getHelper().saveConfig("FIRST_LOGIN_FLAG", false);
                        Intent mainIntent = new Intent(WelcomeGuideActivity.this, MainActivity.class);
                        startActivity(mainIntent);
                        finish();
                    }

                });
            }
            ((ViewPager) container).addView(view);
            return view;
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on a data-set change and
            // rebuild each one.
            return POSITION_NONE;
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.setContentView(R.layout.guide);
        // The arrays load before setAdapter because instantiateItem reads them.
        titles = getResources().getStringArray(R.array.guide_titles);
        subTitles = getResources().getStringArray(R.array.guide_sub_titles);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        // The listener reads indicatorLayout only when a page is selected, and onCreate has set it
        // by then.
        createAnim();

        mViewPager.setAdapter(guidePagerAdapter);
        indicatorLayout = (IndicatorLayout) findViewById(R.id.page_indicator);
        indicatorLayout.setViewPager(mViewPager);
        mViewPager.setCurrentItem(0);
    }

    private void createAnim() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The indicator is hidden on the last page, where the start button appears.
                indicatorLayout.setVisibility(position == imgIds.length - 1 ? View.INVISIBLE : View.VISIBLE);

                View llTitle = getPageView(position).findViewById(R.id.llTitle);
                llTitle.setAlpha(0f);
                llTitle.setVisibility(View.VISIBLE);
                // Hides the titles on every other cached page so only the selected page shows one.
                for (int i = 0; i < viewList.size(); i++) {
                    View otherTitle = viewList.get(i).findViewById(R.id.llTitle);
                    if (i != position) {
                        otherTitle.setVisibility(View.INVISIBLE);
                    }
                }
                // Alpha and both scales go from 0 to 1 over 500 ms, slowing toward the end.
                PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
                PropertyValuesHolder propertyValuesHolderX = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
                PropertyValuesHolder propertyValuesHolderY = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);
                ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(llTitle, alpha, propertyValuesHolderX, propertyValuesHolderY);
                objectAnimator.setDuration(500);
                objectAnimator.setInterpolator(new DecelerateInterpolator());
                objectAnimator.start();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private View getPageView(int position) {
        // Grows the cache until the position exists: on an empty list, position 2 inflates three
        // views, for 0, 1 and 2.
        while (viewList.size() <= position) {
            viewList.add(View.inflate(this, R.layout.guide_item, null));
        }
        return viewList.get(position);
    }

    protected void onDestroy() {
        super.onDestroy();
    }
}
