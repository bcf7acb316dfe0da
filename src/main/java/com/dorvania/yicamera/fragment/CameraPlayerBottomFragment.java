/*
 * Bottom control panel under the camera player. A six-button radio group drives a non-swipeable
 * ViewPager whose six child fragments are built in onCreate from the "uid" argument, so onCreate
 * must run before onActivityCreated, which hands those fields to the adapter. Once
 * setDeviceAbilityUI is called, it decides which tabs are visible from the device's capabilities
 * and, on the first call only, which tab opens. Other public methods relay device events down to
 * the child fragments and some child actions up to CameraPlayerV2Activity. In the China region the
 * fragment also checks a cloud task's state and shows or hides a reward view.
 */
package com.dorvania.yicamera.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.camera.CameraPlayerV2Activity;
import com.dorvania.yicamera.adapter.BaseFragmentPagerAdapter;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.http.CloudApiClient2;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.dorvania.yicamera.notice.ReceiverCloudDiamondView;
import com.dorvania.yicamera.view.ScrollableViewPager;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.log.AntsLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraPlayerBottomFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {
    private static final String TAG = "CameraPlayerBottomFragment";
    /**
     * These values are both ViewPager page positions and the tab order: onCheckedChanged hands
     * mCurrentIndex straight to setCurrentItem, so they must match the fragment order passed to
     * the adapter in onActivityCreated.
     */
    public static final int TAB_DIRECTION = 0;  //方向控制
    public static final int TAB_COLLECT   = 1;  //预览位
    public static final int TAB_CRUISE    = 2;  //巡航
    public static final int TAB_TIMELAPSED = 3; //缩时摄影
    public static final int TAB_MESSAGE = 4; //消息
    public static final int TAB_SCENE = 5; //AI场景联动

    /**
     * Static, so shared by every instance. It is written 500 ms after onActivityCreated from
     * rootView's measured height and stays 0 until then.
     */
    public static int BOTTOM_HEIGHT;
    private String uid;
    private ScrollableViewPager mViewPager;
    private RadioGroup mRadioGroup;
    /**
     * Starts from the "bottom_tab_show_index" argument and is then updated by onChangeCameraTab,
     * onCheckedChanged and the visible-tab scan in setDevicTabVisible.
     */
    private int mCurrentIndex;
    private DirectionCtrlFragment mDirectionCtrlFragment;
    private CruiseSettingFragment cruiseSettingFragment;
    private SceneFragment sceneFragment;
    private TimelapsedSettingFragment timelapsedSettingFragment;
    private PlayerMessageFragment messageFragment;
    DeviceInfo deviceInfo;
    /**
     * Set true in onCreate and cleared by setDeviceAbilityUI or by the first tab scan, so the
     * starting tab is chosen only once per instance.
     */
    boolean isInited;
    RadioButton tab1Rb;
    RadioButton tab2Rb;
    RadioButton tab3Rb;
    RadioButton tab4Rb;
    RadioButton tab5Rb;
    RadioButton tab6Rb;
    private PresetManageFragment mPresetManageFragment;
    private View rootView;

    private boolean isSetPincode;
    private ReceiverCloudDiamondView rl_receive_cloud_diamond;
    /**
     * Cleared when the task-state query returns data "1" or "2" and set again for any other data.
     * The 30 s check in taskTips reads it to decide whether to report receipt.
     */
    private boolean shouldRequest = true;


    /**
     * Values go through the arguments bundle so they survive recreation; with this overload
     * "isSetPinCode" is absent and onCreate reads false.
     */
    public static CameraPlayerBottomFragment newInstance(String uid, int bottomTabShowIndex) {
        CameraPlayerBottomFragment fragment = new CameraPlayerBottomFragment();
        Bundle args = new Bundle();
        args.putString("uid", uid);
        args.putInt("bottom_tab_show_index", bottomTabShowIndex);
        fragment.setArguments(args);
        return fragment;
    }

    public static CameraPlayerBottomFragment newInstance(String uid, int bottomTabShowIndex, boolean isSetPinCode) {
        CameraPlayerBottomFragment fragment = new CameraPlayerBottomFragment();
        Bundle args = new Bundle();
        args.putString("uid", uid);
        args.putInt("bottom_tab_show_index", bottomTabShowIndex);
        args.putBoolean("isSetPinCode", isSetPinCode);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 上报领取了云钻
     */
    private void requestTaskReceive() {
        // Reports task "80" with the current user's token pair. Every outcome, whether parsed
        // JSON, JSON lacking "code" (the catch) or a non-JSON result, ends by querying the task
        // state again so the reward view is refreshed.
        new CloudApiClient2(UserManager.getInstance().getUser().getUserToken(), UserManager.getInstance().getUser().getTokenSecret())
                .receiveTask("80", new JsonResponseHandler() {
                    @Override
                    public void onJsonResult(int code, JSONObject jsonObject) {
                        AntsLog.e("===", "requestTaskReceive：" + jsonObject.toString());
                        try {
                            // The value is discarded; both this path and the catch re-query, so
                            // the read only decides which branch logs.
                            jsonObject.getString("code");
                            requestTaskStatetTips("80");

                        } catch (JSONException e) {
                            requestTaskStatetTips("80");
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onResult(int code, String responseString) {
                        requestTaskStatetTips("80");
                        AntsLog.e("===", "requestTaskReceive：" + responseString+"+++"+code);
                    }
                });
    }

    private void requestTaskStatetTips(String taskId) {
        // Acts only on JSON whose "code" equals "20000". Data "2" and "1" show the reward view
        // with types 4 and 3 and stop further reporting; any other data hides the view and
        // re-enables reporting. Other codes and parse errors leave both the view and shouldRequest
        // as they were, and plain-text results are only logged.
        new CloudApiClient2(UserManager.getInstance().getUser().getUserToken(), UserManager.getInstance().getUser().getTokenSecret())
                .queryTaskStateTips(taskId, new JsonResponseHandler() {
                    @Override
                    public void onJsonResult(int code, JSONObject jsonObject) {
                        AntsLog.e("===", "=直播=requestTaskStatetTips==" + jsonObject.toString());
                        try {
                            String resultCode = jsonObject.getString("code");
                            if (TextUtils.equals(resultCode, "20000")) {
                                String data = jsonObject.getString("data");
                                if (TextUtils.equals(data, "2")) {   //任务已完成，未上报领取
                                    AntsLog.e("===", "=222=");
                                    StatisticHelper.reportEvent(getActivity(), "YiPage_Device_MissionAccomplished__count", new HashMap<>());
                                    rl_receive_cloud_diamond.setVisibility(View.VISIBLE);
                                    rl_receive_cloud_diamond.show();
                                    shouldRequest = false;    //已完成就不用上报任务了
                                    rl_receive_cloud_diamond.showWithType(4);
                                } else if (TextUtils.equals(data, "1")) {   //任务已完成，已上报
                                    AntsLog.e("===", "=111=");
                                    StatisticHelper.reportEvent(getActivity(), "YiPage_Device_ReceiveReward_count", new HashMap<>());
                                    shouldRequest = false;    //已完成就不用上报任务了
                                    rl_receive_cloud_diamond.setVisibility(View.VISIBLE);
                                    rl_receive_cloud_diamond.show();
                                    rl_receive_cloud_diamond.showWithType(3);
                                }else {
                                    shouldRequest = true;    //未领取
                                    rl_receive_cloud_diamond.setVisibility(View.GONE);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onResult(int code, String responseString) {
                        AntsLog.e("===", "==requestTaskStatetTips==" + responseString);
                    }
                });
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The reward view exists in every region but is hidden outside China, which matches
        // taskTips returning early there.
        rl_receive_cloud_diamond = findView(R.id.rl_receive_cloud_diamond);
        if (!RegionConfig.isChinaCountry()) {
            rl_receive_cloud_diamond.setVisibility(View.GONE);
        }
        mViewPager = findView(R.id.viewpager);
        // Measured after 500 ms so that layout has run; before that getMeasuredHeight would still
        // report 0.
        mViewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (rootView != null)
                    BOTTOM_HEIGHT = rootView.getMeasuredHeight();
            }
        }, 500);
        tab2Rb = findView(R.id.tab_2);
        tab1Rb = findView(R.id.tab_1);
        tab3Rb = findView(R.id.tab_3);
        tab4Rb = findView(R.id.tab_4);
        tab5Rb = findView(R.id.tab_5);
        tab6Rb = findView(R.id.tab_6);
        // Child fragments are passed in TAB_* order. An offscreen limit of 5 keeps all six pages
        // alive (the current one plus five), so children keep their state across tab switches.
        mViewPager.setAdapter(new BaseFragmentPagerAdapter(getChildFragmentManager(), mDirectionCtrlFragment, mPresetManageFragment, cruiseSettingFragment, timelapsedSettingFragment, messageFragment, sceneFragment));
        mViewPager.setOffscreenPageLimit(5);
        // With swiping off, the page changes only through the radio group or direct setCurrentItem
        // calls.
        mViewPager.setScrollable(false);

        mRadioGroup = findView(R.id.content_rg);
        mRadioGroup.setOnCheckedChangeListener(this);
        // Looked up by uid with getDeviceByUid; a null result leaves every tab as laid out until
        // setDeviceAbilityUI runs.
        deviceInfo = DevicesManager.getInstance().getDeviceByUid(uid);
        if (deviceInfo != null) {
            // CM devices hide both the pager and the tabs; setOnlyMessageMode later toggles them
            // for these devices.
            if (deviceInfo.isDeviceCM()) {
                mViewPager.setVisibility(View.GONE);
                mRadioGroup.setVisibility(View.GONE);
            }
            if (deviceInfo.isDeviceY19()) {
                tab2Rb.setVisibility(View.GONE);
                cruiseSettingFragment.closeCruise();
            }
        }
        // Task tips are skipped when the panel was opened for pin-code setup.
        if (!isSetPincode) taskTips();
    }

    /**
     * Shows tabs from device capabilities. The cruise tab needs an owned device plus any cruise or
     * tracking capability, and the scene tab is left untouched here. On the first call it picks
     * the first visible radio child, e.g. tab_1 gone and tab_2 visible gives index 1, and selects
     * it.
     */
    private void setDevicTabVisible() {
        if (deviceInfo != null && deviceInfo.isSupportMove_control()) {
            tab1Rb.setVisibility(View.VISIBLE);
        } else {
            tab1Rb.setVisibility(View.GONE);
        }
        if (deviceInfo != null && deviceInfo.isSupportPreset() && deviceInfo.isMy) {
            tab2Rb.setVisibility(View.VISIBLE);
        } else {
            tab2Rb.setVisibility(View.GONE);
        }


        if (deviceInfo.isMy && (deviceInfo.isSupportPanorama_cruise()
                || deviceInfo.isSupportPreset_cruise()
                || deviceInfo.isSupportAllday_curise()
                || deviceInfo.isSupportDefined_curise()
                || deviceInfo.isSupportMotion_track())) {
            tab3Rb.setVisibility(View.VISIBLE);
            cruiseSettingFragment.closeCruise();
        } else {
            tab3Rb.setVisibility(View.GONE);
        }
        // The timelapse tab appears only for a device with shareType 0 that supports lapse video.
        tab4Rb.setVisibility(deviceInfo != null && deviceInfo.isSupportLapse_video() && deviceInfo.shareType == 0 ? View.VISIBLE : View.GONE);
        tab5Rb.setVisibility(View.VISIBLE);

        if (isInited) {
            for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
                View childAt = mRadioGroup.getChildAt(i);
                if (View.VISIBLE == childAt.getVisibility()) {
                    mCurrentIndex = i;
                    break;
                }
            }

            onChangeCameraTab(mCurrentIndex);
            isInited = false;
        }
    }

    public RadioButton getTab2() {
        return tab2Rb;
    }

    /**
     * Fills the array via getLocationOnScreen with tab_2's on-screen x and y.
     */
    public int[] getTab2Location(){
        int[] location = {0, 0};
        tab2Rb.getLocationOnScreen(location);
        return location;
    }

    public int getTab2Width(){
        return tab2Rb.getWidth();
    }

    public void hideOrShowRadioGroup() {
        if (mRadioGroup.getVisibility() == View.VISIBLE) {
            mRadioGroup.setVisibility(View.GONE);
        } else {
            mRadioGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Null checks because the children exist only when arguments were present in onCreate.
     */
    public void notifyDeviceConnected(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp resp) {
        if (timelapsedSettingFragment != null) {
            timelapsedSettingFragment.onDeviceConnected(resp);
        }
        if (sceneFragment != null) {
            sceneFragment.updateState(resp);
        }
    }

    public void notifyTimeLapseFinish() {
        if (getActivity() instanceof CameraPlayerV2Activity) {
            ((CameraPlayerV2Activity) getActivity()).notifyTimeLapseFinish();
        }
    }

    /**
     * Maps the index to a radio id; checking it fires onCheckedChanged, which moves the pager.
     * RadioGroup.check does not notify when that id is already checked, and an index outside 0..5
     * only updates mCurrentIndex.
     */
    public void onChangeCameraTab(int currentIndex) {
        mCurrentIndex = currentIndex;
        if (currentIndex == CameraPlayerBottomFragment.TAB_DIRECTION) {
            mRadioGroup.check(R.id.tab_1);
        } else if (currentIndex == CameraPlayerBottomFragment.TAB_COLLECT) {
            mRadioGroup.check(R.id.tab_2);
        } else if (currentIndex == CameraPlayerBottomFragment.TAB_CRUISE) {
            mRadioGroup.check(R.id.tab_3);
        } else if (currentIndex == CameraPlayerBottomFragment.TAB_TIMELAPSED) {
            mRadioGroup.check(R.id.tab_4);
        } else if (currentIndex == CameraPlayerBottomFragment.TAB_MESSAGE) {
            mRadioGroup.check(R.id.tab_5);
        } else if (currentIndex == CameraPlayerBottomFragment.TAB_SCENE) {
            mRadioGroup.check(R.id.tab_6);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.tab_1:
                mCurrentIndex = TAB_DIRECTION;
                break;
            case R.id.tab_2:
                mCurrentIndex = TAB_COLLECT;
                break;
            case R.id.tab_3:
                mCurrentIndex = TAB_CRUISE;
                break;
            case R.id.tab_4:
                mCurrentIndex = TAB_TIMELAPSED;
                break;
            case R.id.tab_5:
                mCurrentIndex = TAB_MESSAGE;
                break;
            case R.id.tab_6:
                mCurrentIndex = TAB_SCENE;
                break;
        }
        mViewPager.setCurrentItem(mCurrentIndex);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            uid = getArguments().getString("uid");
            mCurrentIndex = getArguments().getInt("bottom_tab_show_index");
            mDirectionCtrlFragment = DirectionCtrlFragment.newInstance(uid);
            messageFragment = PlayerMessageFragment.newInstance(uid);
            isSetPincode = getArguments().getBoolean("isSetPinCode");
            mPresetManageFragment = PresetManageFragment.newInstance(uid);
            cruiseSettingFragment = CruiseSettingFragment.newInstance(uid);
            timelapsedSettingFragment = TimelapsedSettingFragment.newInstance(uid);
            sceneFragment = SceneFragment.newInstance(uid);
        }
        // Set even without arguments, so the first setDeviceAbilityUI still picks a starting tab.
        isInited = true;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_camera_player_bottom, container, false);
        return rootView;
    }

    public void onCruiseModeChange(byte mode) {
        cruiseSettingFragment.updateCruiseMode((mode), false);
    }

    public void onCruiseStatusChange(boolean enable) {
        cruiseSettingFragment.onCruiseStatusChange(enable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending work on the shared handler, including the 30 s receive check and the
        // delayed enable from onResume. The height runnable was posted on mViewPager, not on this
        // handler.
        getHandler().removeCallbacksAndMessages(null);
        if (RegionConfig.isChinaCountry()) {
            if (rl_receive_cloud_diamond != null) {
                rl_receive_cloud_diamond.hide();
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (RegionConfig.isChinaCountry()) {
            if (rl_receive_cloud_diamond != null) {
                rl_receive_cloud_diamond.hide();
            }
        }

    }

    /**
     * Only children already added to the pager are updated; calls made before they attach are
     * dropped.
     */
    public void onDeviceInfoUpdate() {
        if (cruiseSettingFragment != null && cruiseSettingFragment.isAdded()) {
            cruiseSettingFragment.updateSetting();
        }

        if (mPresetManageFragment != null && mPresetManageFragment.isAdded()) {
            mPresetManageFragment.addPreset();
        }
    }

    public void onPresetSnapSuccess(String presetName) {
        ((CameraPlayerV2Activity) getActivity()).onPresetSnapSuccess(presetName);
    }

    @Override
    public void onResume() {
        super.onResume();
        // After 500 ms, direction control is disabled only for a shared device (shareType not 0)
        // that lacks hasYunTaiPermission. Example: shareType 1 without that permission disables
        // it, shareType 0 enables it, and an unknown device enables it.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (deviceInfo != null) {
                    boolean isDisable = !(deviceInfo.shareType == 0 || deviceInfo.hasYunTaiPermission());
                    if (isDisable) {
                        mDirectionCtrlFragment.setEnable(false);
                    } else {
                        mDirectionCtrlFragment.setEnable(true);
                    }
                } else {
                    mDirectionCtrlFragment.setEnable(true);
                }
            }
        }, 500);
    }

    public void onSelectMessageByTime(long msgTime) {
        messageFragment.selectMessageByTime(msgTime);
    }

    /**
     * Head machines get capability-driven tabs. Card machines with lapse video and shareType 0
     * show tabs 4 and 5 and first open page 3 (TAB_TIMELAPSED). Scene-capable owned card machines
     * show tabs 5 and 6 and move to messages unless the scene tab is current, and other card
     * machines open messages on the first call. setCurrentItem is paired with onChangeCameraTab
     * because check alone may not notify.
     */
    public void setDeviceAbilityUI() {
        mViewPager.setVisibility(View.VISIBLE);
        if (deviceInfo.isHeadMachine()) {
            setDevicTabVisible();
            mRadioGroup.setVisibility(View.VISIBLE);
            mDirectionCtrlFragment.updateDeviceInfo(deviceInfo);
            mDirectionCtrlFragment.setDeviceAbilityUI();
        } else if (deviceInfo.isCardMachine()) {
            if (deviceInfo != null && deviceInfo.isSupportLapse_video() && deviceInfo.shareType == 0) {
                tab5Rb.setVisibility(View.VISIBLE);
                tab4Rb.setVisibility(View.VISIBLE);
                mRadioGroup.setVisibility(View.VISIBLE);
                if (isInited) {
                    mViewPager.setCurrentItem(3);
                    onChangeCameraTab(3);
                }
            } else {
                if (deviceInfo.sceneSupport() && deviceInfo.shareType == 0) {
                    mRadioGroup.setVisibility(View.VISIBLE);
                    tab5Rb.setVisibility(View.VISIBLE);
                    tab6Rb.setVisibility(View.VISIBLE);
                    if (mCurrentIndex != TAB_SCENE && isInited) {
                        mViewPager.setCurrentItem(TAB_MESSAGE);
                        onChangeCameraTab(TAB_MESSAGE);
                    }
                } else {
                    if (isInited) {
                        mViewPager.setCurrentItem(TAB_MESSAGE);
                        onChangeCameraTab(TAB_MESSAGE);
                    }
                }
            }
        }
        // Cleared after the first call, so later calls only adjust visibility and keep the user's
        // tab.
        isInited = false;
    }

    /**
     * Scene-capable owned devices ignore this call. For CM devices it switches to the message page
     * and hides the tabs, or restores mCurrentIndex and shows them; other devices are unaffected.
     */
    public void setOnlyMessageMode(boolean isOnlyMessage) {
        if (deviceInfo.sceneSupport() && deviceInfo.shareType == 0) {
            return;
        }
        if (deviceInfo.isDeviceCM()) {
            if (isOnlyMessage) {
                mViewPager.setCurrentItem(TAB_MESSAGE);
            } else {
                mViewPager.setCurrentItem(mCurrentIndex);
            }
            mRadioGroup.setVisibility(isOnlyMessage ? View.GONE : View.VISIBLE);
        }
    }

    public void setPanoramaEnable(boolean enable) {
        mDirectionCtrlFragment.setPanoramaEnable(enable);
    }

    public void startPanoramaCapture() {
        ((CameraPlayerV2Activity) getActivity()).startPanoramaCapture();
    }

    /**
     * 纯国内版逻辑
     */
    public void taskTips() {
        // The state is queried at once, and after 30 s receipt is reported only if no callback has
        // cleared shouldRequest by then. Example: data "2" arrives after 1 s, so no report is
        // sent; a failed query leaves the flag true and the report goes out.
        if (!RegionConfig.isChinaCountry()) {//纯国内版逻辑
            return;
        }
        AntsLog.e("===", "==taskTips=" + isSetPincode);

        requestTaskStatetTips("80");
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {   //30s后请求一次
                if (shouldRequest) {
                    requestTaskReceive();
                }
            }
        }, 30000);
    }
}
