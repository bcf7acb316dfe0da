/*
 * Lets the user pick a time-lapse shoot length (days, hours, minutes) and a video length in
 * seconds for one camera, saves both per uid in PreferenceHelper, and starts or stops the capture
 * on the device. Starting runs a device-info check, then YiHttpManager.changePassword with the end
 * time and video length, then setTimelapsedState with CMD_ON. Stopping sends CMD_OFF and then
 * calls YiHttpManager.setDeviceName. While capture runs, a Handler polls getDeviceInfo and feeds
 * v1_lapse_left_time to updateTimelapsedView, which redraws the controls and sets isCapturing. The
 * seconds list offered for the video length is rebuilt from shootDuration each time the shoot
 * length changes.
 */
package com.dorvania.yicamera.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dorvania.yicamera.R;
import com.syvolin.devicefunction.timelapse.TimelapsedSampleDialogFragment;
import com.dorvania.yicamera.activity.camera.CameraPlayerV2Activity;
import com.dorvania.yicamera.base.AntsCameraManagerProxy;
import com.dorvania.yicamera.base.YiHttpManager;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.constants.PlatformConst;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.cloud.newCloud.bean.DeviceCloudInfo;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.syvolin.log.AntsLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import kankan.wheel.widget.WheelView;

/**
 * Acts as the select listener for both wheel dialogs and as the scroll listener for the shoot
 * dialog only. The shared callbacks tell the dialogs apart by comparing against
 * shootDurationDialog and timelapsedDurationDialog.
 */
