/*
 * Hosts a tab strip with one tab per entry in AntsApplication.myDeviceList, each tab holding a
 * CameraViewFragment that is told its list position and whether it is the first tab. The fragment
 * is subscribed to the application event bus from onCreate until onDestroy. Full-screen events and
 * orientation changes go through hideTab and showTab, and DeviceInfo events rename the tab whose
 * device UID matches. When the view is destroyed, the strip's stopAllCamera is called.
 */
package com.dorvania.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvania.yicamera.AntsApplication;
import com.syvolin.base.ui.BaseFragment;
import com.dorvania.base.Constants;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.R;
import com.astuetz.FrameLayoutSlidingTabStrip;
import com.astuetz.TabData;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class CameraCustomTabFragment extends BaseFragment {

	private FrameLayoutSlidingTabStrip mTabs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must stay paired with the unregister in onDestroy, or the bus keeps this fragment
		// subscribed after it is destroyed.
		AntsApplication.bus.register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = View.inflate(getActivity(),
				R.layout.fragment_camera_customtab, null);
		mTabs = (FrameLayoutSlidingTabStrip) contentView
				.findViewById(R.id.tabs);
		mTabs.setShouldExpand(true);
		mTabs.setVisibility(View.GONE);

		List<TabData> tabDatas = buildTabDatas();
		mTabs.setTabContent(getFragmentManager(), R.id.realtabcontent, tabDatas);
		mTabs.notifyDataSetChanged();
		return contentView;
	}

	private List<TabData> buildTabDatas() {
		List<TabData> list = new ArrayList<TabData>();
		ArrayList<DeviceInfo> myDevices = AntsApplication.myDeviceList;
		// Tabs are added in list order, so a tab's index equals its device's index in
		// myDeviceList, which onDeviceInfoUpdated relies on.
		for (int i = 0; i < myDevices.size(); i++) {
			DeviceInfo deviceInfo = myDevices.get(i);
			TabData tabData = new TabData();
			tabData.title = deviceInfo.nickName;
			tabData.fragmentClass = CameraViewFragment.class;
			Bundle bundle = new Bundle();
			bundle.putInt("pos", i);
			// Only position 0 gets start=true; with three devices the bundles are (pos 0, true),
			// (pos 1, false) and (pos 2, false).
			if (i == 0) {
				bundle.putBoolean("start", true);
			} else {
				bundle.putBoolean("start", false);
			}
			tabData.bundle = bundle;
			list.add(tabData);
		}
		return list;
	}
	
	public void showTab() {
		mTabs.setVisibility(View.GONE);
	}

	public void hideTab() {
		mTabs.setVisibility(View.GONE);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			hideTab();
		} else {
			showTab();
		}
	}

	@Subscribe
	public void onEvent(Object obj) {
		// Events are matched by identity with ==, so only the exact Constants objects take these
		// branches; any other object passes through with no effect.
		if (obj == Constants.ENTER_VIDEO_FULLSCREEN_MODE) {
			hideTab();
		} else if (obj == Constants.QUIT_VIDEO_FULLSCREEN_MODE) {
			showTab();
		} else if (obj == Constants.CAMERA_REMOVED) {

		}
	}

	@Subscribe
	public void onDeviceInfoUpdated(DeviceInfo deviceInfo) {
		int index = -1;
		// Linear search by UID where the first matching device wins; a UID that is not in the list
		// leaves every tab title unchanged.
		for (int i = 0; i < AntsApplication.myDeviceList.size(); i++) {
			if (AntsApplication.myDeviceList.get(i).UID.equals(deviceInfo.UID)) {
				index = i;
				break;
			}
		}
		if (index >= 0) {
			mTabs.setCustomTabText(index, deviceInfo.nickName);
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
	public void onDestroyView() {
		super.onDestroyView();
		mTabs.stopAllCamera();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AntsApplication.bus.unregister(this);
	}

}
