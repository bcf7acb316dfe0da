/*
 * Builds a per-camera settings screen that sets up, starts, stops and watches a time-lapse
 * recording. onCreate resolves the device, opens a camera connection and builds the wheel-picker
 * value tables; initView then restores the two durations saved per uid and shows the running state
 * if the camera already reports time left. Picker dialogs report back through onSelected and
 * onWheelScrolled, which clamp and persist the durations. Starting runs a device-info check, a
 * server request and then a camera command. A Handler poll then reads the remaining time until it
 * reaches zero, and updateTimelapsedView keeps the button, the labels and isCapturing in step with
 * that value.
 */
package com.syvolin.devicefunction.timelapse.iot;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.base.BaseApplication;
import com.syvolin.base.bean.BaseObserver;
import com.syvolin.base.bean.DeviceInfo2;
import com.syvolin.base.ui.BaseFragment;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.camera.sdk.P2PDevice;
import com.syvolin.cloud.newCloud.bean.DeviceCloudInfo;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.syvolin.devicefunction.timelapse.iot.widget.WheelView;
import com.syvolin.log.AntsLog;
import com.syvolin.yiplayer.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own click listener and as the selection and scroll listener of both wheel dialogs,
 * so each callback tells the dialogs apart by comparing against the shootDurationDialog and
 * timelapsedDurationDialog references.
 */
public class TimelapsedSettingFragment extends BaseFragment implements View.OnClickListener, WheelPickerDialogFragment.OnSelectedListener, WheelPickerDialogFragment.OnWheelScrolledListener {

    private static final String TAG = "TimelapsedSettingFragment";

    /**
     * Interval between polls while a time-lapse is running.
     */
    private static final int DELAY_MILLIS = 5 * 1000;
    /**
     * Delay before the first poll after the camera accepts the start command.
     */
    private static final int DELAY_MILLIS_QUICK = 500;

    /**
     * Values passed to setTimelapsedState; onClick sends CMD_OFF from the stop-confirm dialog and
     * whetherOpenTimelapsed leads to CMD_ON.
     */
    private static final int CMD_OFF = 1;
    private static final int CMD_ON = 2;

    /**
     * The day wheel offers 0 to this value, so 8 entries.
     */
    private static final int TIME_LAPSED_MAX_DAYS = 7;
    /**
     * Not final because generateDataSet sets it to 23 for devices with the "lapse_video" ability
     * and to 12 otherwise; it sizes hourData and is reassigned on each onCreate.
     */
    private int TIME_LAPSED_MAX_HOURS = 12;

    private LinearLayout llTimeLapsedEnable;
    private TextView tvTimeLapsedEnable;
    private TextView tvShootTimeLabel;
    private TextView tvTimelapsedLabel;
    /**
     * Each table holds the decimal strings of its own indexes, so a wheel position equals the
     * number it shows (hourData[5] is "5"); getTimeInSeconds and getDefaultPositions depend on
     * that.
     */
    private String[] dayData;
    private String[] hourData;
    private String[] minuteData;
    /**
     * Choices for the video-length wheel, rebuilt by generateDurationDateSet whenever the shooting
     * duration changes.
     */
    private String[] secondsData;

    private TextView tvShootTimeSelect;
    private TextView tvTimelapsedRemindedTime;
    private TextView tvTimelapsedSelect;
    /**
     * Kept so that onSelected and onWheelScrolled can tell which dialog is calling.
     */
    private WheelPickerDialogFragment shootDurationDialog;
    private WheelPickerDialogFragment timelapsedDurationDialog;

    private Handler mHandler = new Handler();
    /**
     * Wheel positions to preselect: three entries (day, hour, minute) or two (hour, minute) for
     * the shooting picker, and one for the video picker.
     */
    private List<Integer> defaultSelectedPositionShoot;
    private List<Integer> defaultSelectedPositionTimelapsed;
    /**
     * Shooting data set has three wheels when the device has a bound, in-service cloud plan and
     * two wheels otherwise.
     */
    private List<String[]> dataSetShoot;
    private List<String[]> dataSetTimelapsed;

    /**
     * True while the device reports time left; it blocks the duration pickers and makes onResume
     * restart polling.
     */
    private boolean isCapturing;
    /**
     * Guards against scheduling a second poll chain; startPollingRunnable sets it and
     * stopPollingRunnable and onSaveInstanceState clear it.
     */
    private boolean isPolling;
    protected AntsCamera mAntsCamera;
    protected DeviceInfo2 mDeviceInfo;
    protected String uid;
    /**
     * Both durations are saved under keys suffixed with uid, so each camera keeps its own values;
     * 0 means not yet chosen.
     */
    private int shootDuration;// seconds
    private int timelapsedDuration;//seconds
    /**
     * Set through setTimehourglass before the view is built; initView then draws the running look
     * at once.
     */
    public boolean isTimehourglass;

    /**
     * Polls the device for the remaining time-lapse time.
     */
    private Runnable pollingRunnable = new Runnable() {
        @Override
        public void run() {
            // Each run sends one request; the response handler posts the next run, so the chain
            // continues only while isPolling is set.
            getTimelapsedProgress();
        }
    };