public class TimelapsedSettingFragment extends BaseFragment implements View.OnClickListener,
        WheelPickerDialogFragment.OnSelectListener, WheelPickerDialogFragment.WheelScrollListener {

    /**
     * Opened and connected in onCreate only when the uid maps to a known device. Otherwise it
     * stays null, and whetherOpenTimelapsed, sendTimelapsedCtrl and getTimelapsedProgress return
     * early.
     */
    protected AntsCamera mAntsCamera;
    protected String uid;
    protected DeviceInfo mDeviceInfo;

    private TextView tvShootTimeSelect;
    private TextView tvTimelapsedSelect;
    private TextView tvTimeLapsedEnable;
    private TextView tvTimelapsedLabel;
    private TextView tvShootTimeLabel;
    private TextView tvTimelapsedRemindedTime;

    private static final String TAG = "TimelapsedSettingFragment";
    private static final int TIME_LAPSED_MAX_DAYS = 7;
    /**
     * Upper value of the hour wheel. generateDataSet sets it to 23 for devices with the
     * LAPSE_VIDEO ability and to 12 for others, before the hour array is built from it.
     */
    private int TIME_LAPSED_MAX_HOURS = 12;

    /**
     * Wheel value arrays hold the decimal strings of consecutive numbers. For days, hours and
     * minutes the item at index i is i itself, so a wheel position converts straight to a value.
     */
    private String[] dayData;
    private String[] hourData;
    private String[] minuteData;
    private String[] secondsData;
    /**
     * dataSetShoot always holds three wheels (days, hours, minutes). dataSetTimelapsed holds the
     * single seconds wheel and is replaced whenever generateDurationDateSet runs.
     */
    private List<String[]> dataSetShoot;
    private List<String[]> dataSetTimelapsed;

    /**
     * Wheel positions the dialogs open on. They are updated from each confirmed selection and from
     * the saved durations.
     */
    private List<Integer> defaultSelectedPositionShoot;
    private List<Integer> defaultSelectedPositionTimelapsed;

    /**
     * Polling waits 5 s between progress requests while capturing. The first request after a start
     * or a reconnect waits only 500 ms.
     */
    private static final int DELAY_MILLIS = 5 * 1000;
    private static final int DELAY_MILLIS_QUICK = 500;

    /**
     * Values passed to setTimelapsedState. Any value other than CMD_ON takes the stop branch in
     * the reply handler.
     */
    private static final int CMD_OFF = 1;
    private static final int CMD_ON = 2;

    /**
     * Both are in seconds and saved under per-uid keys. 0 means not chosen yet, and
     * whetherOpenTimelapsed refuses to start while either is 0.
     */
    private int shootDuration;
    private int timelapsedDuration;

    /**
     * Queues only pollingRunnable; isPolling guards against queuing it twice.
     */
    private Handler mHandler = new Handler();
    private boolean isPolling;

    /**
     * Set from command replies and from updateTimelapsedView. While it is true, both duration
     * pickers refuse to open.
     */
    private boolean isCapturing; // timelapse is working
    /**
     * The last shown instance of each picker, kept so the shared callbacks can tell which dialog
     * fired.
     */
    private WheelPickerDialogFragment shootDurationDialog;
    private WheelPickerDialogFragment timelapsedDurationDialog;

    /**
     * Stores the camera uid in the arguments bundle, and onCreate reads it back under the same
     * "uid" key.
     */
    public static TimelapsedSettingFragment newInstance(String uid) {
        TimelapsedSettingFragment fragment = new TimelapsedSettingFragment();
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uid = getArguments().getString("uid");
        mDeviceInfo = DevicesManager.getInstance().getDeviceByUid(uid);
        // The camera is opened and connected only for a known device, and the connect result is
        // not awaited here. onDeviceConnected, when called with device info, restarts polling.
        if (mDeviceInfo != null) {
            mAntsCamera = AntsCameraManagerProxy.openCamera(mDeviceInfo.toP2PDevice());
            mAntsCamera.connect();
        }
        // This runs before initView loads the saved durations, so shootDuration is still 0 and the
        // first seconds list is the fixed 5 to 30 range. initView rebuilds it only when both saved
        // values are non-zero.
        generateDataSet();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_timelapsed_setting, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears any queued poll so pollingRunnable does not run after the fragment is gone.
        stopPollingRunnable();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Polling also stops when state is saved. It restarts only through onDeviceConnected or a
        // new start command.
        stopPollingRunnable();
    }

    private void initView(View view) {
        view.findViewById(R.id.tvTimeLapsedTips).setOnClickListener(this);
        view.findViewById(R.id.ivTimeLapsedEnable).setOnClickListener(this);
        view.findViewById(R.id.llTimelapsedShootDuration).setOnClickListener(this);
        view.findViewById(R.id.llTimelapsedVideoDuration).setOnClickListener(this);

        tvTimelapsedRemindedTime = view.findViewById(R.id.tvTimelapsedRemindedTime);
        tvShootTimeSelect = view.findViewById(R.id.tvShootTimeSelect);
        tvTimelapsedSelect = view.findViewById(R.id.tvTimelapsedSelect);

        // The start/stop control is a TextView. Its selected state means capture is running, and
        // it drives the branch taken in onClick.
        tvTimeLapsedEnable = view.findViewById(R.id.ivTimeLapsedEnable);
        tvShootTimeLabel = view.findViewById(R.id.tvShootTimeLabel);
        tvTimelapsedLabel = view.findViewById(R.id.tvTimelapsedLabel);

        view.findViewById(R.id.btnTimelapsedPhotos).setOnClickListener(this);

        // Keys combine a fixed prefix with uid, so each camera keeps its own choices. The default
        // 0 means nothing is saved.
        shootDuration = PreferenceHelper.getInstance().getInt("TIMELAPSED_SHOOT_DURATION" + uid, 0);
        timelapsedDuration = PreferenceHelper.getInstance().getInt("TIMELAPSED_VIDEO_DURATION" + uid, 0);

        // Picker positions are restored only when both values are saved. getDefaultPositions also
        // rebuilds the seconds list for the saved shoot length.
        if (shootDuration != 0 && timelapsedDuration != 0) {
            getDefaultPositions();
        }

        if (shootDuration != 0) {
            // For example, 9000 s is shown as 2 hours 30 minutes.
            tvShootTimeSelect.setText(getHourMinute(shootDuration));
        }

        if (timelapsedDuration != 0) {
            // The video length is shown as the raw seconds count followed by the localized second
            // unit.
            tvTimelapsedSelect.setText(String.format(Locale.getDefault(), "%d%s", timelapsedDuration, getString(R.string.camera_setting_power_schedule_second)));
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Not selected means idle, so a tap runs the start checks. Selected means running, so
            // a tap asks for confirmation, and only the positive button sends CMD_OFF.
            case R.id.ivTimeLapsedEnable: {
                if (!tvTimeLapsedEnable.isSelected()) {
                    whetherOpenTimelapsed();
                } else {
                    getHelper().showConfirmDialog(R.string.camera_player_timelapsed_stop_msg, R.string.camera_player_timelapsed_continue, R.string.camera_player_timelapsed_stop_now, new DialogButtonListener() {
                        @Override
                        public void onNegativeClick(SimpleDialogFragment dialog) {
                        }

                        @Override
                        public void onPositiveClick(SimpleDialogFragment dialog) {
                            sendTimelapsedCtrl(CMD_OFF);
                        }
                    });
                }
                break;
            }
            case R.id.tvTimeLapsedTips: {
                Activity activity = getActivity();
                // The sample dialog is shown only while the fragment is attached to an activity.
                if (activity != null) {
                    TimelapsedSampleDialogFragment.newInstance().show(getFragmentManager());
                }
                break;
            }
            case R.id.btnTimelapsedPhotos: {
                // The time-lapse album is the alert screen's time-lapse page, opened by its route
                // (the album screen reads no IS_TIMELAPSED).
                ARouter.getInstance()
                        .build("/system/album/timelapsed")
                        .withInt("alertPageType", 2)
                        .withBoolean("canReturn", true)
                        .navigation();
                break;
            }
            case R.id.llTimelapsedShootDuration: {
                // Both duration pickers are locked while isCapturing is true; a toast is shown
                // instead.
                if (!isCapturing) {
                    showShootDurationDialog();
                } else {
                    getHelper().showToast(R.string.camera_player_timelapsed_disable_time_edit);
                }
                break;
            }
            case R.id.llTimelapsedVideoDuration: {
                if (!isCapturing) {
                    showTimelapsedDialog();
                } else {
                    getHelper().showToast(R.string.camera_player_timelapsed_disable_time_edit);
                }
                break;
            }
        }
    }

    /**
     * 初始化数据集
     */
    private void generateDataSet() {
        // With LAPSE_VIDEO the hour wheel runs 0 to 23, otherwise 0 to 12. Together with the 0 to
        // 7 day wheel and the 0 to 59 minute wheel, this bounds the shoot picker.
        if (mDeviceInfo != null && mDeviceInfo.isAbilityEx(PlatformConst.Abilities.LAPSE_VIDEO)) {
            TIME_LAPSED_MAX_HOURS = 23;
        } else {
            TIME_LAPSED_MAX_HOURS = 12;
        }

        // Each array has max+1 entries so that both 0 and the maximum can be selected. For
        // example, dayData is 0 to 7, eight entries.
        dayData = new String[TIME_LAPSED_MAX_DAYS + 1];
        for (int i = 0; i <= TIME_LAPSED_MAX_DAYS; i++) {
            dayData[i] = String.valueOf(i);
        }
        hourData = new String[TIME_LAPSED_MAX_HOURS + 1];
        for (int i = 0; i <= TIME_LAPSED_MAX_HOURS; i++) {
            hourData[i] = String.valueOf(i);
        }
        minuteData = new String[60];
        for (int i = 0; i < minuteData.length; i++) {
            minuteData[i] = String.valueOf(i);
        }
        dataSetShoot = Arrays.asList(dayData, hourData, minuteData);

        // The default shoot position (0, 2, 0) opens the picker at 0 days 2 hours 0 minutes, that
        // is 7200 s. In the default 5 to 30 seconds list, position 18 is the value 23.
        defaultSelectedPositionShoot = Arrays.asList(0, 2, 0);
        // Kept by generateDurationDateSet until a video length is saved.
        defaultSelectedPositionTimelapsed = Collections.singletonList(18);

        // Builds the seconds list for the current shootDuration, which is still 0 when this is
        // reached from onCreate.
        generateDurationDateSet();
    }

    /**
     * 根据所选拍摄时长，初始化视频时长
     */
    private void generateDurationDateSet() {
        // At 12 hours (43200 s) or more, the video choices run from shootDuration/8640 to
        // shootDuration/1440. For 43200 s that is 5 to 30, the same as the short-shoot list. For 2
        // days (172800 s) it is 20 to 120, 101 entries, and for 7 days (604800 s) it is 70 to 420.
        if (shootDuration >= 12 * 3600) {
            int startValue = shootDuration / (24 * 60 * 6);
            int endValue = shootDuration / (24 * 60);

            secondsData = new String[endValue - startValue + 1];
            for (int i = 0; i < secondsData.length; i++) {
                secondsData[i] = String.valueOf(i + startValue);
            }
        } else {
            // Below 12 hours the list is fixed at 26 entries, the values 5 to 30.
            secondsData = new String[31 - 5];
            for (int i = 0; i < secondsData.length; i++) {
                secondsData[i] = String.valueOf(i + 5);
            }
        }
        dataSetTimelapsed = Collections.singletonList(secondsData);
        // Recomputed on each rebuild because the list start moves with shootDuration. A
        // timelapsedDuration outside the new list keeps the previous position;
        // checkTimelapsedDuration resets it after a shoot change.
        int timelapsedIndex = indexOf(timelapsedDuration + "", secondsData);
        if (timelapsedIndex >= 0) {
            defaultSelectedPositionTimelapsed = Collections.singletonList(timelapsedIndex);
        }
    }


    /**
     * 由data数组，及所选value，选择数据的位置
     */
    private int indexOf(String input, String[] data) {
        // Returns -1 when input is not in data. generateDurationDateSet skips a -1; the other
        // callers pass it on as a wheel position unchecked.
        int defaultIndex = -1;
        // A linear scan comparing strings, so the value must be formatted like the array entries
        // (plain decimal, no padding). The first match wins.
        for (int i = 0; i < data.length; i++) {
            if (input.equals(data[i])) {
                defaultIndex = i;
                break;
            }
        }
        return defaultIndex;
    }

    private void getDefaultPositions() {
        // Splits seconds into wheel values: for example, 93600 s gives 1 day, 2 hours, 0 minutes,
        // and seconds below a minute are dropped. Because each array item equals its index, the
        // index of a found value is the value itself.
        int days = shootDuration / (24 * 3600);
        int hours = shootDuration % (24 * 3600) / 3600;
        int minutes = shootDuration % 3600 / 60;

        // An hour above the current hour wheel maximum, for example 20 on a 12-hour device, is not
        // found and gives -1.
        int dayIndex = indexOf(days + "", dayData);
        int hourIndex = indexOf(hours + "", hourData);
        int minuteIndex = indexOf(minutes + "", minuteData);

        if (mDeviceInfo.isAbilityEx(PlatformConst.Abilities.LAPSE_VIDEO)) {
            defaultSelectedPositionShoot = Arrays.asList(dayIndex, hourIndex, minuteIndex);
        } else {
            // The shoot picker always has three wheels, so the day position is kept here too.
            defaultSelectedPositionShoot = Arrays.asList(dayIndex, hourIndex, minuteIndex);
        }
        generateDurationDateSet();
    }

    // 天小时分秒
    private String getDayHourMinuteSeconds(int shootDuration) {
        // Feeds the remaining-time label and shows only the largest units. With days it prints
        // days, hours and minutes; seconds appear only when less than a minute remains. For
        // example, 90061 s gives 1 day 1 hour 1 minute, and 45 s gives 45 seconds; each result is
        // followed by a space and the reminded-time text.
        int day = shootDuration / (24 * 3600);
        int hour = (shootDuration % (24 * 3600)) / 3600;
        int minute = (shootDuration % 3600) / 60;
        int seconds = shootDuration % 60;
        String remaining = "";
        if (day > 0) {
            remaining = String.format(Locale.getDefault(), "%d%s%d%s%d%s", day, getString(R.string.camera_setting_power_schedule_day), hour, getString(R.string.camera_setting_power_schedule_hour), minute, getString(R.string.camera_setting_power_schedule_minute));
        } else if (hour > 0) {
            remaining = String.format(Locale.getDefault(), "%d%s%d%s", hour, getString(R.string.camera_setting_power_schedule_hour), minute, getString(R.string.camera_setting_power_schedule_minute));
        } else if (minute > 0) {
            remaining = String.format(Locale.getDefault(), "%d%s", minute, getString(R.string.camera_setting_power_schedule_minute));
        } else {
            remaining = String.format(Locale.getDefault(), "%d%s", seconds, getString(R.string.camera_setting_power_schedule_second));
        }
        return remaining + " " + getString(R.string.camera_player_timelapsed_reminded_time);
    }

    // 时分
    private String getHourMinute(int shootDuration) {
        // Works like getDayHourMinuteSeconds but never shows seconds and adds no suffix. For
        // example, 9000 s gives 2 hours 30 minutes, and 59 s gives 0 minutes.
        int day = shootDuration / (24 * 3600);
        int hour = (shootDuration % (24 * 3600)) / 3600;
        int minute = (shootDuration % 3600) / 60;

        String remaining = "";
        if (day > 0) {
            remaining = String.format(Locale.getDefault(), "%d%s%d%s%d%s", day, getString(R.string.camera_setting_power_schedule_day), hour, getString(R.string.camera_setting_power_schedule_hour), minute, getString(R.string.camera_setting_power_schedule_minute));
        } else if (hour > 0) {
            remaining = String.format(Locale.getDefault(), "%d%s%d%s", hour, getString(R.string.camera_setting_power_schedule_hour), minute, getString(R.string.camera_setting_power_schedule_minute));
        } else {
            remaining = String.format(Locale.getDefault(), "%d%s", minute, getString(R.string.camera_setting_power_schedule_minute));
        }
        return remaining;
    }

    private int getTimeInSeconds(List<Integer> defaultSelectedPositions) {
        int seconds = 0;
        // The branch is chosen by list size. Three positions are read as day, hour and minute
        // items. Two are read as hour and minute, which needs dataSetShoot to have two wheels. One
        // is read as an item of secondsData. Any other input returns 0.
        if (defaultSelectedPositions != null && defaultSelectedPositions.size() == 3 && dataSetShoot != null && dataSetShoot.size() == 3) {
            int days = Integer.parseInt(dayData[defaultSelectedPositions.get(0)]);
            int hours = Integer.parseInt(hourData[defaultSelectedPositions.get(1)]);
            int minutes = Integer.parseInt(minuteData[defaultSelectedPositions.get(2)]);
            // For example, positions (1, 2, 30) give (1440 + 120 + 30) * 60 = 95400 s.
            seconds = (days * 24 * 60 + hours * 60 + minutes) * 60;
        } else if (defaultSelectedPositions != null && defaultSelectedPositions.size() == 2 && dataSetShoot != null && dataSetShoot.size() == 2) {
            int hours = Integer.parseInt(hourData[defaultSelectedPositions.get(0)]);
            int minutes = Integer.parseInt(minuteData[defaultSelectedPositions.get(1)]);
            seconds = (hours * 60 + minutes) * 60;
        } else if (defaultSelectedPositions != null && defaultSelectedPositions.size() == 1 && dataSetTimelapsed != null && dataSetTimelapsed.size() == 1) {
            // Reads secondsData, so the result depends on the list built by the last
            // generateDurationDateSet; in the 5 to 30 list, position 18 gives 23.
            seconds = Integer.parseInt(secondsData[defaultSelectedPositions.get(0)]);
        }
        AntsLog.d(TAG, " secondsStr: " + seconds);
        return seconds;
    }

    private void sendTimelapsedCtrl(final int cmd) {
        if (mAntsCamera != null) {
            // Loading is dismissed in both reply callbacks.
            showLoading();
            mAntsCamera.getCommandHelper().setTimelapsedState(cmd, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                @Override
                public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp deviceInfo) {
                    //状态更新到界面上
                    //设置定时器、定时器更新
                    AntsLog.d(TAG, " sMsgAVIoctrlDeviceInfoResp: " + deviceInfo.v1_lapse_left_time);
                    // On start, polling begins after 500 ms and the pref_key_timelapsed flag is
                    // set for this uid. A later zero-time poll reply then triggers
                    // notifyTimeLapseFinish.
                    if (cmd == CMD_ON) {
                        isCapturing = true;
                        startPollingRunnable(DELAY_MILLIS_QUICK);
                        PreferenceHelper.getInstance().putBoolean("pref_key_timelapsed" + uid, true);
                    } else {
                        // On stop, polling ends and the parent is told the capture finished.
                        // YiHttpManager.setDeviceName is then called with uid and "5", and its
                        // outcome is only logged.
                        isCapturing = false;
                        stopPollingRunnable();
                        notifyTimeLapseFinish();
                        YiHttpManager.setDeviceName(uid, "5", new ResultCallback<Boolean>() {
                            @Override
                            public void onResult(int resultCode, Boolean data) {
                                AntsLog.d(TAG, " stopTimelapsedPhotographyByUID: " + data);
                            }

                            @Override
                            public void onResult(int resultCode, Bundle errBundle) {
                                AntsLog.d(TAG, " stopTimelapsedPhotographyByUID: onFailure ");
                            }
                        });
                    }

                    dismissLoading();
                    // Runs after either branch and sets isCapturing again from the reported time.
                    // A non-zero time after CMD_OFF therefore keeps the running state shown.
                    updateTimelapsedView(deviceInfo.v1_lapse_left_time);
                }

                @Override
                public void onError(int e) {
                    dismissLoading();
                    AntsLog.d(TAG, " failed");
                }
            });
        }
    }

    /**
     * Handles a confirmed shoot selection. The picker positions are stored first, then turned into
     * seconds, saved and shown, and finally used to rebuild the video-length list and check the
     * saved video length against it.
     */
    private WheelPickerDialogFragment.OnSelectListener selectTimeListenerShoot = new WheelPickerDialogFragment.OnSelectListener() {
        @Override
        public void onSelected(WheelPickerDialogFragment dialog, List<Integer> selected, String leftText) {
            // When the dialog's right button shows the subscribe text, confirming opens cloud
            // purchase for this uid and nothing is saved.
            if (getString(R.string.do_subcribe).equals(dialog.getRightTvText())) {
                CloudManager.getInstance().openCloudPurchase(null, uid);
                return;
            }

            // defaultSelectedPositionShoot and selected are the same list object here, so the set
            // calls below also change what getTimeInSeconds reads.
            defaultSelectedPositionShoot = selected;
            DeviceCloudInfo cloudInfo = CloudManager.getInstance().getDeviceCloudInfo(mDeviceInfo.UID);
            boolean hasService = cloudInfo != null && cloudInfo.isInService() && cloudInfo.hasBind();
            // For LAPSE_VIDEO devices without an in-service, bound cloud plan, anything beyond 12
            // hours is clamped to (0, 12, 0). For example, (1, 3, 15) becomes 0 days 12 hours 0
            // minutes, 43200 s, while (0, 12, 0) itself is kept.
            if (mDeviceInfo.isAbilityEx(PlatformConst.Abilities.LAPSE_VIDEO) && !hasService) {
                if (selected != null && selected.size() == 3 && dataSetShoot != null && dataSetShoot.size() == 3) {
                    if (selected.get(0) != 0 || selected.get(1) > 12 || (selected.get(1) == 12 && selected.get(2) != 0)) {
                        defaultSelectedPositionShoot.set(0, 0);
                        defaultSelectedPositionShoot.set(1, 12);
                        defaultSelectedPositionShoot.set(2, 0);
                    }
                }  else if (selected != null && selected.size() == 2 && dataSetShoot != null && dataSetShoot.size() == 2) {
                    // The two-wheel case clamps to 12 hours 0 minutes when the last hour item is
                    // selected with non-zero minutes.
                    if (selected.get(0) == hourData.length - 1 && selected.get(1) != 0) {
                        defaultSelectedPositionShoot.set(0, 12);
                        defaultSelectedPositionShoot.set(1, 0);
                    }
                }
            }
            shootDuration = getTimeInSeconds(selected);
            PreferenceHelper.getInstance().putInt("TIMELAPSED_SHOOT_DURATION" + uid, shootDuration);
            tvShootTimeSelect.setText(getHourMinute(shootDuration));
            // The seconds list must be rebuilt for the new shootDuration before
            // checkTimelapsedDuration compares against its first and last entries.
            generateDurationDateSet();
            checkTimelapsedDuration();
        }

    };

    private void checkTimelapsedDuration() {
        // A video length outside the list ends is reset to the first entry and saved. For example,
        // 100 s saved with a 2-day shoot (list 20 to 120) becomes 5 after switching to a 6-hour
        // shoot. An unset length of 0 also becomes the first entry.
        if (timelapsedDuration < Integer.parseInt(secondsData[0]) || timelapsedDuration > Integer.parseInt(secondsData[secondsData.length - 1])) {
            timelapsedDuration = Integer.parseInt(secondsData[0]);
            defaultSelectedPositionTimelapsed = Collections.singletonList(indexOf(timelapsedDuration + "", secondsData));
            PreferenceHelper.getInstance().putInt("TIMELAPSED_VIDEO_DURATION" + uid, timelapsedDuration);
            tvTimelapsedSelect.setText(String.format(Locale.getDefault(), "%d%s", timelapsedDuration, getString(R.string.camera_setting_power_schedule_second)));
        }
    }

    @Override
    public void onWheelScrolled(WheelPickerDialogFragment dialog, List<WheelView> wheelViews) {
        // Scroll events can arrive after the fragment is removed, and getString needs an attached
        // fragment, so nothing is done then.
        if (!isAdded()) {
            return;
        }
        // Only the shoot dialog registers this listener. The checks read live wheel items, which
        // equal the values because each array starts at 0.
        if (dialog == shootDurationDialog) {
            DeviceCloudInfo cloudInfo = CloudManager.getInstance().getDeviceCloudInfo(mDeviceInfo.UID);
            boolean hasService = cloudInfo != null && cloudInfo.isInService() && cloudInfo.hasBind();
            // For a device with shareType 0 and LAPSE_VIDEO but no in-service, bound cloud plan, a
            // red warning appears whenever the wheels pass 12 hours. This is the same 12-hour
            // limit that selectTimeListenerShoot enforces on confirm.
            if (mDeviceInfo.shareType == 0 && mDeviceInfo.isAbilityEx(PlatformConst.Abilities.LAPSE_VIDEO) && !hasService) {
                if (wheelViews.get(0).getCurrentItem() > 0 || wheelViews.get(1).getCurrentItem() > 12 || (wheelViews.get(1).getCurrentItem() == 12 && wheelViews.get(2).getCurrentItem() != 0)) {
                    dialog.setCenterText(getString(R.string.timelapsed_ex_unsubcribe_warn));
                    dialog.setCenterTextColor(Color.parseColor("#ffe42749"));
                    dialog.setCenterTextViewVisibility(View.VISIBLE);
                } else {
                    dialog.setCenterTextViewVisibility(View.GONE);
                }
            } else {
                dialog.setCenterTextViewVisibility(View.GONE);
            }

            // Day 7 is the top item, so the hour and minute wheels are scrolled back by their
            // current item to 0. This caps the shoot at exactly 7 days (604800 s).
            if (wheelViews.get(0).getCurrentItem() == 7) {
                wheelViews.get(1).scroll(-wheelViews.get(1).getCurrentItem(), 10);
                wheelViews.get(2).scroll(-wheelViews.get(2).getCurrentItem(), 10);
            }

            // Keeps the shoot at least 10 minutes when days and hours are both 0. The hour wheel
            // is 0 in this branch, so the minute wheel is scrolled forward to item 10.
            if (wheelViews.get(0).getCurrentItem() == 0 && wheelViews.get(1).getCurrentItem() == 0 && wheelViews.get(2).getCurrentItem() <= 9) {
                wheelViews.get(2).scroll(10 - wheelViews.get(2).getCurrentItem(), 10);
            }

        }
    }

    @Override
    public void onSelected(WheelPickerDialogFragment dialog, List<Integer> selected, String leftText) {
        // The shoot dialog is delegated to selectTimeListenerShoot. For the seconds dialog, the
        // position and the chosen seconds value are stored directly.
        if (dialog == shootDurationDialog) {
            selectTimeListenerShoot.onSelected(dialog, selected, leftText);
        } else if (dialog == timelapsedDurationDialog) {
            defaultSelectedPositionTimelapsed = selected;
            timelapsedDuration = getTimeInSeconds(selected);
            PreferenceHelper.getInstance().putInt("TIMELAPSED_VIDEO_DURATION" + uid, timelapsedDuration);
            tvTimelapsedSelect.setText(String.format(Locale.getDefault(), "%d%s", timelapsedDuration, getString(R.string.camera_setting_power_schedule_second)));
        }
    }

    /**
     * Each run makes one getDeviceInfo request, and the response handler decides whether to queue
     * the next run.
     */
    private Runnable pollingRunnable = new Runnable() {
        @Override
        public void run() {
            getTimelapsedProgress();
        }
    };

    private void startPollingRunnable(final long delayMillis) {
        AntsLog.d(TAG, "startPollingRunnable isPolling： " + isPolling);
        // isPolling is set when the first run is queued and cleared only in stopPollingRunnable,
        // so repeated starts while polling are ignored.
        if (isPolling) {
            return;
        }
        mHandler.postDelayed(pollingRunnable, delayMillis);
        isPolling = true;
    }

    private void getTimelapsedProgress() {
        AntsLog.d(TAG, "getTimelapsedProgress  ");
        // A missing or disconnected camera ends polling, and stopPollingRunnable also resets the
        // view to idle.
        if (mAntsCamera == null || !mAntsCamera.isConnected()) {
            AntsLog.d(TAG, "camera is not connected  ");
            stopPollingRunnable();
            return;
        }
        mAntsCamera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
            @Override
            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp deviceInfo) {
                if (deviceInfo != null) {
                    AntsLog.d(TAG, "v1_lapse_left_time: " + deviceInfo.v1_lapse_left_time);
                    // Zero time left means the capture has ended. Polling stops, and the finish
                    // notice is sent only if the pref_key_timelapsed flag set on start is still
                    // true.
                    if (deviceInfo.v1_lapse_left_time == 0) {
                        stopPollingRunnable();
                        if (PreferenceHelper.getInstance().getBoolean("pref_key_timelapsed" + uid, false)) {
                            notifyTimeLapseFinish();
                        }
                    } else if (isPolling) {
                        mHandler.removeCallbacks(pollingRunnable);
                        mHandler.postDelayed(pollingRunnable, DELAY_MILLIS);
                    }
                    updateTimelapsedView(deviceInfo.v1_lapse_left_time);
                }
            }

            @Override
            public void onError(int e) {
                AntsLog.d(TAG, "onError: " + e);
                // Errors keep polling at the 5 s interval rather than stopping it.
                if (isPolling) {
                    mHandler.removeCallbacks(pollingRunnable);
                    mHandler.postDelayed(pollingRunnable, DELAY_MILLIS);
                }
            }
        });
    }

    private void notifyTimeLapseFinish() {
        // The flag is cleared only when the parent is a CameraPlayerBottomFragment; under any
        // other parent it stays true.
        if (getParentFragment() instanceof CameraPlayerBottomFragment) {
            ((CameraPlayerBottomFragment) getParentFragment()).notifyTimeLapseFinish();
            PreferenceHelper.getInstance().putBoolean("pref_key_timelapsed" + uid, false);
        }
    }


    private void stopPollingRunnable() {
        AntsLog.d(TAG, "stopPollingRunnable isPolling： " + isPolling);
        if (!isPolling) {
            return;
        }
        // Resets the controls to idle before clearing the queue. removeCallbacksAndMessages(null)
        // drops every pending post on mHandler, not only pollingRunnable.
        updateTimelapsedView(0);
        mHandler.removeCallbacksAndMessages(null);
        isPolling = false;
    }

    private void updateTimelapsedView(int leftTimeSeconds) {
        // Replies can arrive after the fragment has left, and the view fields are not touched
        // then.
        if (!isAdded() || isDetached()) {
            AntsLog.d(TAG, " fragment is detached");
            return;
        }
        // Zero means idle: editing is re-enabled and the button offers start. Any other value
        // shows the running state, and the remaining-time text is set only for positive values.
        if (leftTimeSeconds == 0) {
            isCapturing = false;
            tvTimelapsedRemindedTime.setText("");
            tvTimeLapsedEnable.setSelected(false);
            tvTimeLapsedEnable.setText(R.string.camera_timelapse_start);
            tvShootTimeLabel.setEnabled(true);
            tvShootTimeSelect.setEnabled(true);
            tvTimelapsedLabel.setEnabled(true);
            tvTimelapsedSelect.setEnabled(true);
        } else {
            tvTimeLapsedEnable.setSelected(true);
            tvTimeLapsedEnable.setText(R.string.camera_timelapse_stop);
            tvShootTimeLabel.setEnabled(false);
            tvShootTimeSelect.setEnabled(false);
            tvTimelapsedLabel.setEnabled(false);
            tvTimelapsedSelect.setEnabled(false);

            if (leftTimeSeconds > 0) {
                //剩余时间需要进行转换
                tvTimelapsedRemindedTime.setText(getDayHourMinuteSeconds(leftTimeSeconds));
            }
            isCapturing = true;
        }

        Activity activity = getActivity();
        // The value is also passed to a CameraPlayerV2Activity host through showTimelapsing.
        if (activity != null && activity instanceof CameraPlayerV2Activity) {
            ((CameraPlayerV2Activity) activity).showTimelapsing(leftTimeSeconds);
        }

    }


    private void whetherOpenTimelapsed() {
        // Needs an opened camera, so for an unknown device the tap does nothing.
        if (mAntsCamera == null) {
            return;
        }
        DeviceCloudInfo cloudInfo = CloudManager.getInstance().getDeviceCloudInfo(mDeviceInfo.UID);
        boolean hasService = cloudInfo != null && cloudInfo.isInService() && cloudInfo.hasBind();
        // For LAPSE_VIDEO devices without an in-service, bound plan, a saved shoot above 43200 s
        // reopens the picker instead of starting. Exactly 12 hours passes.
        if (mDeviceInfo.isAbilityEx(PlatformConst.Abilities.LAPSE_VIDEO) && !hasService && shootDuration > 12 * 3600) {
            showShootDurationDialog();
            return;
        }

        showLoading();
        mAntsCamera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
            @Override
            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp deviceInfo) {
                // The end time is in epoch seconds: now plus the shoot length. shootDuration *
                // 1000 is int arithmetic, and the 7-day maximum gives 604800000, within int range.
                long endTime = (System.currentTimeMillis() + shootDuration * 1000) / 1000;
                int timelapsedTime = timelapsedDuration;
                AntsLog.d(TAG, "obj: " + deviceInfo.v1_lapse_left_time + " endTime: " + endTime + " timelapsedTime: " + timelapsedTime);
                dismissLoading();
                // Capture is refused while the device reports cruising or motion tracking. Each
                // case names the active mode in the message and returns.
                if (deviceInfo.pizInfo != null) {
                    AVIOCTRLDEFs.SMsgAVIoctrlPTZInfoResp pizInfo = deviceInfo.pizInfo;
                    if (pizInfo.curiseState == 1 && pizInfo.motionTrackState == 1) {
                        getHelper().showMessageDialog(String.format(getString(R.string.camera_player_timelapsed_start_failed_reason), getString(R.string.device_state_trace_cruising)), R.string.know, dialogClickListener);
                        return;
                    } else if (pizInfo.curiseState == 1) {
                        getHelper().showMessageDialog(String.format(getString(R.string.camera_player_timelapsed_start_failed_reason), getString(R.string.device_state_cruising)), R.string.know, dialogClickListener);
                        return;
                    } else if (pizInfo.motionTrackState == 1) {
                        getHelper().showMessageDialog(String.format(getString(R.string.camera_player_timelapsed_start_failed_reason), getString(R.string.device_state_trace)), R.string.know, dialogClickListener);
                        return;
                    }
                }
                // With both durations set, a device reporting zero time left gets the server call
                // first, and CMD_ON is sent only after it succeeds. A non-zero time means a
                // capture is already running, so only a toast is shown.
                if (shootDuration != 0 && timelapsedDuration != 0) {
                    if (deviceInfo.v1_lapse_left_time == 0) {
                        showLoading();
                        YiHttpManager.changePassword(uid, String.valueOf(endTime), String.valueOf(timelapsedTime), new ResultCallback<Boolean>() {
                            @Override
                            public void onResult(int resultCode, Boolean data) {
                                AntsLog.d(TAG, "onSuccess ");
                                dismissLoading();
                                sendTimelapsedCtrl(CMD_ON);
                            }

                            @Override
                            public void onResult(int resultCode, Bundle errBundle) {
                                AntsLog.d(TAG, "onFailure ");
                                dismissLoading();
                                getHelper().showToast(R.string.camera_player_timelapsed_start_failed);
                            }
                        });
                    } else {
                        getHelper().showToast(R.string.camera_player_timelapsed_processing);
                    }
                } else {
                    // A missing duration shows a message dialog whose buttons do nothing.
                    getHelper().showMessageDialog(R.string.camera_timelapsed_dialog_msg_shoot_duration, R.string.ok, dialogClickListener);
                }

            }

            @Override
            public void onError(int e) {
                AntsLog.d(TAG, "onError: " + e);
                dismissLoading();
                getHelper().showToast(R.string.camera_player_timelapsed_start_failed);
            }
        });
    }

    /**
     * The shoot picker opens at defaultSelectedPositionShoot and registers this fragment for both
     * selection and scroll events, so onWheelScrolled can enforce the limits while the user
     * scrolls.
     */
    private void showShootDurationDialog() {
        shootDurationDialog = new WheelPickerDialogFragment()
                .setDataSet(dataSetShoot)
                .setDefaultSelectedPositions(defaultSelectedPositionShoot)
                .setLabels(Arrays.asList(getString(R.string.camera_setting_power_schedule_day), getString(R.string.camera_setting_power_schedule_hour), getString(R.string.camera_setting_power_schedule_minute)))
                .setOnSelectListener(this)
                .setRepeatDayShow(false)
                .setOnWheelViewScrolledListener(this)
                .setCyclic(false)
                .setBottomButton(false);
        shootDurationDialog.show(getFragmentManager(), "shootDurationDialog");

    }

    /**
     * The seconds picker uses the list from the last generateDurationDateSet and has no scroll
     * listener.
     */
    private void showTimelapsedDialog() {
        timelapsedDurationDialog = new WheelPickerDialogFragment()
                .setDataSet(dataSetTimelapsed)
                .setDefaultSelectedPositions(defaultSelectedPositionTimelapsed)
                .setLabels(Collections.singletonList(getString(R.string.camera_setting_power_schedule_second)))
                .setOnSelectListener(this)
                .setRepeatDayShow(false)
                .setCyclic(false)
                .setBottomButton(false);
        timelapsedDurationDialog.show(getFragmentManager(), "timelapsedDurationDialog");
    }

    /**
     * Shared no-op listener for message dialogs that only need closing.
     */
    private DialogButtonListener dialogClickListener = new DialogButtonListener() {
        @Override
        public void onNegativeClick(SimpleDialogFragment dialog) {
        }

        @Override
        public void onPositiveClick(SimpleDialogFragment dialog) {
        }
    };

    /**
     * Restarts polling after 500 ms when the given device info reports time left. A zero value
     * leaves the current state untouched, and startPollingRunnable ignores the call if polling
     * already runs.
     */
    public void onDeviceConnected(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp sMsgAVIoctrlDeviceInfoResp) {
        AntsLog.d(TAG, " onDeviceConnected: .. " + isAdded() + " leftTime: " + sMsgAVIoctrlDeviceInfoResp.v1_lapse_left_time);
        if (sMsgAVIoctrlDeviceInfoResp.v1_lapse_left_time != 0) {
            startPollingRunnable(DELAY_MILLIS_QUICK);
        }
    }
}
