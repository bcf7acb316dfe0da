/*
 * Shows a full-screen guide of three people-statistics pages in a pager. initView builds the three
 * guide fragments, gives each one the same pager through setViewPager, and wraps them in the inner
 * GuideFragmentAdapter. The adapter attaches each fragment through the FragmentManager the first
 * time its page is requested. It then uses the fragment's own root view as the page object, which
 * is why isViewFromObject compares the view with the object by identity.
 */
package com.dorvania.yicamera.activity.cloud;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.BaseActivity;
import com.dorvania.yicamera.fragment.PeopleStatisticsGuideFirstFragment;
import com.dorvania.yicamera.fragment.PeopleStatisticsGuideSecondFragment;
import com.dorvania.yicamera.fragment.PeopleStatisticsGuideThirdFragment;
import com.dorvania.yicamera.view.ScrollableViewPager;
import com.syvolin.log.AntsLog;

import java.util.ArrayList;
import java.util.List;

public class CloudPeopleStatisticsGuidePagerActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "CloudPeopleStatisticsGuidePagerActivity";

    private ScrollableViewPager mViewPager;
    /**
     * Page order is list order; the adapter keeps a reference to this same list, so positions 0 to
     * 2 map to the first, second and third guide fragment.
     */
    public List<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_cloud_people_statistics_guide_pager);
        initView();
    }

    @Override
    public void onClick(View view) {
    }

    private void initView() {
        mViewPager = (ScrollableViewPager) findView(R.id.vpPeopleStatisticsGuide);
        // The pager is set non-scrollable before any pages exist.
        mViewPager.setScrollable(false);
        // 缓存的ViewPage个数
        mViewPager.setOffscreenPageLimit(1);

        PeopleStatisticsGuideFirstFragment guideFragment1 = new PeopleStatisticsGuideFirstFragment();
        PeopleStatisticsGuideSecondFragment guideFragment2 = new PeopleStatisticsGuideSecondFragment();
        PeopleStatisticsGuideThirdFragment guideFragment3 = new PeopleStatisticsGuideThirdFragment();

        fragments.add(guideFragment1);
        fragments.add(guideFragment2);
        fragments.add(guideFragment3);

        // All three fragments share one pager instance, so each can drive the pager that hosts it.
        guideFragment1.setViewPager(mViewPager);
        guideFragment2.setViewPager(mViewPager);
        guideFragment3.setViewPager(mViewPager);

        GuideFragmentAdapter adapter = new GuideFragmentAdapter(getSupportFragmentManager(), mViewPager, fragments);
        mViewPager.setAdapter(adapter);
        // Starts on the first page, which matches the adapter's initial currentPageIndex of 0.
        mViewPager.setCurrentItem(0);
    }

    private class GuideFragmentAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        private List<Fragment> fragments;
        private FragmentManager fragmentManager;
        private ViewPager viewPager;
        /**
         * Index of the page treated as current when the page selection changes; starts at 0 to
         * match the initial setCurrentItem(0).
         */
        private int currentPageIndex = 0;

        public GuideFragmentAdapter(FragmentManager fm, ViewPager pager, List<Fragment> fragments) {
            this.fragments = fragments;
            this.fragmentManager = fm;
            this.viewPager = pager;
            this.viewPager.setAdapter(this);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view leaves the container; the fragment stays added, so a later
            // instantiateItem for the same position skips the transaction and reattaches the
            // existing view.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = fragments.get(position);
            if (!fragment.isAdded()) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The fragment is added without a container id, so the manager does not place its
                // view anywhere; the adapter adds the view to the pager itself.
                fragmentTransaction.add(fragment, fragment.getClass().getSimpleName());
                fragmentTransaction.commit();
                /**
                 * 在用FragmentTransaction.commit()方法提交FragmentTransaction对象后
                 * 会在进程的主线程中，用异步的方式来执行。
                 * 如果想要立即执行这个等待中的异步任务，就要调用这个方法（只能在主线程中调用）。
                 * 要注意的是，所有的回调和相关的行为都会在这个调用中被执行完成，因此要仔细确认这个方法的调用位置。
                 */
                fragmentManager.executePendingTransactions();
            }
            // The parent check stops an already attached view from being added a second time,
            // which addView would reject with an IllegalStateException.
            if (fragment.getView().getParent() == null) {
                container.addView(fragment.getView());
            }
            return fragment.getView();

        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int i) {
            AntsLog.d(TAG, "onPageSelected i=" + i);
            AntsLog.d(TAG, "onPageSelected currentPageIndex=" + currentPageIndex);
            // Moving from page 0 to page 1 pauses fragment 0, resumes fragment 1 if it is added,
            // and then sets currentPageIndex to 1.
            fragments.get(currentPageIndex).onPause();
            // A page that has never been instantiated has no added fragment yet, so it is not
            // resumed.
            if (fragments.get(i).isAdded()) {
                fragments.get(i).onResume();
            }
            currentPageIndex = i;
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    }
}