    /**
     * No-op buttons for the information dialogs, which only need to close.
     */
    private DialogButtonListener dialogClickListener = new DialogButtonListener() {
        @Override
        public void onPositiveClick(SimpleDialogFragment dialogFragment) {

        }

        @Override
        public void onNegativeClick(SimpleDialogFragment dialogFragment) {

        }
    };
    /**
     * Receives the remaining time each time it is read or changed; null when no listener is set.
     */
    private TimelapsdeStstusListener mTimelapsedListener = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come first: generateDataSet reads mDeviceInfo, which initAntsCamera looks up from
        // the "uid" argument.
        initAntsCamera();
        AntsLog.d(TAG, "---------------------TimelapsedSettingFragment------ onCreate");
        generateDataSet();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.devfun_fragment_timelapsed_setting, container, false);
        initView(view);

        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also cancels any pending poll, so no device request is sent after the fragment is gone.
        stopPollingRunnable();
    }

    /**
     * Entry point for device info pushed from outside; a null response or zero time left means
     * nothing is recording and the screen is left as it is.
     */
    public void onDeviceConnected(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp resp) {
        if (resp == null || resp.v1_lapse_left_time == 0) {
            return;
        }
        AntsLog.d(TAG, " onDeviceConnected: .. " + isAdded() + " leftTime: " + resp.v1_lapse_left_time);

        updateTimelapsedView(resp.v1_lapse_left_time);
        // A zero delay makes the first poll run on the next Handler pass; the call does nothing if
        // polling is already active.
        startPollingRunnable(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling is stopped in onSaveInstanceState, so coming back while a recording is known to
        // run starts it again.
        if (isCapturing) {
            startPollingRunnable(0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Removes only the poll runnable, unlike stopPollingRunnable, which also resets the view
        // to idle; the screen keeps its running look until the next poll.
        mHandler.removeCallbacks(pollingRunnable);
        isPolling = false;
    }

    /**
     * True only when the cloud record exists, is bound and is in service; it decides whether the
     * shooting picker shows a day wheel.
     */
    private boolean hasValidService() {

        DeviceCloudInfo deviceCloudInfo = CloudManager.getInstance().getDeviceCloudInfo(uid);
        return (deviceCloudInfo != null && deviceCloudInfo.hasBind() && deviceCloudInfo.isInService());
    }

    /**
     * Builds the shooting tables from the device ability and the cloud plan, then the video table
     * from the current shootDuration; in onCreate that value is still 0 because initView reads it
     * later.
     */
    private void generateDataSet() {

        if (mDeviceInfo.isAbilityEx("lapse_video")) {
            TIME_LAPSED_MAX_HOURS = 23;
        } else {
            TIME_LAPSED_MAX_HOURS = 12;
        }

        dayData = new String[TIME_LAPSED_MAX_DAYS + 1];
        for (int i = 0; i <= TIME_LAPSED_MAX_DAYS; i++) {//显示 0-7 天
            dayData[i] = String.valueOf(i);
        }
        hourData = new String[TIME_LAPSED_MAX_HOURS + 1];
        for (int i = 0; i <= TIME_LAPSED_MAX_HOURS; i++) {
            hourData[i] = String.valueOf(i);
        }

        minuteData = new String[60];
        for (int i = 0; i < 60; i++) {
            minuteData[i] = String.valueOf(i);
        }

        List<String[]> list;
        if (hasValidService()) {
            list = Arrays.asList(dayData, hourData, minuteData);
            dataSetShoot = list;
            // Positions 0, 2, 0 select 0 days 2 hours 0 minutes, which getTimeInSeconds turns into
            // 7200 seconds.
            defaultSelectedPositionShoot = Arrays.asList(0, 2, 0);//day,date 里指定 每3个时间选定的位置
        } else {
            list = Arrays.asList(hourData, minuteData);
            dataSetShoot = list;
            defaultSelectedPositionShoot = Arrays.asList(2, 0);
        }


        // With the default 5 to 30 table, position 18 holds "23", so 23 seconds is preselected
        // until a saved value replaces it.
        defaultSelectedPositionTimelapsed = Collections.singletonList(18);
        generateDurationDateSet();
    }

    /**
     * Picks the video-length range. From 12 hours of shooting up, the range runs from
     * shootDuration/8640 to shootDuration/1440 seconds; below that it is a fixed 5 to 30.
     */
    private void generateDurationDateSet() {
        if (shootDuration >= 12 * 3600) {
            // Example: 86400 seconds (1 day) gives a minimum of 10 and a maximum of 86400/60/24 =
            // 60, so 51 entries from 10 to 60; exactly 43200 gives 5 to 30, the same as the
            // short-shoot table.
            int timelapsedMinLimit = shootDuration / 8640;
            int timelapsedMaxLimit = (shootDuration / 60) / 24;
            int defCount = timelapsedMaxLimit - timelapsedMinLimit + 1;

            secondsData = new String[defCount];
            for (int i = 0; i < defCount; i++) {
                secondsData[i] = String.valueOf(i + timelapsedMinLimit);
            }
        } else {
            // Shootings under 12 hours always get the 26 values 5 through 30.
            secondsData = new String[26];//generate second
            for (int i = 0; i < 26; i++) {
                secondsData[i] = String.valueOf(i + 5);
            }
        }
        dataSetTimelapsed = Collections.singletonList(secondsData);
        // If the stored video duration is not in the new range, the previous position is kept.
        // checkTimelapsedDuration is what brings the value back into range.
        int timelapsedIndex = indexOf("" + timelapsedDuration, secondsData);
        if (timelapsedIndex >= 0) {
            defaultSelectedPositionTimelapsed = Collections.singletonList(timelapsedIndex);
        }
    }

    /**
     * convert to status text
     *
     * @return day , hour, minute, second
     */
    private String getDayHourMinuteSeconds(int leftTime) {
        // Example: 90061 seconds gives 1 day, 1 hour, 1 minute and 1 second; the day branch prints
        // only day, hour and minute, so seconds appear only when less than a minute is left.
        int day = leftTime / 86400;
        int hour = (leftTime % 86400) / 3600;
        int minute = (leftTime % 3600) / 60;
        int seconds = leftTime % 60;
        String format;
        if (day > 0) {
            format = String.format(Locale.getDefault(), "%d%s%d%s%d%s", day, getString(R.string.system_time_day),
                    hour, getString(R.string.system_time_hour), minute, getString(R.string.system_time_minute));
        } else if (hour > 0) {
            format = String.format(Locale.getDefault(), "%d%s%d%s", hour, getString(R.string.system_time_hour),
                    minute, getString(R.string.system_time_minute));
        } else if (minute > 0) {
            format = String.format(Locale.getDefault(), "%d%s", minute, getString(R.string.system_time_minute));
        } else {
            format = String.format(Locale.getDefault(), "%d%s", seconds, getString(R.string.system_time_second));
        }
        // Every branch ends with the same localized suffix after a space.
        format += " " + getString(R.string.camera_player_timelapsed_reminded_time);
        return format;
    }

    /**
     * Linear string search; returns -1 when the value is absent, for example an hour of 20 in the
     * 0 to 12 table.
     */
    private int indexOf(String value, String[] dataSet) {
        for (int i = 0; i < dataSet.length; i++) {
            if (value.equals(dataSet[i])) {
                return i;
            }
        }
        return -1;
    }

    private void initAntsCamera() {

        // Needs a "uid" argument. When the device manager knows no device for it, mDeviceInfo and
        // mAntsCamera stay null and no connection is opened.
        uid = getArguments().getString("uid");
        mDeviceInfo = BaseApplication.Companion.getInstance().appComponent.getDeviceManager().getDeviceInfo(uid);
        if (mDeviceInfo != null) {
            P2PDevice p2PDevice = BaseApplication.Companion.getInstance().appComponent.getDeviceManager().createP2PDevice(mDeviceInfo);
            mAntsCamera = BaseApplication.Companion.getInstance().appComponent.getDeviceManager().createAntsCamera(p2PDevice);
            // Connection is started here and polling reuses it; getTimelapsedProgress calls this
            // method again when the camera is missing or not connected.
            mAntsCamera.connect();
        }

    }

    private void initView(View view) {

        view.findViewById(R.id.tvTimeLapsedTips).setOnClickListener(this);
        view.findViewById(R.id.llTimeLapsedEnable).setOnClickListener(this);
        view.findViewById(R.id.llTimelapsedShootDuration).setOnClickListener(this);
        view.findViewById(R.id.llTimelapsedVideoDuration).setOnClickListener(this);

        tvTimelapsedRemindedTime = (TextView) view.findViewById(R.id.tvTimelapsedRemindedTime);
        tvShootTimeSelect = (TextView) view.findViewById(R.id.tvShootTimeSelect);
        tvTimelapsedSelect = (TextView) view.findViewById(R.id.tvTimelapsedSelect);


        // The enable button's text view is found under the ivTimeLapsedEnable id.
        tvTimeLapsedEnable = (TextView) view.findViewById(R.id.ivTimeLapsedEnable);
        llTimeLapsedEnable = (LinearLayout) view.findViewById(R.id.llTimeLapsedEnable);


        tvShootTimeLabel = (TextView) view.findViewById(R.id.tvShootTimeLabel);
        tvTimelapsedLabel = (TextView) view.findViewById(R.id.tvTimelapsedLabel);


        view.findViewById(R.id.btnTimelapsedPhotos).setOnClickListener(this);

        // Saved durations are read here, after onCreate has built the tables with shootDuration at
        // 0, so they are applied only now.
        shootDuration = PreferenceHelper.getInstance().get("TIMELAPSED_SHOOT_DURATION" + uid, 0);
        timelapsedDuration = PreferenceHelper.getInstance().get("TIMELAPSED_VIDEO_DURATION" + uid, 0);
        // Wheel positions are recomputed only when both durations were saved; otherwise the
        // defaults from generateDataSet stay.
        if (shootDuration != 0 && timelapsedDuration != 0) {
            getDefaultPositions();
        }

        if (shootDuration != 0) {
            tvShootTimeSelect.setText(getHourMinute(shootDuration));
        }
        if (timelapsedDuration != 0) {
            tvTimelapsedSelect.setText(String.format(Locale.getDefault(), "%d%s", timelapsedDuration, getString(R.string.system_time_second)));
        }

        // A running look requested by the host is drawn before the device's own state is checked
        // below.
        if (isTimehourglass) {
            enableLayout();
        }
        // A nonzero remaining time in the cached camera info means a recording is running, so the
        // view switches to running and polling starts.
        if (mAntsCamera.getCameraInfo() != null && mAntsCamera.getCameraInfo().deviceInfo != null
                && mAntsCamera.getCameraInfo().deviceInfo.v1_lapse_left_time != 0) {//如果正在录制延时视频 , 显示状态为已开启
            updateTimelapsedView(mAntsCamera.getCameraInfo().deviceInfo.v1_lapse_left_time);
            startPollingRunnable(0);
        }
    }

    /**
     * Same widget changes as the running branch of updateTimelapsedView, without touching the
     * remaining-time text or isCapturing.
     */
    private void enableLayout() {
        tvTimeLapsedEnable.setSelected(true);
        tvTimeLapsedEnable.setText(R.string.system_stop);

        llTimeLapsedEnable.setBackground(getResources().getDrawable(R.drawable.devfun_bg_btn_close));
        tvTimeLapsedEnable.setTextColor(getResources().getColor(R.color.color_4286FE));
        tvShootTimeLabel.setEnabled(false);
        tvShootTimeSelect.setEnabled(false);
        tvTimelapsedLabel.setEnabled(false);
        tvTimelapsedSelect.setEnabled(false);
    }

    /**
     * Chooses the formula from the list size and the matching data set size: three wheels give
     * (day*1440 + hour*60 + minute)*60, two give (hour*60 + minute)*60, one gives the seconds
     * value itself; any other shape gives 0.
     */
    private int getTimeInSeconds(List<Integer> defaultSelectedPositions) {

        int secondsNumber = 0;
        if (defaultSelectedPositions != null && defaultSelectedPositions.size() == 3 && dataSetShoot != null
                && dataSetShoot.size() == 3) {
            // Example: positions 1, 2, 30 give (1440 + 120 + 30)*60 = 95400 seconds.
            secondsNumber = (Integer.parseInt(dayData[defaultSelectedPositions.get(0)]) * 60 * 24
                    + Integer.parseInt(hourData[defaultSelectedPositions.get(1)]) * 60
                    + Integer.parseInt(minuteData[defaultSelectedPositions.get(2)])) * 60;

        } else if (defaultSelectedPositions != null && defaultSelectedPositions.size() == 2 && dataSetShoot != null
                && dataSetShoot.size() == 2) {

            secondsNumber = (Integer.parseInt(hourData[defaultSelectedPositions.get(0)]) * 60
                    + Integer.parseInt(minuteData[defaultSelectedPositions.get(1)])) * 60;
        } else if (defaultSelectedPositions != null && defaultSelectedPositions.size() == 1 && dataSetTimelapsed != null
                && dataSetTimelapsed.size() == 1) {

            secondsNumber = Integer.parseInt(secondsData[defaultSelectedPositions.get(0)]);
        }

        AntsLog.d(TAG, " secondsStr: " + secondsNumber);
        return secondsNumber;
    }

    /**
     * query the remaining time-lapse time from the device
     */
    private void getTimelapsedProgress() {
        AntsLog.d(TAG, "getTimelapsedProgress  ");

        AntsLog.d("getDeviceInfo", "----------------- 7 ");
        // Rebuilds the camera when it is missing or disconnected before sending the request.
        if(mAntsCamera == null || !mAntsCamera.isConnected()){
            initAntsCamera();
        }
        AntsLog.d("getDeviceInfo", "----------------- 8 ");
        mAntsCamera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
            @Override
            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp sMsgAVIoctrlDeviceInfoResp) {
                AntsLog.d("getDeviceInfo", "----------------- 9 ");
                if (sMsgAVIoctrlDeviceInfoResp != null) {
                    AntsLog.d("getDeviceInfo", "----------------- 10 ");
                    AntsLog.d(TAG, "v1_lapse_left_time: " + sMsgAVIoctrlDeviceInfoResp.v1_lapse_left_time);
                    // Zero time left means the recording has ended: polling stops and the finish
                    // hook runs only when this uid was marked as started by sendTimelapsedCtrl.
                    if (sMsgAVIoctrlDeviceInfoResp.v1_lapse_left_time == 0) {
                        stopPollingRunnable();
                        if (PreferenceHelper.getInstance().get("pref_key_timelapsed" + uid, false)) {
                            notifyTimeLapseFinish();
                        }
                    } else {
                        AntsLog.d("getDeviceInfo", "----------------- 11 ");
                        // The next poll is posted only while polling is still wanted, so a stop
                        // made while a request was in flight ends the chain.
                        if (isPolling) {
                            mHandler.postDelayed(pollingRunnable, DELAY_MILLIS);
                        }
                    }
                    // Runs for zero too, which resets the view and clears isCapturing.
                    updateTimelapsedView(sMsgAVIoctrlDeviceInfoResp.v1_lapse_left_time);
                    if (mTimelapsedListener != null) {
                        mTimelapsedListener.onTimelapsedStatus(sMsgAVIoctrlDeviceInfoResp.v1_lapse_left_time);
                    }
                }
                dismissLoading();
            }

            @Override
            public void onError(int errorCode) {
                AntsLog.d(TAG, "onError: " + errorCode);
                // A failed read does not end the chain; the poll is tried again after the usual
                // delay.
                if (isPolling) {
                    mHandler.postDelayed(pollingRunnable, DELAY_MILLIS);
                }
                dismissLoading();
            }
        });
    }

    /**
     * Idempotent: while a chain is active the call is ignored, so the several callers cannot start
     * parallel polls.
     */
    private void startPollingRunnable(long delayTime) {
        AntsLog.d(TAG, "startPollingRunnable isPolling： " + isPolling);
        if (isPolling) {
            return;
        }
        // The flag is set right after posting, so any later call before the first run is also
        // ignored.
        mHandler.postDelayed(pollingRunnable, delayTime);
        isPolling = true;
    }

    /**
     * Does nothing unless polling is active; otherwise it resets the view to idle and clears every
     * pending Handler message, not only the poll.
     */
    private void stopPollingRunnable() {
        AntsLog.d(TAG, "stopPollingRunnable isPolling： " + isPolling);
        if (!isPolling) {
            return;
        }
        updateTimelapsedView(0);
        mHandler.removeCallbacksAndMessages(null);
        isPolling = false;
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.tvTimeLapsedTips) {
            if (getActivity() != null) {
                TimelapsedSampleDialogFragment.newInstance().show(getFragmentManager());
            }
        } else if (v.getId() == R.id.llTimeLapsedEnable) {
            AntsLog.d("TimeLapsed", "----------------- 1");
            // The selected state marks a running recording, so an unselected button starts one and
            // a selected one asks before stopping.
            if (!tvTimeLapsedEnable.isSelected()) {
                AntsLog.d("TimeLapsed", "----------------- 2");
                whetherOpenTimelapsed();
            } else {
                AntsLog.d("TimeLapsed", "----------------- 3");
                // Only the negative button, labelled as stop now, sends CMD_OFF; the positive
                // button lets the recording continue.
                getHelper().showDialog(R.string.timelapse_hint_confirmEnd, R.string.camera_player_timelapsed_continue, R.string.timelapse_stopNow, new DialogButtonListener() {
                    @Override
                    public void onPositiveClick(SimpleDialogFragment dialogFragment) {

                    }

                    @Override
                    public void onNegativeClick(SimpleDialogFragment dialogFragment) {
                        sendTimelapsedCtrl(CMD_OFF);//关闭
                    }
                });
            }
        } else if (v.getId() == R.id.llTimelapsedShootDuration) {
            // Durations cannot be changed during a recording; a toast explains why.
            if (!isCapturing) {
                showShootDurationDialog();
            } else {
                getHelper().showToast(R.string.timelapse_hint_setDisable);
            }
        } else if (v.getId() == R.id.llTimelapsedVideoDuration) {
            if (!isCapturing) {
                showTimelapsedDialog();
            } else {
                getHelper().showToast(R.string.timelapse_hint_setDisable);
            }
        } else if (v.getId() == R.id.btnTimelapsedPhotos) {
            // Opens the album route with a flag so it can show time-lapse results.
            ARouter.getInstance()
                    .build("/system/album")
                    .withBoolean("IS_TIMELAPSED", true)
                    .navigation();
        }
    }

    /**
     * Maps the saved shootDuration back to wheel positions. Example: 95400 seconds gives 1 day, 2
     * hours, 30 minutes and so positions 1, 2, 30.
     */
    private void getDefaultPositions() {
        int day = shootDuration / 86400;
        int hour = (shootDuration % 86400) / 3600;
        int minute = (shootDuration % 3600) / 60;
        int dayIndex = indexOf("" + day, dayData);
        int hourIndex = indexOf("" + hour, hourData);
        int minuteIndex = indexOf("" + minute, minuteData);

        // Uses the same hasValidService test as generateDataSet, so the list has as many entries
        // as the shooting picker has wheels.
        if (hasValidService()) {
            defaultSelectedPositionShoot = Arrays.asList(dayIndex, hourIndex, minuteIndex);//day,date
        } else {
            defaultSelectedPositionShoot = Arrays.asList(hourIndex, minuteIndex);
        }

        // The video range depends on the shooting duration, so it is rebuilt with the restored
        // value.
        generateDurationDateSet();
    }

    /**
     * convert to status text
     *
     * @param seconds
     * @return day, hour, minute
     */
    private String getHourMinute(int seconds) {
        int day = seconds / 86400;
        int hour = (seconds % 86400) / 3600;
        int minute = (seconds % 3600) / 60;
        String format;
        if (day > 0) {
            format = String.format(Locale.getDefault(), "%d%s%d%s%d%s",
                    day, getString(R.string.system_time_day),
                    hour, getString(R.string.system_time_hour),
                    minute, getString(R.string.system_time_minute));
        } else if (hour > 0) {
            format = String.format(Locale.getDefault(), "%d%s%d%s",
                    hour, getString(R.string.system_time_hour),
                    minute, getString(R.string.system_time_minute));
        } else {
            format = String.format(Locale.getDefault(), "%d%s",
                    minute, getString(R.string.system_time_minute));
        }

        return format;
    }

    /**
     * Start sequence: local limits, a device-info read to check the PTZ state and the remaining
     * time, a server request, and only then the camera command.
     */
    private void whetherOpenTimelapsed() {
        if (mAntsCamera == null) {
            return;
        }
        AntsLog.d("TimeLapsed", "----------------- 4");

        DeviceCloudInfo deviceCloudInfo = CloudManager.getInstance().getDeviceCloudInfo(mDeviceInfo.getUid());
        boolean isSubscribed = deviceCloudInfo != null && deviceCloudInfo.isInService() && deviceCloudInfo.hasBind();
        // Unsubscribed "lapse_video" devices may not shoot past 12 hours, so the picker reopens
        // instead of starting.
        if (mDeviceInfo.isAbilityEx("lapse_video") && !isSubscribed && shootDuration > 3600 * 12) {
            showShootDurationDialog();
            return;
        }
        AntsLog.d("TimeLapsed", "----------------- 5");

        showLoading();
        mAntsCamera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
            @Override
            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp obj) {
                AntsLog.d("TimeLapsed", "----------------- 6");
                // End time in epoch seconds: now plus the shooting duration. The largest pickable
                // duration, 691140 seconds, times 1000 still fits in an int.
                long shootDurationMillis = System.currentTimeMillis() + shootDuration * 1000;
                long endTime = shootDurationMillis / 1000;// seconds
                int timelapsedTime = timelapsedDuration;// seconds
                AntsLog.d(TAG, "obj: " + obj.v1_lapse_left_time + " endTime: " + endTime + " timelapsedTime: " + timelapsedTime);
                dismissLoading();
                AVIOCTRLDEFs.SMsgAVIoctrlPTZInfoResp obj1 = obj.pizInfo;
                if (obj1 != null) {
                    // Cruise and motion tracking both at 1 block the start with one combined
                    // message; each alone gets its own message, and every case returns before
                    // anything is sent.
                    if (obj1.curiseState == 1 && obj1.motionTrackState == 1) {
                        getHelper().showDialog(
                                String.format(getString(R.string.timelapse_hint_openFailedReason), getString(R.string.camera_motionTrack_tyoe)),
                                R.string.system_got, dialogClickListener);
                        return;
                    } else if (obj1.curiseState == 1) {
                        getHelper().showDialog(
                                String.format(getString(R.string.timelapse_hint_openFailedReason), getString(R.string.camera_autoCruise_auto)),
                                R.string.system_got, dialogClickListener);
                        return;
                    } else if (obj1.motionTrackState == 1) {
                        getHelper().showDialog(
                                String.format(getString(R.string.timelapse_hint_openFailedReason), getString(R.string.camera_motionTrack_tag)),
                                R.string.system_got, dialogClickListener);
                        return;
                    }
                }

                // Both durations must have been chosen; 0 means a picker was never confirmed.
                if (shootDuration != 0 && timelapsedDuration != 0) {
                    if (obj.v1_lapse_left_time == 0) {//剩余时间为0 才可以发起开启, 排除正在开启中的状态

                        showLoading();
                        // The server request carries the end time and video length as strings; the
                        // camera command is sent only after a true result.
                        BaseApplication.getInstance().appComponent.getDeviceManager().startTimelapsedPhotography(uid, String.valueOf(endTime), String.valueOf(timelapsedTime), new BaseObserver<Boolean>() {
                            @Override
                            public void onNext(Boolean result) {
                                dismissLoading();
                                if (result) {
                                    sendTimelapsedCtrl(CMD_ON);
                                } else {
                                    getHelper().showToast(R.string.timelapse_hint_startFailed);
                                }
                            }
                        });
                    } else {
                        getHelper().showToast(R.string.timelapse_hint_recording);
                    }
                } else {
                    getHelper().showDialog(R.string.timelapse_hint_settingDurationFirst, R.string.ok, dialogClickListener);
                }
            }

            @Override
            public void onError(int errorCode) {
                AntsLog.d(TAG, "onError: " + errorCode);
                dismissLoading();
                getHelper().showToast(R.string.timelapse_hint_startFailed);
            }
        });
    }

    /**
     * Sends the on or off command to the camera, then updates the local state, the poll chain and
     * the view from the returned remaining time.
     */
    private void sendTimelapsedCtrl(final int cmd) {
        if (mAntsCamera != null) {
            showLoading();
            mAntsCamera.getCommandHelper().setTimelapsedState(cmd, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                @Override
                public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp sMsgAVIoctrlDeviceInfoResp) {

                    AntsLog.d(TAG, " sMsgAVIoctrlDeviceInfoResp: " + sMsgAVIoctrlDeviceInfoResp.v1_lapse_left_time);

                    AntsLog.d("getDeviceInfo", " sMsgAVIoctrlDeviceInfoResp: " + sMsgAVIoctrlDeviceInfoResp.v1_lapse_left_time);
                    if (cmd == CMD_ON) {//开启
                        isCapturing = true;
                        // First poll after 500 ms instead of 5 s so the view picks up the new
                        // recording quickly.
                        startPollingRunnable(DELAY_MILLIS_QUICK);
                        // Marks this uid as started from here, which lets getTimelapsedProgress
                        // run the finish hook when the time later reaches zero.
                        PreferenceHelper.getInstance().put("pref_key_timelapsed" + uid, true);
                    } else {//关闭
                        isCapturing = false;
                        // Stops the chain before the server call so no poll runs after the stop
                        // command.
                        stopPollingRunnable();
                        notifyTimeLapseFinish();
                        BaseApplication.getInstance().appComponent.getDeviceManager().stopTimelapsedPhotographyByUID(uid, "5", new BaseObserver<Boolean>() {
                            @Override
                            public void onNext(Boolean result) {
                                AntsLog.d(TAG, " stopTimelapsedPhotographyByUID: " + result);
                                dismissLoading();
                            }
                        });
                        llTimeLapsedEnable.setBackground(getResources().getDrawable(R.drawable.bg_timelapse_btn));
                        tvTimeLapsedEnable.setTextColor(getResources().getColor(R.color.white));
                        dismissLoading();
                    }
                    // Runs for both commands, so the view and the listener follow the device's
                    // answer, not the command that was sent.
                    updateTimelapsedView(sMsgAVIoctrlDeviceInfoResp.v1_lapse_left_time);
                    if (mTimelapsedListener != null) {
                        mTimelapsedListener.onTimelapsedStatus(sMsgAVIoctrlDeviceInfoResp.v1_lapse_left_time);
                    }
                }

                @Override
                public void onError(int errorCode) {
                    dismissLoading();
                    AntsLog.d(TAG, " failed");
                }
            });
        }
    }

    private void notifyTimeLapseFinish() {
    }

    /**
     * Single place that turns a remaining time into the view state and isCapturing: 0 means idle,
     * any other value means running. Views are touched only while the fragment is added.
     */
    public void updateTimelapsedView(int leftTime) {
        if (isAdded() && !isDetached()) {
            if (leftTime == 0) {
                isCapturing = false;
                tvTimelapsedRemindedTime.setVisibility(View.GONE);
                tvTimelapsedRemindedTime.setText("");
                llTimeLapsedEnable.setBackground(getResources().getDrawable(R.drawable.bg_timelapse_btn));
                tvTimeLapsedEnable.setTextColor(getResources().getColor(R.color.white));
                tvTimeLapsedEnable.setSelected(false);
                tvTimeLapsedEnable.setText(R.string.timelapse_add_yes);
                llTimeLapsedEnable.setBackground(getResources().getDrawable(R.drawable.bg_timelapse_btn));
                tvTimeLapsedEnable.setTextColor(getResources().getColor(R.color.white));

                tvShootTimeLabel.setEnabled(true);
                tvShootTimeSelect.setEnabled(true);
                tvTimelapsedLabel.setEnabled(true);
                tvTimelapsedSelect.setEnabled(true);
            } else {
                tvTimeLapsedEnable.setSelected(true);
                tvTimeLapsedEnable.setText(R.string.system_stop);

                llTimeLapsedEnable.setBackground(getResources().getDrawable(R.drawable.devfun_bg_btn_close));
                tvTimeLapsedEnable.setTextColor(getResources().getColor(R.color.color_4286FE));
                tvShootTimeLabel.setEnabled(false);
                tvShootTimeSelect.setEnabled(false);
                tvTimelapsedLabel.setEnabled(false);
                tvTimelapsedSelect.setEnabled(false);

                // Positive values show a countdown; -1 shows the configured shooting duration
                // instead; other negative values hide the text but still count as running.
                if (leftTime > 0) {
                    tvTimelapsedRemindedTime.setText(getDayHourMinuteSeconds(leftTime));
                    tvTimelapsedRemindedTime.setVisibility(View.VISIBLE);
                } else if (leftTime == -1) {
                    tvTimelapsedRemindedTime.setText(getHourMinute(shootDuration) + " " + getString(R.string.camera_player_timelapsed_reminded_time));
                    tvTimelapsedRemindedTime.setVisibility(View.VISIBLE);
                } else {
                    tvTimelapsedRemindedTime.setVisibility(View.GONE);
                }
                isCapturing = true;
            }

        } else {
            AntsLog.d(TAG, " fragment is detached");
        }

    }

    @Override
    public void onSelected(WheelPickerDialogFragment dialog, List<Integer> defaultPositions, String selectText) {

        // The shooting picker's right button can read as a subscribe action; in that case the user
        // is sent to subscribe and the selection is not stored.
        if (dialog == shootDurationDialog) {
            if (getString(R.string.do_subcribe).equals(dialog.getRightTvText())) {
                CloudManager.getInstance().goToSubscribe();
                return;
            }
            defaultSelectedPositionShoot = defaultPositions;
            DeviceCloudInfo deviceCloudInfo = CloudManager.getInstance().getDeviceCloudInfo(mDeviceInfo.getUid());
            boolean isSubscribed = deviceCloudInfo != null && deviceCloudInfo.isInService() && deviceCloudInfo.hasBind();
            // Unsubscribed "lapse_video" devices are capped at 12 hours. In the three-wheel
            // layout, any day, or any time past 12:00, is set to 0 days 12:00. In the two-wheel
            // layout, any time past 12:00 is set to 12:00.
            if (mDeviceInfo.isAbilityEx("lapse_video") && !isSubscribed) {
                if (defaultSelectedPositionShoot != null && defaultSelectedPositionShoot.size() == 3 && dataSetShoot != null && dataSetShoot.size() == 3) {
                    if (defaultSelectedPositionShoot.get(0) != 0 || defaultSelectedPositionShoot.get(1) > 12
                            || (defaultSelectedPositionShoot.get(1) == 12 && defaultSelectedPositionShoot.get(2) != 0)) {
                        // Writes into the list received from the dialog, which is now also
                        // defaultSelectedPositionShoot, so the next opening shows the clamped
                        // value.
                        defaultSelectedPositionShoot.set(0, 0);
                        defaultSelectedPositionShoot.set(1, 12);
                        defaultSelectedPositionShoot.set(2, 0);
                    }
                } else if (defaultSelectedPositionShoot != null && defaultSelectedPositionShoot.size() == 2 && dataSetShoot != null && dataSetShoot.size() == 2) {
                    if (defaultSelectedPositionShoot.get(0) > 12
                            || (defaultSelectedPositionShoot.get(0) == 12 && defaultSelectedPositionShoot.get(1) != 0)) {
                        defaultSelectedPositionShoot.set(0, 12);
                        defaultSelectedPositionShoot.set(1, 0);
                    }
                }
            }
            // Order matters: the new duration sets the video range, and checkTimelapsedDuration
            // then moves the saved video length into that range.
            shootDuration = getTimeInSeconds(defaultSelectedPositionShoot);
            PreferenceHelper.getInstance().put("TIMELAPSED_SHOOT_DURATION" + uid, shootDuration);
            tvShootTimeSelect.setText(getHourMinute(shootDuration));
            generateDurationDateSet();
            checkTimelapsedDuration();
        } else if (dialog == timelapsedDurationDialog) {
            // The video picker has one wheel, so getTimeInSeconds reads secondsData directly.
            defaultSelectedPositionTimelapsed = defaultPositions;
            timelapsedDuration = getTimeInSeconds(defaultSelectedPositionTimelapsed);
            PreferenceHelper.getInstance().put("TIMELAPSED_VIDEO_DURATION" + uid, timelapsedDuration);
            tvTimelapsedSelect.setText(String.format(Locale.getDefault(), "%d%s", timelapsedDuration, getString(R.string.system_time_second)));
        }
    }

    /**
     * Resets an out-of-range video length to the lowest allowed value. Example: going from 2 hours
     * (5 to 30) to 1 day (10 to 60) turns a saved 8 seconds into 10.
     */
    private void checkTimelapsedDuration() {
        if (timelapsedDuration < Integer.parseInt(secondsData[0]) ||
                timelapsedDuration > Integer.parseInt(secondsData[secondsData.length - 1])) {
            timelapsedDuration = Integer.parseInt(secondsData[0]);
            defaultSelectedPositionTimelapsed = Collections.singletonList(indexOf("" + timelapsedDuration, secondsData));
            PreferenceHelper.getInstance().put("TIMELAPSED_VIDEO_DURATION" + uid, timelapsedDuration);
            tvTimelapsedSelect.setText(String.format(Locale.getDefault(), "%d%s", timelapsedDuration, getString(R.string.system_time_second)));
        }
    }

    private void showShootDurationDialog() {
        // Labels must match the wheel count that generateDataSet chose with the same
        // hasValidService test.
        String[] labels = hasValidService() ? new String[]{getString(R.string.system_time_day), getString(R.string.system_time_hour), getString(R.string.system_time_minute)}
                : new String[]{getString(R.string.system_time_hour), getString(R.string.system_time_minute)};
        // Each opening creates a new dialog and stores it, so the identity checks in the callbacks
        // match the latest one.
        shootDurationDialog = new WheelPickerDialogFragment()
                .setDataSet(dataSetShoot)
                .setDefaultSelectedPositions(defaultSelectedPositionShoot)
                .setLabels(Arrays.asList(labels))
                .setOnSelectListener(this)
                .setRepeatDayShow(false)
                .setOnWheelViewScrolledListener(this)
                .setCyclic(false)
                .setBottomButton(false)
        ;

        shootDurationDialog.show(getFragmentManager(), "shootDurationDialog");
    }

    /**
     * The video dialog sets no scroll listener, so onWheelScrolled only ever sees the shooting
     * dialog.
     */
    private void showTimelapsedDialog() {
        timelapsedDurationDialog = new WheelPickerDialogFragment()
                .setDataSet(dataSetTimelapsed)
                .setDefaultSelectedPositions(defaultSelectedPositionTimelapsed)
                .setLabels(Collections.singletonList(getString(R.string.system_time_second)))
                .setOnSelectListener(this)
                .setRepeatDayShow(false)
                .setCyclic(false)
                .setBottomButton(false)
        ;

        timelapsedDurationDialog.show(getFragmentManager(), "timelapsedDurationDialog");
    }

    public void setTimelapsedListener(TimelapsdeStstusListener mStstusListener) {
        mTimelapsedListener = mStstusListener;
    }

    public void setTimehourglass(boolean timehourglass) {
        isTimehourglass = timehourglass;
    }

    @Override
    public void onWheelScrolled(WheelPickerDialogFragment wheelPickerDialogFragment, List<WheelView> wheelViews) {
        if (!isAdded()) {
            return;
        }
        if (wheelPickerDialogFragment == shootDurationDialog) {
            DeviceCloudInfo deviceCloudInfo = CloudManager.getInstance().getDeviceCloudInfo(mDeviceInfo.getUid());
            boolean isSubscribed = deviceCloudInfo != null && deviceCloudInfo.isInService() && deviceCloudInfo.hasBind();
            // The warning test differs from the onSelected clamp: it also needs the device to be
            // the user's own, and it reads live wheel items instead of the saved positions.
            if (mDeviceInfo.isMyDevice() && mDeviceInfo.isAbilityEx("lapse_video") && !isSubscribed
                    && (wheelViews.size() > 2
                    ? (wheelViews.get(0).getCurrentItem() > 0 || wheelViews.get(1).getCurrentItem() > 12
                    || (wheelViews.get(1).getCurrentItem() == 12 && wheelViews.get(2).getCurrentItem() != 0))
                    : (wheelViews.get(0).getCurrentItem() > 12
                    || (wheelViews.get(0).getCurrentItem() == 12 && wheelViews.get(1).getCurrentItem() != 0)))) {
                wheelPickerDialogFragment.setCenterText(getString(R.string.timelapsed_ex_unsubcribe_warn));
                wheelPickerDialogFragment.setCenterTextColor(Color.parseColor("#ffe42749"));
                wheelPickerDialogFragment.setCenterTextViewVisibility(View.VISIBLE);
            } else {
                wheelPickerDialogFragment.setCenterTextViewVisibility(View.GONE);
            }

            // Used both as the smallest minute count at 0 days 0 hours and as the second argument
            // of every smoothScrollBy call here.
            int baseSize = 10;
            // At the 7-day maximum the hour and minute wheels are scrolled by minus their current
            // items, aiming them at 0.
            if (wheelViews.get(0).getCurrentItem() == TIME_LAPSED_MAX_DAYS
                    && wheelViews.size() > 2) {//最大7天
                wheelViews.get(1).smoothScrollBy(-wheelViews.get(1).getCurrentItem(), baseSize);//迅速归零
                wheelViews.get(2).smoothScrollBy(-wheelViews.get(2).getCurrentItem(), baseSize);//迅速归零
            }

            // At 0 days 0 hours a minute below 10 is scrolled up by the gap, so the shortest
            // shooting is 10 minutes.
            if (wheelViews.get(0).getCurrentItem() == 0
                    && wheelViews.get(1).getCurrentItem() == 0 && wheelViews.size() > 2) {//限制为0天 0小时
                if (wheelViews.get(2).getCurrentItem() <= baseSize - 1) {
                    wheelViews.get(2).smoothScrollBy(baseSize - wheelViews.get(2).getCurrentItem(), baseSize);
                }
            }

            // In the two-wheel layout these two wheels are hour and minute, so 0 hours 0 minutes
            // is scrolled to 10 minutes.
            if (wheelViews.get(0).getCurrentItem() == 0
                    && wheelViews.get(1).getCurrentItem() == 0 && wheelViews.size() == 2) {//限制为0天 0小时
                wheelViews.get(1).smoothScrollBy(baseSize - wheelViews.get(1).getCurrentItem(), baseSize);
            }
            // In the two-wheel layout, 12 hours sends the minute wheel back to 0, so 12:00 is the
            // top value.
            if (wheelViews.get(0).getCurrentItem() == 12//限制为最多12小时
                    && wheelViews.size() == 2) {
                wheelViews.get(1).smoothScrollBy(0 - wheelViews.get(1).getCurrentItem(), baseSize);

            }
        }

    }

    /**
     * Called with the remaining time from each poll and each command response.
     */
    public interface TimelapsdeStstusListener {

        void onTimelapsedStatus(int status);
    }
}
