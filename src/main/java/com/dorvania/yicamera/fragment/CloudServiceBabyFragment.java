/*
 * Hosts two child screens in one container, a cloud video fragment and a Flutter-backed baby
 * service fragment, switched by a tab bar, with a device selector popup, a settings button and an
 * ad banner in the header. Arguments from newInstance are read in onCreateView; onViewCreated then
 * runs initView, which loads the device lists, builds the tabs, adds both children, wires the
 * popup and shows the banner. The selected device (mCloudDeviceInfo), the selected tab
 * (currentTab) and the two child fragments are shared fields. Tab clicks, device changes,
 * hide/show events and the settings button all read these fields to decide what to show or open.
 */
package com.dorvania.yicamera.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.constants.AppUrls;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.util.DensityUtil;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.tabs.TabLayout;
import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;
import com.idlefish.flutterboost.containers.FlutterBoostFragment;
import com.syvolin.base.bean.DeviceFeature;
import com.syvolin.base.ui.BaseFragment;
import com.syvolin.cloud.config.ParamsConst;
import com.syvolin.cloud.newCloud.CloudEnvironment;
import com.syvolin.cloud.newCloud.bean.DeviceAdBanner;
import com.syvolin.cloud.newCloud.bean.DeviceCloudInfo;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.syvolin.cloud.newCloud.fragment.ChinaPurchaseDialogFragment;
import com.syvolin.yiplayer.ad.AdBannerCache;
import com.syvolin.yiplayer.ui.CloudVideoFragment2;
import com.dorvania.yicamera.util.GlideUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 云服务宝宝服务
 */
