/*
 * Shows one pager page per device in the shared device list, with a tab strip whose titles are
 * each device's nickname. The fragment registers with the application event bus in onCreate and
 * unregisters in onDestroy. In between, bus events hide or show the tab strip for fullscreen
 * video, rebuild the adapter when a camera is removed, and rename a single tab when a device's
 * info arrives. The adapter reads the list held by AntsApplication directly, so the pages follow
 * whatever that list holds when the adapter is rebuilt or refreshed.
 */
package com.dorvania.fragment;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvania.yicamera.AntsApplication;
import com.syvolin.base.ui.BaseFragment;
import com.dorvania.base.Constants;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.widget.CustomViewPager;
import com.dorvania.yicamera.R;
import com.astuetz.PagerSlidingTabStrip;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class CameraTabsFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    private PagerSlidingTabStrip mTabs;
    private CustomViewPager mPager;
    private CameraViewPagerAdapter mPagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so bus events reach this fragment for its whole
        // lifetime, including times when no view exists.
        AntsApplication.bus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_camera_tabs, null);
        mPager = (CustomViewPager) view.findViewById(R.id.pager);
        int bgColor = 0xffffffff;
        int textColor = 0xff000000;
        // The adapter is set before setViewPager because the tab strip takes its tab count and
        // titles from the pager's adapter.
        initViewPager(bgColor, textColor);
        mTabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        // Tabs share the strip's width instead of each sizing to its text.
        mTabs.setShouldExpand(true);
        mTabs.setViewPager(mPager);
        // The strip forwards page-change callbacks here; the three handlers below are empty.
        mTabs.setOnPageChangeListener(this);
        return view;
    }


    public void showTab() {
        mTabs.setVisibility(View.VISIBLE);
    }

    public void hideTab() {
        mTabs.setVisibility(View.GONE);
    }

    @Subscribe
    public void onEvent(Object msg) {
        // The checks use ==, so they match only the very instances held in Constants, not an equal
        // copy.
        if (msg == Constants.ENTER_VIDEO_FULLSCREEN_MODE) {
            hideTab();
        } else if (msg == Constants.QUIT_VIDEO_FULLSCREEN_MODE) {
            showTab();
        } else if (msg == Constants.CAMERA_REMOVED) {
            int bgColor = 0xffffffff;
            int textColor = 0xff000000;
            // A new adapter over the current device list replaces the old one, so the removed
            // camera's page goes away; the strip is then told to rebuild its tabs from it.
            initViewPager(bgColor, textColor);
            mTabs.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onDeviceInfoUpdated(DeviceInfo deviceInfo) {
        // Finds the first device whose UID equals the event's UID. Example: if the list UIDs are
        // a, b, c and the event carries b, pos becomes 1 and the second tab shows the new
        // nickname. If nothing matches, pos stays -1 and no tab changes.
        int pos = -1;
        for (int i = 0; i < AntsApplication.myDeviceList.size(); i++) {
            if (AntsApplication.myDeviceList.get(i).UID.equals(deviceInfo.UID)) {
                pos = i;
                break;
            }
        }
        if (pos >= 0) {
            mTabs.setCustomTabText(pos, deviceInfo.nickName);
        }
    }

    private void initViewPager(final int bgColor, final int textColor) {
        // The adapter keeps the same list reference as AntsApplication.myDeviceList (the
        // constructor assigns it), so later changes to that list appear on the next notify.
        mPagerAdapter = new CameraViewPagerAdapter(getChildFragmentManager(),
                AntsApplication.myDeviceList);
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(0);
        // Converts 4 dp to pixels for the screen density. Example: at density 2.0 this gives an 8
        // px gap between pages.
        int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                        .getDisplayMetrics());
        mPager.setPageMargin(pageMargin);
    }

    public void notifyDataChanged() {
        // Refreshes pages against the shared list without replacing the adapter; does nothing
        // until onCreateView has built one.
        if (mPagerAdapter != null) {
            mPagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    /**
     * Page fragments are saved and destroyed as they leave the pager. The custom tab provider
     * methods give the strip a layout for each tab and the text view inside it that receives the
     * title.
     */
    public class CameraViewPagerAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.ICustomTabProvider {
        private ArrayList<DeviceInfo> devices;

        public void setDevices(ArrayList<DeviceInfo> devices) {
            this.devices = devices;
        }

        public CameraViewPagerAdapter(FragmentManager fm, ArrayList<DeviceInfo> devices) {
            super(fm);
            this.devices = devices;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The device nickname becomes the tab title; position must be below devices.size().
            return devices.get(position).nickName;
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Fragment getItem(int pos) {
            // Only page 0 gets true as the second argument; each page fragment is created from its
            // position alone, not from the DeviceInfo.
            return pos == 0 ? CameraViewFragment.newInstance(pos, true) : CameraViewFragment
                    .newInstance(pos, false);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            System.out.println("position Destory" + position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getTabResourceId() {
            return R.layout.widget_camera_tab;
        }

        @Override
        public int getTextViewId() {
            return R.id.tvTabTitle;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate.
        AntsApplication.bus.unregister(this);
    }

}
