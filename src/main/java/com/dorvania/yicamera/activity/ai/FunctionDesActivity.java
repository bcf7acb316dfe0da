/*
 * Shows nine swipeable pages that describe camera functions, each page a FunctionDesFragment,
 * together with each camera's current status for that function. On every resume, loadDevices
 * builds one FunctionStatusInfo per camera and queries online cameras without a PIN for their
 * device info. updateStatus then turns each reply into per-function statuses and pushes the shared
 * list to the pages from index 1. A refresh from a fragment comes back through refreshItem, which
 * shows loading, queries that one camera again and updates only that page through
 * updatePageStatus. When AiTabInfo.order holds nine entries, it remaps page positions to tab
 * indices for the fragments, the titles and the start page.
 */
package com.dorvania.yicamera.activity.ai;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.FunctionStatusInfo;
import com.dorvania.yicamera.bean.FunctionStatusInfo.Status;
import com.dorvania.yicamera.bean.YiEvent;
import com.dorvania.yicamera.bean.gson.AiTabInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.fragment.FunctionDesFragment;
import com.google.android.material.tabs.TabLayout;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.camera.sdk.AntsCamera;
import com.dorvania.yicamera.base.AntsCameraManagerProxy;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.log.AntsLog;

import java.util.ArrayList;
import java.util.List;

public class FunctionDesActivity extends SimpleBarRootActivity implements FunctionDesFragment.OnItemRefreshListener {

    /**
     * Nine fragments in page order, built in initViews; loadDevices and the status methods index
     * into it, so initViews must run first, as onCreate does before any onResume.
     */
    private ArrayList<FunctionDesFragment> pages;

    /**
     * One entry per camera, shared by reference with the fragments; camera callbacks change
     * entries in place and then push the whole list again.
     */
    private ArrayList<FunctionStatusInfo> statusList = new ArrayList<>();

    private void initViews() {
        setTitle(R.string.function_des_title);

        // Edge covers hint at more tabs: the left one is hidden on the first page, the right one
        // on the last page, and both show in between.
        final ImageView leftCover = (ImageView) findView(R.id.ivLeftCover);
        final ImageView rightCover = (ImageView) findView(R.id.ivRightCover);
        ViewPager viewPager = (ViewPager) findView(R.id.viewPager);
        TabLayout tabs = (TabLayout) findView(com.syvolin.cloud.R.id.tabLayout);
        final String[] titles = getResources().getStringArray(R.array.ai_tab_string_res);

        pages = createFragments();
        FunctionPagerAdapter adapter = new FunctionPagerAdapter(getSupportFragmentManager(), pages, titles);
        viewPager.setAdapter(adapter);
        tabs.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // With nine titles, position 0 hides the left cover and shows the right one;
                // position 8 shows the left, hides the right and returns early so the last line
                // does not show it again.
                if (position == 0) {
                    leftCover.setVisibility(View.GONE);
                } else if (position == titles.length - 1) {
                    leftCover.setVisibility(View.VISIBLE);
                    rightCover.setVisibility(View.GONE);
                    return;
                } else {
                    leftCover.setVisibility(View.VISIBLE);
                }
                rightCover.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The extra holds a tab index, not a page position; for example, if order begins [2, 0,
        // …], tab index 0 maps to page 1 through indexOf.
        int index = getIntent().getIntExtra("function_des_show_index", 0);
        if (AiTabInfo.order.size() == 9) {
            //明确拿到排序信息了，才用新的
            index = AiTabInfo.order.indexOf(index);
        }
        // indexOf gives -1 when the tab index is not in the order, so the pager then opens on the
        // first page.
        viewPager.setCurrentItem(index >= 0 ? index : 0);
    }

    public class FunctionPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<FunctionDesFragment> fragments;
        private String[] titles;

        public FunctionPagerAdapter(FragmentManager fm, ArrayList<FunctionDesFragment> frags, String[] titles) {
            super(fm);
            this.fragments = frags;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Maps page position to tab index, so with order beginning [2, …], page 0 shows
            // titles[2].
            int i = position;
            if (AiTabInfo.order.size() == 9) {
                //明确拿到排序信息了，才用新的
                i = AiTabInfo.order.get(position);
            }
            // An order value outside 0..9 falls back to the page position itself.
            if (i < 0 || i > 9) {
                i = position;
            }
            return titles[i];
        }
    }