public class CloudServiceBabyFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * The first tab is always added; the second tab is added only when showTabBabyService is true.
     */
    TabLayout tabLayout;
    TextView tvStateHeight;
    TextView tvSelectDevice;
    ImageView ivSetting;
    FrameLayout content_layout;
    RelativeLayout headerLayout;
    /**
     * Devices returned by DevicesManager as cloud-supported; getCloudFragment picks its default
     * device from this list.
     */
    private List<DeviceInfo> deviceInfoList;
    private PopupWindow selectDevicePopupwindow;
    /**
     * Holds one child when the baby tab is hidden and two when it is shown; its length decides
     * which tab initFragment selects and whether the settings icon is visible.
     */
    private Fragment[] fragments;
    /**
     * Index of the visible tab: 0 is cloud storage and 1 is baby service. It starts from the
     * arguments and is updated by pageChangeListener.
     */
    private int currentTab;
    //云存储
    private CloudVideoFragment2 mCloudFragment;
    //宝宝服务
    private BabyServiceFragment mBabyServiceFragment;
    /**
     * Reused as a field, but each method that changes children begins and commits its own
     * transaction in it.
     */
    private FragmentTransaction fragmentTransaction;
    private String[] titles = new String[]{"云存储", "宝宝服务"};
    /**
     * The device whose content is shown. A null value makes getCloudFragment pick a default
     * device.
     */
    private DeviceInfo mCloudDeviceInfo = null;
    /**
     * Starts as the "uid" argument; getCloudFragment overwrites it when it resolves a device, and
     * initFragment passes it to the baby service page.
     */
    private String mUid;
    /**
     * Subset of deviceInfoList with the cloudSupport feature; backs the popup list and its
     * adapter.
     */
    private List<DeviceInfo> mDeviceList = new ArrayList<DeviceInfo>();
    /**
     * Stays true if no arguments bundle is set; if a bundle exists but lacks the key,
     * Bundle.getBoolean yields false.
     */
    private boolean showTabBabyService = true;
    private ImageView ivCloudAdBanner;
    private ImageView ivCloudAdBannerClose;
    private View rlCloudAdBanner;
    private DeviceAdBanner mDeviceAdBanner = null;
    /**
     * Cleared by the banner's close button and set again on each device change, so the banner
     * stays hidden only until the user picks another device.
     */
    private boolean showBanner = true;
    /**
     * Holds only the cloud info from the last lookup in getCloudFragment's loop.
     */
    private DeviceCloudInfo deviceCloudInfo;

    /**
     * Always builds a new CloudVideoFragment2. When no device is set it picks the first device
     * that has a bound cloud record with business type 9, otherwise the first device. For example,
     * with [A, B, C], where A has no record and B is bound with type 9, A is set first and then B
     * replaces it and the loop stops. If no device matches, the loop ends with device 0.
     */
    private CloudVideoFragment2 getCloudFragment() {
        if (mCloudDeviceInfo == null) {
            // With no devices the selector is hidden and the fragment is built with an empty uid,
            // while mUid keeps its argument value.
            if (deviceInfoList.size() > 0) {
                for (int i = 0; i < deviceInfoList.size(); i++) {
                    if (showTabBabyService) {
                        deviceCloudInfo = CloudManager.getInstance().getDeviceCloudInfo(deviceInfoList.get(i).UID);
                    } else {
                        deviceCloudInfo = CloudManager.getInstance().getDeviceCloudInfo(deviceInfoList.get(i).UID);
                    }
                    if (deviceCloudInfo != null) {
                        if (deviceCloudInfo.hasBind() && deviceCloudInfo.getBusinessType() == 9) {
                            mCloudDeviceInfo = deviceInfoList.get(i);
                            break;
                        } else {
                            mCloudDeviceInfo = deviceInfoList.get(0);
                        }
                    } else {
                        mCloudDeviceInfo = deviceInfoList.get(0);
                    }
                }
                if (mCloudDeviceInfo != null) {
                    tvSelectDevice.setText(mCloudDeviceInfo.getNickName());
                    mUid = mCloudDeviceInfo.UID;
                    mCloudFragment = CloudVideoFragment2.newInstance(mCloudDeviceInfo.UID, true, 0, R.id.content_layout);
                }

            } else {
                // This is the only branch that hides the selector; a later device change never
                // shows it again.
                tvSelectDevice.setVisibility(View.GONE);
                mCloudFragment = CloudVideoFragment2.newInstance("", true, 0, R.id.content_layout);
            }
        } else {
            tvSelectDevice.setText(mCloudDeviceInfo.getNickName());
            mUid = mCloudDeviceInfo.UID;
            mCloudFragment = CloudVideoFragment2.newInstance(mCloudDeviceInfo.UID, true, 0, R.id.content_layout);
        }
        return mCloudFragment;
    }

    /**
     * Both children must already be non-null, so this runs only after initFragment has created
     * them.
     */
    private void hideAllFragment(FragmentTransaction transaction) {
        transaction.hide(mCloudFragment);
        transaction.hide(mBabyServiceFragment);
    }

    /**
     * Builds the popup only when at least one cloud device exists. Otherwise
     * selectDevicePopupwindow stays null and tapping the selector does nothing.
     */
    private void initDeviceSelectView() {
        if (mDeviceList.size() > 0) {
            final View selectDeviceView = LayoutInflater.from(getContext()).inflate(R.layout.cl_cloud_service_selected_device_pop, null);
            // The popup is a fixed square, 200dp on each side; being focusable and
            // outside-touchable lets a tap outside dismiss it.
            selectDevicePopupwindow = new PopupWindow(selectDeviceView, getResources().getDimensionPixelSize(R.dimen.height_200dp), getResources().getDimensionPixelSize(R.dimen.height_200dp));
            selectDevicePopupwindow.setFocusable(true);
            selectDevicePopupwindow.setOutsideTouchable(true);
            selectDeviceView.measure(0, 0);
            final ListView listView = selectDeviceView.findViewById(R.id.deviceList);
            DeviceSelectAdapter adapter = new DeviceSelectAdapter(getContext());
            listView.setAdapter(adapter);
            // On a different device, both children are replaced, not updated: the old ones are
            // removed, new ones are built for the new uid, and the tab recorded in currentTab is
            // shown again.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (selectDevicePopupwindow != null && selectDevicePopupwindow.isShowing()) {
                        selectDevicePopupwindow.dismiss();
                    }
                    DeviceInfo mDeviceInfo = mDeviceList.get(position);
                    // Picking the device that is already shown only closes the popup.
                    if (mCloudDeviceInfo != null && mCloudDeviceInfo.UID.equals(mDeviceInfo.UID)) {
                        return;
                    }
                    if (getActivity() != null) {
                        //执行FM的切换
                        fragmentTransaction = getChildFragmentManager().beginTransaction();
                        Log.i("TAG", "onDeviceChanged:" + mDeviceInfo.getNickName());
                        //切换
                        mCloudDeviceInfo = mDeviceInfo;
                        if (mCloudFragment.isAdded()) {
                            fragmentTransaction.remove(mCloudFragment);
                        }
                        if (mBabyServiceFragment.isAdded()) {
                            fragmentTransaction.remove(mBabyServiceFragment);
                        }
                        mCloudFragment = getCloudFragment();
                        fragmentTransaction.add(R.id.content_layout, mCloudFragment);
                        Map<String, Object> params = new HashMap<>();
                        params.put("uid", mCloudDeviceInfo.UID);
                        // The baby service page receives the uid through URL params; a new
                        // instance is needed because the params are fixed at build time.
                        mBabyServiceFragment = (BabyServiceFragment) new FlutterBoostFragment.CachedEngineFragmentBuilder(BabyServiceFragment.class)
                                .url("baby_service")
                                .urlParams(params)
                                .build();
                        fragmentTransaction.add(R.id.content_layout, mBabyServiceFragment);
                        // The two new children are added and then hidden in the same transaction,
                        // so only the child shown next becomes visible when it commits.
                        hideAllFragment(fragmentTransaction);
                        fragmentTransaction.show(currentTab == 0 ? mCloudFragment : mBabyServiceFragment);
                        fragmentTransaction.commit();
                    }
                    tvSelectDevice.setText(mDeviceInfo.getNickName());
                    // Redraws the rows so the highlight color moves to the newly selected device.
                    adapter.notifyDataSetChanged();
                    // Re-enables the banner, even if the user closed it, and loads the banner for
                    // the new device.
                    showBanner = true;
                    mDeviceAdBanner = AdBannerCache.getInstance().getBannerForDevice(mCloudDeviceInfo.getUid());
                    showCloudAdBanner();
                }
            });
        }

    }

    /**
     * Lets onResume skip the first call, when the children have just been added and get their own
     * lifecycle callbacks.
     */
    boolean isFirstCreate = true;

    /**
     * Creates both children, adds each one hidden if it is not yet attached, then shows one of
     * them in a single commit. The baby fragment is created and added even when its tab is not
     * shown.
     */
    private void initFragment() {
        fragmentTransaction = getChildFragmentManager().beginTransaction();
        mCloudFragment = getCloudFragment();
        Map<String, Object> params = new HashMap<>();
        params.put("uid", mUid);
        mBabyServiceFragment = (BabyServiceFragment) new FlutterBoostFragment.CachedEngineFragmentBuilder(BabyServiceFragment.class)
                .url("baby_service")
                .urlParams(params)
                .build();

        if (!mCloudFragment.isAdded()) {
            fragmentTransaction.add(R.id.content_layout, mCloudFragment);
            fragmentTransaction.hide(mCloudFragment);
        }

        if (!mBabyServiceFragment.isAdded()) {
            fragmentTransaction.add(R.id.content_layout, mBabyServiceFragment);
            fragmentTransaction.hide(mBabyServiceFragment);
        }

        // Length 2 only when the baby tab exists; fragments[1] is never read unless length is
        // above 1.
        fragments = new Fragment[showTabBabyService ? 2 : 1];
        fragments[0] = mCloudFragment;
        if (showTabBabyService) {
            fragments[1] = mBabyServiceFragment;
        }

        hideAllFragment(fragmentTransaction);
        // Shows the baby service child only when its tab exists and was requested; a requested tab
        // 1 without the baby tab falls back to cloud.
        if (showTabBabyService && currentTab == 1 && fragments.length > 1) {
            fragmentTransaction.show(mBabyServiceFragment);
        } else {
            fragmentTransaction.show(mCloudFragment);
        }
        fragmentTransaction.commit();

        // Selecting a tab that is not already selected runs pageChangeListener, which was
        // registered in initView before this call, and updates currentTab.
        if (currentTab != 0 && fragments.length > 1) {
            tabLayout.getTabAt(1).select();
        } else {
            tabLayout.getTabAt(0).select();
        }
        // The settings icon needs both tabs and at least one cloud device; an empty device list
        // hides it, whatever the tab count.
        if (fragments.length > 1) {
            ivSetting.setVisibility(View.VISIBLE);
        } else ivSetting.setVisibility(View.GONE);

        if (mDeviceList.isEmpty()) {
            ivSetting.setVisibility(View.GONE);
        }
    }

    /**
     * Packs the starting tab, the baby tab flag and the device uid under the keys that
     * onCreateView reads back.
     */
    public static CloudServiceBabyFragment newInstance(int currentTab, boolean showTabBabyService, String UID) {
        CloudServiceBabyFragment cloudServiceBabyFragment = new CloudServiceBabyFragment();
        final Bundle args = new Bundle();
        args.putString("uid", UID);
        args.putInt("APP_BABY_TAB_POSITION", currentTab);
        args.putBoolean("APP_BABY_TAB_SHOW_SERVICE", showTabBabyService);
        Log.i("TAG", "newInstance-->currentTab：" + currentTab);
        cloudServiceBabyFragment.setArguments(args);
        return cloudServiceBabyFragment;
    }

    /**
     * Hides both children and shows the chosen one in one commit, so only one child is visible at
     * a time.
     */
    private void selectedTab(Fragment onTabItemSelected) {
        fragmentTransaction = getChildFragmentManager().beginTransaction();
        hideAllFragment(fragmentTransaction);
        fragmentTransaction.show(onTabItemSelected);
        fragmentTransaction.commit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cloud_service_baby, container, false);
        if (getArguments() != null) {
            mUid = getArguments().getString("uid");
            currentTab = getArguments().getInt("APP_BABY_TAB_POSITION");
            showTabBabyService = getArguments().getBoolean("APP_BABY_TAB_SHOW_SERVICE");
        }
        return view;
    }

    /**
     * After the first resume, this fragment calls onResume on both children by hand each time it
     * resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isFirstCreate) {
            mCloudFragment.onResume();
            mBabyServiceFragment.onResume();
        }
        isFirstCreate = false;
    }

    /**
     * Forwards results only to the cloud child; the baby service child is not called here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mCloudFragment != null) {
            mCloudFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Hides the banner when it was closed, when there is no banner or device, or when the device
     * supports a SIM card. Otherwise it loads the first playback picture and sizes the banner to
     * fit.
     */
    private void showCloudAdBanner() {
        if (!showBanner || mDeviceAdBanner == null || mCloudDeviceInfo == null || mCloudDeviceInfo.isSupportFeature(DeviceFeature.simcardSupport)) {
            rlCloudAdBanner.setVisibility(View.GONE);
            return;
        }
        boolean isDefault = false;
        String url = "";
        if (mDeviceAdBanner.playbackPicUrl01 != null) {
            url = mDeviceAdBanner.playbackPicUrl01.url;
            isDefault = mDeviceAdBanner.playbackPicUrl01.isDefault();
        }

        // A null picture entry leaves url empty, so it is handled the same way as an empty url.
        if (TextUtils.isEmpty(url)) {
            rlCloudAdBanner.setVisibility(View.GONE);
            return;
        }
        // The image loads asynchronously, so the layout sizes below are set only once the bitmap
        // arrives. The click listeners are attached right away.
        GlideUtils.loadBitmapDrawable(requireActivity(), mDeviceAdBanner.playbackPicUrl01.url, new SimpleTarget<BitmapDrawable>() {
            @Override
            public void onResourceReady(final BitmapDrawable resource, Transition<? super BitmapDrawable> transition) {
                try {
                    if (resource != null && resource.getBitmap() != null) {

                        int originW = resource.getBitmap().getWidth();
                        int originH = resource.getBitmap().getHeight();
                        int margin20dp = getResources().getDimensionPixelSize(R.dimen.layout_margin_20dp);
                        // The image fills the screen width minus 20dp on each side, and its height
                        // keeps the bitmap's aspect ratio. For example, on a 1080px screen with a
                        // 60px margin, viewWidth is 960; for a 750x200 bitmap, viewHeight is
                        // 960*200/750 = 256, and integer division drops any fraction.
                        int viewWidth = DensityUtil.getScreenWidth(requireActivity()) - margin20dp * 2;
                        int viewHeight = viewWidth * originH / originW;

                        // The background is 20dp plus 15dp narrower than the screen and 10dp
                        // taller than the image. With 3x density this gives 1080-60-45 = 975 wide
                        // and 256+30 = 286 tall.
                        int bgWidth = DensityUtil.getScreenWidth(requireActivity()) - getResources().getDimensionPixelSize(R.dimen.layout_margin_20dp) - getResources().getDimensionPixelSize(R.dimen.layout_margin_15dp);
                        int bgHeight = viewHeight + getResources().getDimensionPixelSize(R.dimen.layout_margin_10dp);

                        RelativeLayout.LayoutParams bgLp = (RelativeLayout.LayoutParams) rlCloudAdBanner.getLayoutParams();
                        bgLp.width = bgWidth;
                        bgLp.height = bgHeight;
                        bgLp.leftMargin = margin20dp;
                        bgLp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.layout_margin_15dp);
                        bgLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        rlCloudAdBanner.setLayoutParams(bgLp);

                        RelativeLayout.LayoutParams ivLp = (RelativeLayout.LayoutParams) ivCloudAdBanner.getLayoutParams();
                        ivLp.width = viewWidth;
                        ivLp.height = viewHeight;
                        ivLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        ivCloudAdBanner.setLayoutParams(ivLp);

                        ivCloudAdBanner.setImageBitmap(resource.getBitmap());
                        ivCloudAdBanner.setVisibility(View.VISIBLE);
                        rlCloudAdBanner.setVisibility(View.VISIBLE);
                    } else {
                        rlCloudAdBanner.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    rlCloudAdBanner.setVisibility(View.GONE);
                }
            }
        });
        // Copied into an effectively final local so the lambda can read it.
        boolean finalIsDefault = isDefault;
        // A default picture opens the cloud purchase flow directly; any other picture opens the
        // purchase dialog, both with the same code and device uid.
        rlCloudAdBanner.setOnClickListener(v -> {
            if (finalIsDefault) {
                CloudManager.getInstance().openCloudPurchase("C33", mCloudDeviceInfo.getUid());
            } else {
                ChinaPurchaseDialogFragment.Companion.getInstance("C33", mCloudDeviceInfo.getUid()).show(requireActivity());
            }
        });
        ivCloudAdBannerClose.setOnClickListener(v -> {
            showBanner = false;
            rlCloudAdBanner.setVisibility(View.GONE);
        });

    }

    /**
     * Records the tab in currentTab before switching children, because device changes, hide/show
     * events and the settings button all read it.
     */
    private final TabLayout.OnTabSelectedListener pageChangeListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            Log.i("TAG", "position：" + tab.getPosition());
            if (tab.getPosition() == 0) {
                currentTab = 0;
                selectedTab(mCloudFragment);
            } else {
                currentTab = 1;
                selectedTab(mBabyServiceFragment);
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }

    };

    /**
     * When hidden, both children are hidden; when shown again, only the child for currentTab is
     * shown. Commits run immediately with state loss allowed, and any exception, for example from
     * children not yet created, is printed and ignored.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        try {
            fragmentTransaction = getChildFragmentManager().beginTransaction();
            if (hidden) {
                // Both hides share one transaction, which is committed once.
                fragmentTransaction.hide(mCloudFragment);
                fragmentTransaction.hide(mBabyServiceFragment).commitNowAllowingStateLoss();
            } else {
                hideAllFragment(fragmentTransaction);
                if (currentTab == 0) {
                    fragmentTransaction.show(mCloudFragment).commitNowAllowingStateLoss();
                } else {
                    fragmentTransaction.show(mBabyServiceFragment).commitNowAllowingStateLoss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    /**
     * Order matters: the views and device lists must be ready before initFragment, which calls
     * getCloudFragment. The tab listener must be registered before initFragment selects a tab. The
     * banner views must be found before showCloudAdBanner.
     */
    public void initView(@NonNull View view) {
        tabLayout = view.findViewById(com.syvolin.cloud.R.id.tabLayout);
        tvStateHeight = view.findViewById(R.id.tv_stateHeight);
        tvSelectDevice = view.findViewById(R.id.tv_selectDevice);
        tvSelectDevice.setOnClickListener(this);
        ivSetting = view.findViewById(R.id.iv_setting);
        ivSetting.setOnClickListener(this);
        content_layout = view.findViewById(R.id.content_layout);
        headerLayout = view.findViewById(R.id.headerLayout);

        //设置状态栏高度
        RelativeLayout.LayoutParams tvLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.getStatusBarHeight(getContext()));
        tvStateHeight.setLayoutParams(tvLp);
        deviceInfoList = DevicesManager.getInstance().getCloudSupportedDevices();
        if (!TextUtils.isEmpty(mUid)) {
            // A uid from the arguments preselects that device, so getCloudFragment skips its
            // search.
            mCloudDeviceInfo = DevicesManager.getInstance().getDeviceByUid(mUid);
        }
        mDeviceList.clear();
        // Filters the cloud-supported list again by the cloudSupport feature; only these devices
        // appear in the popup.
        for (DeviceInfo item : deviceInfoList) {
            if (item.isSupportFeature(DeviceFeature.cloudSupport)) {
                mDeviceList.add(item);
            }
        }
        tabLayout.addTab(tabLayout.newTab().setText(titles[0]));
        if (showTabBabyService) {
            tabLayout.addTab(tabLayout.newTab().setText(titles[1]));
        }
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.addOnTabSelectedListener(pageChangeListener);

        ivCloudAdBannerClose = view.findViewById(R.id.iv_cloudAdBanner_close);
        ivCloudAdBanner = view.findViewById(R.id.iv_cloudAdBanner);
        rlCloudAdBanner = view.findViewById(R.id.rl_cloudAdBanner);
        initFragment();
        initDeviceSelectView();
        if (mCloudDeviceInfo != null) {
            mDeviceAdBanner = AdBannerCache.getInstance().getBannerForDevice(mCloudDeviceInfo.getUid());
        }
        showCloudAdBanner();
    }

    /**
     * The selector opens the popup below itself. The settings icon opens the cloud settings page
     * on tab 0 or the Flutter baby settings page on tab 1, and does nothing when no device is
     * selected.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.tv_selectDevice) {
            if (selectDevicePopupwindow != null) {
                selectDevicePopupwindow.showAsDropDown(tvSelectDevice);
            }
        } else if (viewId == R.id.iv_setting) {
            if (currentTab == 0) {
                // Package choice: YIHOME by default; the YILIFE flavor switches to the China
                // package only in the China region; any other flavor uses NEUTRAL.
                String cloudPackage = ParamsConst.INSTANCE.getYIHOME();
                if (CloudEnvironment.getAppFlavor().equals(ParamsConst.INSTANCE.getYILIFE())) {
                    if (RegionConfig.isChinaCountry()) {
                        cloudPackage = "yihome_china";    //国内版云服务
                    }
                } else {
                    cloudPackage = ParamsConst.INSTANCE.getNEUTRAL();
                }
                if (mCloudDeviceInfo != null)
                    ARouter.getInstance().build("/cloud/my", cloudPackage).withString("uid", mCloudDeviceInfo.UID)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).navigation();
            } else {
                if (mCloudDeviceInfo != null) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("uid", mCloudDeviceInfo.UID);
                    FlutterBoostRouteOptions route = new FlutterBoostRouteOptions.Builder()
                            .pageName("baby_set")
                            .arguments(params)
                            .build();
                    FlutterBoost.instance().open(route);
                }
            }


        }
    }

    /**
     * Hides the header in landscape and shows it again in portrait, so the children can use the
     * full height.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        //相机切换横竖屏时隐藏头部的title
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//当前为横屏
            headerLayout.setVisibility(View.GONE);
        } else {
            headerLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Caches a row's two views in the row's tag so recycled rows skip findViewById.
     */
    private final class ViewHolder {
        public TextView nameText;
        public ImageView othersIcon;
    }

    /**
     * Reads mDeviceList directly, so the popup always lists the current contents of that field.
     */
    private final class DeviceSelectAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public DeviceSelectAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mDeviceList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDeviceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, since the list order is fixed while the popup is built.
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DeviceInfo mDeviceInfo = mDeviceList.get(position);
            String item = mDeviceInfo.getNickName();
            ViewHolder holder = null;
            // Inflates a row only when there is no recycled view; otherwise reuses the holder
            // stored in its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.cl_cloud_device_select_item, null);
                holder.nameText = (TextView) convertView.findViewById(R.id.tvItemSpeed);
                holder.othersIcon = (ImageView) convertView.findViewById(R.id.ivItemSpeed);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.nameText.setText(item);

            // Compares UIDs rather than objects, so the current device is highlighted even when
            // the list holds another instance of it.
            if (mDeviceInfo != null && mCloudDeviceInfo != null && mCloudDeviceInfo.UID.equals(mDeviceInfo.getUid())) {
                holder.nameText.setTextColor(getResources().getColor(R.color.color_02B9AC));
            } else {
                holder.nameText.setTextColor(getResources().getColor(R.color.color_323643));
            }

            // Shows the extra icon for devices whose isOthers() is true.
            holder.othersIcon.setVisibility(mDeviceList.get(position).isOthers() ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }

}
