/*
 * Shows a swipeable welcome guide, then hands off to the main screen. Each page is built once up
 * front from parallel arrays of image, title and subtitle resources and given to a ViewPager
 * through an adapter that only adds and removes those prebuilt views. A page-change listener
 * tracks whether the user is dragging. A drag on the last page that stays at zero pixel offset (a
 * pull past the end) records that the guide was seen and opens the main screen. isSwitching keeps
 * that hand-off to a single run while scroll callbacks keep arriving.
 */
package com.dorvania.yicamera.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.BaseActivity;
import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.view.IndicatorLayout;

import java.util.ArrayList;

/**
 * 新手指引页面的展示
 *
 */
public final class WelcomeGuideActivity extends BaseActivity {
    private ViewPager mViewPager;
    /**
     * Its length sets the page count and is the index shared with titleResIds and subTitleResIds,
     * so it must not grow beyond those four-entry arrays.
     */
    private int[] imgIds;
    private IndicatorLayout indicatorLayout;
    private int[] titleResIds = new int[] {R.string.guide_title1,R.string.guide_title2,R.string.guide_title3,R.string.guide_title4};
    private int[] subTitleResIds = new int[] {R.string.guide_sub_title1,R.string.guide_sub_title2,R.string.guide_sub_title3,R.string.guide_sub_title4};
    private ArrayList<View> viewList = new ArrayList<View> ();
    
    boolean isPressed = false; // 记录按压状态
    
    boolean isSwitching = false;          //防止发送标志  来回拖动屏幕
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.guide);
        imgIds = new int[] {
                R.drawable.guide_1,
                R.drawable.guide_3,
                R.drawable.guide_4,
                R.drawable.guide_5
        };
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        indicatorLayout = (IndicatorLayout) findViewById(R.id.page_indicator);
        indicatorLayout.setImageResourceID(R.drawable.dian_xuanzhong2);
        // Pages must exist before setAdapter, because getCount reads viewList's size.
        instantiatePageItems();
        mViewPager.setAdapter(guidePagerAdapter);
        mViewPager.setCurrentItem(0);
        
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
                // 1 表示按压状态
                isPressed = (state == ViewPager.SCROLL_STATE_DRAGGING);
            }

            @Override
            public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {
                // With four images the last index is 3. A zero pixel offset while dragging there
                // means the page cannot move further, so the user is pulling beyond the end.
                // isSwitching stops later callbacks from starting the activity again.
                if (index == imgIds.length - 1 && isPressed && positionOffsetPixels == 0 && !isSwitching) {
                    isSwitching = true;
                    // Records that the guide has been seen: the first-login flag is cleared and
                    // the guide version from resources is stored.
                    getHelper().putBoolean("FIRST_LOGIN_FLAG",false);
                    int loginGuideVersion = getResources().getInteger(R.integer.login_guide_version_num_new);
                    getHelper().putInt("LOGIN_GUIDE_FLAG_NEW",loginGuideVersion);
                    Intent intent = new Intent(WelcomeGuideActivity.this, MainActivity.class);
                    startActivity(intent);
                    // Finishing removes the guide from the back stack, so Back from the main
                    // screen does not return here.
                    WelcomeGuideActivity.this.finish();
                }

            }

            @Override
            public void onPageSelected(int index) {
            }
        });
        
        indicatorLayout.setViewPager(mViewPager);
        indicatorLayout.setVisibility(View.VISIBLE);
    }

    private void instantiatePageItems() {
        for(int i =0 ;i <imgIds.length ;i++){
            View guide_item = View.inflate(WelcomeGuideActivity.this,R.layout.guide_item ,null);
            ImageView imgGuide = (ImageView) guide_item.findViewById(R.id.imgGuide);
            TextView titleTv = (TextView) guide_item.findViewById(R.id.title_tv);
            TextView subTitleTv = (TextView) guide_item.findViewById(R.id.sub_title_tv);
            titleTv.setText(getString(titleResIds[i]));
            String subTitle = getString(subTitleResIds[i]).trim();
            // The subtitle is trimmed first, so a blank string resource hides the view instead of
            // leaving an empty line.
            if (TextUtils.isEmpty(subTitle)){
                subTitleTv.setVisibility(View.GONE);
            }else{
                subTitleTv.setText(subTitle);
            }
            imgGuide.setImageResource(imgIds[i]);
            viewList.add(guide_item);
        }
    }

    /**
     * 适配器
     */
    private PagerAdapter guidePagerAdapter = new PagerAdapter() {
    	
        // The view leaves the pager but stays in viewList, so instantiateItem can re-add the same
        // instance later.
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // The prebuilt view itself is returned as the page key; isViewFromObject matches it by
            // identity.
            View view = viewList.get(position);
            ((ViewPager) container).addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        // POSITION_NONE makes the pager treat every page as changed whenever the adapter's data
        // set is reported changed.
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