    /**
     * Offline cameras return at once and keep the OFF_LINE statuses that loadDevices set; for the
     * others, the reply or error is stored on info and updateStatus is called.
     */
    private void loadDeviceInfo(final FunctionStatusInfo info) {
        if (!info.deviceInfo.online) {
            return;
        }
        // A camera with a PIN code set is not queried; every function shows TO_USE.
        if (info.deviceInfo.needPinCode()) {
            info.connectStatus = FunctionStatusInfo.ConStatus.HAVE_PIN_CODE;
            updateStatus(info);
        } else {
            // The camera is opened through the proxy and connected before the device info command
            // is sent.
            AntsCamera camera = AntsCameraManagerProxy.openCamera(info.deviceInfo.toP2PDevice());
            camera.connect();
            camera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse() {
                @Override
                public void onResult(Object data) {
                    onDeviceInfo((AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp) data);
                }

                public void onDeviceInfo(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp data) {
                    AntsLog.d("FunctionDesActivity", "getDeviceInfo onResult!  " + info.deviceInfo.nickName);
                    info.deviceInfoResp = data;
                    info.connectStatus = FunctionStatusInfo.ConStatus.SUCCESS;
                    updateStatus(info);
                }

                @Override
                public void onError(int state) {
                    AntsLog.d("FunctionDesActivity", "getDeviceInfo onError!  " + info.deviceInfo.nickName);
                    info.connectStatus = FunctionStatusInfo.ConStatus.FAIL;
                    updateStatus(info);
                }
            });
        }
    }

    /**
     * Rebuilt on every resume so statuses reflect current online state; only cameras are listed
     * (no hub).
     */
    private void loadDevices() {
        List<DeviceInfo> deviceInfoList = DevicesManager.getInstance().getDeviceList();
        statusList.clear();
        for (DeviceInfo d : deviceInfoList) {
            if(d.isCamera()) {
                FunctionStatusInfo info = new FunctionStatusInfo();
                info.deviceInfo = d;
                if (!d.online) {
                    // wifiStatus and alarmStatus are set only here; neither status update method
                    // changes them.
                    info.wifiStatus = Status.OFF_LINE;
                    info.talkStatus = Status.OFF_LINE;
                    info.alarmStatus = Status.OFF_LINE;
                    info.nightVisionStatus = Status.OFF_LINE;
                    info.recordStatus = Status.OFF_LINE;
                    info.batteryStatus = Status.OFF_LINE;
                    info.firmwareStatus = Status.OFF_LINE;
                }
                statusList.add(info);
            }
        }
        // Queries start only after the list is fully built, so each callback pushes a complete
        // list.
        for (FunctionStatusInfo d : statusList) {
            loadDeviceInfo(d);
        }

        // Page 0 gets the list only here, since updateStatus pushes from index 1 onward.
        pages.get(0).setStatusList(statusList);
    }

    private void updateStatus(FunctionStatusInfo d) {
        if (d.connectStatus == FunctionStatusInfo.ConStatus.SUCCESS) {
            // A v1_voice_ctrl value of 2 means OPENED; any other value means CLOSED.
            d.talkStatus = d.deviceInfoResp.v1_voice_ctrl == 2 ? Status.OPENED : Status.CLOSED;
            // Extended human-detect models count here too, as in updatePageStatus.
            d.nightVisionStatus = (d.deviceInfo.isSupportHuman_detect() || d.deviceInfo.isSupportHuman_detect_only())
                    ? (d.deviceInfoResp.v1_extend_human_detect == 1 ? Status.OPENED : Status.CLOSED )
                    : (d.deviceInfoResp.v2_alarm_mode == 1 ? Status.OPENED : Status.CLOSED);
            // Record and battery statuses change only for head machines whose reply has pizInfo;
            // for other cameras they keep their earlier values.
            if (d.deviceInfoResp.pizInfo != null && d.deviceInfo.isHeadMachine()) {
                d.recordStatus = d.deviceInfoResp.pizInfo.curiseState == 1 ? Status.OPENED : Status.CLOSED;
                d.batteryStatus = d.deviceInfoResp.pizInfo.motionTrackState == 1 ? Status.OPENED : Status.CLOSED;
            }
            // face_detect equal to 1 gives TO_USE; any other value gives CLOSED.
            d.firmwareStatus = d.deviceInfoResp.face_detect != 1 ? Status.CLOSED : Status.TO_USE;
        } else if (d.connectStatus == FunctionStatusInfo.ConStatus.FAIL) {
            d.talkStatus = Status.NEED_RELOAD;
            d.nightVisionStatus = Status.NEED_RELOAD;
            d.recordStatus = Status.NEED_RELOAD;
            d.batteryStatus = Status.NEED_RELOAD;
            d.firmwareStatus = Status.NEED_RELOAD;
        } else if (d.connectStatus == FunctionStatusInfo.ConStatus.HAVE_PIN_CODE) {
            d.talkStatus = Status.TO_USE;
            d.nightVisionStatus = Status.TO_USE;
            d.recordStatus = Status.TO_USE;
            d.batteryStatus = Status.TO_USE;
            d.firmwareStatus = Status.TO_USE;
        } else {
            d.talkStatus = Status.LOADING;
            d.nightVisionStatus = Status.LOADING;
            d.recordStatus = Status.LOADING;
            d.batteryStatus = Status.LOADING;
            d.firmwareStatus = Status.LOADING;
        }

        // Starts at 1, so page 0 is not sent the list again here.
        for (int i = 1; i < pages.size(); i++) {
            pages.get(i).setStatusList(statusList);
        }
    }

    /**
     * Same flow as loadDeviceInfo, but results go to updatePageStatus so only the page that asked
     * for the refresh is updated.
     */
    private void loadDeviceInfoForPage(final FunctionStatusInfo info, final int page) {
        if (!info.deviceInfo.online) {
            return;
        }
        if (info.deviceInfo.needPinCode()) {
            info.connectStatus = FunctionStatusInfo.ConStatus.HAVE_PIN_CODE;
            updatePageStatus(info, page);
        } else {
            AntsCamera camera = AntsCameraManagerProxy.openCamera(info.deviceInfo.toP2PDevice());
            camera.connect();
            camera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse() {
                @Override
                public void onResult(Object data) {
                    onDeviceInfo((AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp) data);
                }

                public void onDeviceInfo(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp data) {
                    AntsLog.d("FunctionDesActivity", "getDeviceInfo onResult!  " + info.deviceInfo.nickName);
                    info.deviceInfoResp = data;
                    info.connectStatus = FunctionStatusInfo.ConStatus.SUCCESS;
                    updatePageStatus(info, page);
                }

                @Override
                public void onError(int state) {
                    AntsLog.d("FunctionDesActivity", "getDeviceInfo onError!  " + info.deviceInfo.nickName);
                    info.connectStatus = FunctionStatusInfo.ConStatus.FAIL;
                    updatePageStatus(info, page);
                }
            });
        }
    }

    private ArrayList<FunctionDesFragment> createFragments() {
        ArrayList<FunctionDesFragment> ret = new ArrayList<>();
        // Always builds exactly nine pages; order, when complete, gives the tab index passed to
        // each fragment.
        for (int i = 0; i < 9; i++) {
            int index = i;
            if (AiTabInfo.order.size() == 9) {
                //明确拿到排序信息了，才用新的
                index = AiTabInfo.order.get(i);
            }
            // Example: an order value of 12 is out of range, so page i falls back to tab index i.
            if (index < 0 || index > 9) {
                index = i;
            }
            FunctionDesFragment f = FunctionDesFragment.newInstance(index);
            f.setOnItemRefreshListener(this);
            ret.add(f);
        }
        return ret;
    }

    private void updatePageStatus(FunctionStatusInfo d, int page) {
        if (d.connectStatus == FunctionStatusInfo.ConStatus.SUCCESS) {
            d.talkStatus = d.deviceInfoResp.v1_voice_ctrl == 2 ? Status.OPENED : Status.CLOSED;
            d.nightVisionStatus = (d.deviceInfo.isSupportHuman_detect() || d.deviceInfo.isSupportHuman_detect_only())
                    ? (d.deviceInfoResp.v1_extend_human_detect == 1 ? Status.OPENED : Status.CLOSED)
                    : (d.deviceInfoResp.v2_alarm_mode == 1 ? Status.OPENED : Status.CLOSED);
            // For cameras without head machine data, record and battery are reset to the defaults
            // of a new FunctionStatusInfo, so earlier NEED_RELOAD or LOADING values do not stay.
            if (d.deviceInfoResp.pizInfo != null && d.deviceInfo.isHeadMachine()) {
                d.recordStatus = d.deviceInfoResp.pizInfo.curiseState == 1 ? Status.OPENED : Status.CLOSED;
                d.batteryStatus = d.deviceInfoResp.pizInfo.motionTrackState == 1 ? Status.OPENED : Status.CLOSED;
            } else {
                FunctionStatusInfo initial = new FunctionStatusInfo();
                d.recordStatus = initial.recordStatus;
                d.batteryStatus = initial.batteryStatus;
            }
            d.firmwareStatus = d.deviceInfoResp.face_detect != 1 ? Status.CLOSED : Status.TO_USE;
        } else if (d.connectStatus == FunctionStatusInfo.ConStatus.FAIL) {
            d.talkStatus = Status.NEED_RELOAD;
            d.nightVisionStatus = Status.NEED_RELOAD;
            d.recordStatus = Status.NEED_RELOAD;
            d.batteryStatus = Status.NEED_RELOAD;
            d.firmwareStatus = Status.NEED_RELOAD;
        } else if (d.connectStatus == FunctionStatusInfo.ConStatus.HAVE_PIN_CODE) {
            d.talkStatus = Status.TO_USE;
            d.nightVisionStatus = Status.TO_USE;
            d.recordStatus = Status.TO_USE;
            d.batteryStatus = Status.TO_USE;
            d.firmwareStatus = Status.TO_USE;
        } else {
            d.talkStatus = Status.LOADING;
            d.nightVisionStatus = Status.LOADING;
            d.recordStatus = Status.LOADING;
            d.batteryStatus = Status.LOADING;
            d.firmwareStatus = Status.LOADING;
        }

        // Only the page given by the caller gets the updated list.
        if (pages.get(page) != null) {
            pages.get(page).setStatusList(statusList);
        }
    }

    @Override
    public void refreshItem(FunctionStatusInfo info, int page) {
        // CONNECTING falls into the final branch of updatePageStatus, so the page shows LOADING
        // before the query starts.
        info.connectStatus = FunctionStatusInfo.ConStatus.CONNECTING;
        updatePageStatus(info, page);
        loadDeviceInfoForPage(info, page);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivBack) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function_des);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadDevices();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The time on this page is reported on each pause, not only when the activity finishes.
        StatisticHelper.reportYiEventDuration(this, YiEvent.PageStayAIFunction, pageDuration);
    }
}
