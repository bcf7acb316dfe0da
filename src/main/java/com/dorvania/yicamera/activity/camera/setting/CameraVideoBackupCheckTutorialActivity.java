/*
 * Shows a three-page swipeable tutorial in which each page has an image and a title from a string
 * array, with an indicator bound to the pager. TutorialPagerAdapter inflates each page view once,
 * caches it in viewList and rebinds its image, title and button each time the pager asks for it.
 * The last page's button closes the activity; each earlier one scrolls to the next page with a
 * custom velocity. Back and navigation both simply finish.
 */
package com.dorvania.yicamera.activity.camera.setting;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.view.IndicatorLayout;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class CameraVideoBackupCheckTutorialActivity extends SimpleBarRootActivity {

    private IndicatorLayout indicatorLayout;
    private ViewPager mViewPager;
    private ArrayList<View> viewList = new ArrayList<>();
    /**
     * Its length sets the page count, and titles needs at least as many entries or
     * titles[position] fails.
     */
    private int[] imgIds;
    private String[] titles;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_video_backup_check_tutorial);
        setTitleBarBackground(R.color.video_backup_tutorial);
        setNavigationIcon(R.drawable.ic_back_video_backup);
        hideBaseLine(true);
        initData();
        initView();
    }

    private void initData() {
        titles = getResources().getStringArray(R.array.check_video_backup_guide_titles);
        imgIds = new int[]{R.drawable.router1, R.drawable.router2, R.drawable.router3};
    }

    private void initView() {
        mViewPager = (ViewPager) findView(R.id.vpBackupTutorial);
        indicatorLayout = (IndicatorLayout) findView(R.id.pageIndicator);
        mViewPager.setAdapter(new TutorialPagerAdapter());
        mViewPager.setCurrentItem(0);
        indicatorLayout.setVisibility(View.VISIBLE);
        indicatorLayout.setIndicatorColor(getResources().getColor(R.color.video_backup_tutorial_dot));
        indicatorLayout.setImageResourceID(R.drawable.dian_video_backup);
        indicatorLayout.setViewPager(mViewPager);
    }

    private class TutorialPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imgIds.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View rootView;
            // A page view is inflated the first time its position is requested and reused after
            // destroyItem, which only detaches it from the container.
            if(position >= viewList.size()) {
                rootView = View.inflate(CameraVideoBackupCheckTutorialActivity.this, R.layout.activity_camera_video_backup_check_tutorial_item, null);
                viewList.add(rootView);
            } else {
                rootView = viewList.get(position);
            }

            ImageView imgGuide = (ImageView) rootView.findViewById(R.id.imgGuideCheckVideo);
            imgGuide.setBackgroundResource(imgIds[position]);
            TextView tvGuideTitle = (TextView) rootView.findViewById(R.id.tvGuideTitle);
            tvGuideTitle.setText(titles[position]);
            Button btnNext = (Button) rootView.findViewById(R.id.btnNext);
            // Only the final page closes the activity; every other page advances by one.
            if(position == imgIds.length - 1) {
                btnNext.setText(getString(R.string.know));
                btnNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            } else {
                final int nextPage = position + 1;
                btnNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // 通过反射调用带滚动时长参数的翻页方法
                            Method setCurrentItemInternalMethod = mViewPager.getClass().getDeclaredMethod("setCurrentItemInternal", new Class[]{Integer.TYPE, Boolean.TYPE, Boolean.TYPE, Integer.TYPE});
                            setCurrentItemInternalMethod.setAccessible(true);
                            // The arguments follow the private signature: target page, smooth
                            // scroll true, always false, velocity 1500. Any reflection failure is
                            // printed and the page stays where it is.
                            setCurrentItemInternalMethod.invoke(mViewPager, new Object[]{Integer.valueOf(nextPage), Boolean.valueOf(true), Boolean.valueOf(false), Integer.valueOf(1500)});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            // Reusing a cached view works because destroyItem removed it from the container, so it
            // has no parent when added again.
            container.addView(rootView);
            return rootView;
        }
    }

    @Override
    public void onBackPressed() {
        onNavigationIconClick(null);
    }

    @Override
    public void onNavigationIconClick(View v) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
