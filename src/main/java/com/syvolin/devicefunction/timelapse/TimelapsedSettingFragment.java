/*
 * Lets the user pick a shooting duration and a playback-video duration for a camera timelapse,
 * start or stop the recording, and watch its remaining time. The durations come from wheel-picker
 * dialogs, are checked, and are stored per device uid in preferences; initView reloads them to
 * fill the labels and the dialogs' preselected positions. Starting reads fresh device info,
 * refuses while cruise or motion tracking is active, asks the device repository to start the
 * timelapse, and only then sends the ON command to the camera. While a recording is running, a
 * Handler re-posts pollingRunnable to read the device's remaining seconds until it reports zero.
 * isCapturing and the enable button's selected state, both set by updateTimelapsedView, decide
 * what clicks do.
 */
package com.syvolin.devicefunction.timelapse;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.base.BaseApplication;
import com.syvolin.base.bean.BaseObserver;
import com.syvolin.base.bean.DeviceFeature;
import com.syvolin.base.bean.DeviceInfo2;
import com.syvolin.base.ui.BaseFragment;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.camera.sdk.P2PDevice;
import com.syvolin.log.AntsLog;
import com.syvolin.yiplayer.R;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class TimelapsedSettingFragment extends BaseFragment
        implements View.OnClickListener,
        WheelPickerDialogFragment.OnConstraintWheelViewListener,
        WheelPickerDialogFragment.OnSelectListener {

    private static final String TAG = "TimelapsedSettingFragment";

    /**
     * Command values passed to setTimelapsedState; sendTimelapsedCtrl treats any value other than
     * CMD_ON as a stop.
     */
    private static final int CMD_OFF = 0x00000001;
    private static final int CMD_ON = 0x00000002;

    /**
     * Runs pollingRunnable; the handler is built when the fragment is constructed, so it posts to
     * that thread's looper. stopPollingRunnable clears everything queued on it.
     */
    private Handler mHandler = new Handler();

    /**
     * Delay before the first poll after starting or reconnecting; DELAY_MILLIS is the gap between
     * later polls.
     */
    private static final int DELAY_MILLIS_QUICK = 500;
    private static final int DELAY_MILLIS = 5000;
    protected AntsCamera mAntsCamera;
    private WheelPickerDialogFragment shootDurationDialog;
    private int hlsType = 0;
    private WheelPickerDialogFragment timelapsedDurationDialog;
    private RelativeLayout rlSmartServiceEnable;
    private TextView tvSubscribleSmartService;
    private LinearLayout llSmartServiceDisable;
    /**
     * Formats a millisecond count as a clock duration; UTC keeps the time zone from shifting the
     * hours, e.g. 5,400,000 gives "01:30".
     */
    public static String formatToHourMinute(long longValue) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(longValue);
    }

    /**
     * Wheel contents built by generateDataSet; the stored durations are mapped back to positions
     * in these arrays by value, not by index.
     */
    private String[] hourData;
    private String[] minuteData;
    private String[] secondsData;

    private List<String[]> dataSetShoot;
    private List<String[]> dataSetTimelapsed;
    private List<Integer> defaultSelectedPositionShoot;
    private List<Integer> defaultSelectedPositionTimelapsed;

    /**
     * Both durations are in seconds; 0 means the user has not chosen a value yet, and
     * whetherOpenTimelapsed refuses to start while either is 0.
     */
    private int shootDuration;
    private int timelapsedDuration;

    /**
     * isCapturing blocks the duration dialogs; isPolling keeps startPollingRunnable from queuing a
     * second poll chain.
     */
    private boolean isCapturing;
    private boolean isPolling;
    private boolean smartServiceEnabled = false;

    protected DeviceInfo2 mDeviceInfo;

    protected String uid;
    private TextView tvTimelapsedSelect;
    private TextView tvShootTimeSelect;
    private TextView tvTimelapsedRemindedTime;
    private TextView tvTimeLapsedEnable;
    private TextView tvShootTimeLabel;
    private TextView tvTimelapsedLabel;

    private String videoId;
    /**
     * Counts consecutive polls made while the camera was disconnected; any non-null device reply
     * resets it.
     */
    private int retryCount = 0;

    /**
     * Builds the wheel data: hours 0 to 12, minutes 0 to 59, and playback seconds 5 to 30 (26
     * values, i + 5). The default shoot positions (2, 0) select 2 h 0 min, and timelapse index 18
     * selects "23" seconds. This must run before initView, because getDefaultPositions reads these
     * arrays.
     */
    private void generateDataSet() {
        hourData = new String[13];
        for (int i = 0; i < 13; i++) {
            hourData[i] = String.valueOf(i);
        }
        minuteData = new String[60];
        for (int i = 0; i < 60; i++) {
            minuteData[i] = String.valueOf(i);
        }
        dataSetShoot = Arrays.asList(
                hourData,
                minuteData
        );
        defaultSelectedPositionShoot = Arrays.asList(2, 0);

        secondsData = new String[26];
        for (int i = 0; i < 26; i++) {
            secondsData[i] = String.valueOf(i + 5);
        }

        dataSetTimelapsed = Collections.singletonList(secondsData);
        defaultSelectedPositionTimelapsed = Collections.singletonList(18);
    }

    /**
     * Turns the stored durations back into wheel positions, e.g. shootDuration 9000 gives hour 2
     * and minute 30, so positions (2, 30); timelapsedDuration 23 finds "23" at index 18.
     */
    private void getDefaultPositions() {
        int hour = shootDuration / 3600;
        int minute = (shootDuration % 3600) / 60;

        int selectedHourPosition = indexOf(hour + "", hourData);
        int selectedMinutePosition = indexOf(minute + "", minuteData);
        int timelapsedPosition = indexOf(timelapsedDuration + "", secondsData);

        defaultSelectedPositionShoot = Arrays.asList(
                selectedHourPosition,
                selectedMinutePosition
        );
        defaultSelectedPositionTimelapsed = Collections.singletonList(timelapsedPosition);
    }

    /**
     * Linear string match; returns -1 when the value is not in the array.
     */
    private int indexOf(String hour, String[] hourData) {
        for (int i = 0; i < hourData.length; i++) {
            if (hour.equals(hourData[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * One poll step. While the camera is missing or disconnected, retryCount is raised and the
     * query still goes out. On the call that finds the count already at 3, it resets the count and
     * stops polling. So three disconnected polls are tried before giving up.
     */
    private void getTimelapsedProgress() {
        AntsLog.d(TAG, "getTimelapsedProgress  ");
        if (mAntsCamera == null || !mAntsCamera.isConnected()) {
            // 需要重试
            AntsLog.d(TAG, "camera is not connected  ");
            if (retryCount > 2) {
                retryCount = 0;
                stopPollingRunnable();
                return;
            }
            retryCount++;
        }
        // With no camera object there is nothing to query, so the count is cleared and no further
        // poll is queued.
        if (mAntsCamera == null) {
            retryCount = 0;
            return;
        }
        mAntsCamera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
            @Override
            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
                onResponse(result);
            }

            @Override
            public void onError(int error) {
                AntsLog.d(TAG, "onError: " + error);
                // A failed query keeps the chain going at the normal interval, but only while
                // polling is still on.
                if (isPolling) {
                    mHandler.postDelayed(pollingRunnable, DELAY_MILLIS);
                }
            }

            public void onResponse(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp sMsgAVIoctrlDeviceInfoResp) {
                if (sMsgAVIoctrlDeviceInfoResp != null) {
                    retryCount = 0;
                    AntsLog.d(TAG, "v1_lapse_left_time: " + sMsgAVIoctrlDeviceInfoResp.v1_lapse_left_time);
                    // Zero remaining seconds means the recording has ended, so polling stops,
                    // which also resets the view. Any other value re-posts the next poll while
                    // polling is on.
                    if (sMsgAVIoctrlDeviceInfoResp.v1_lapse_left_time == 0) {
                        stopPollingRunnable();
                    } else if (isPolling) {
                        mHandler.postDelayed(pollingRunnable, DELAY_MILLIS);
                    }
                    updateTimelapsedView(sMsgAVIoctrlDeviceInfoResp.v1_lapse_left_time);
                }
            }
        });
    }

    /**
     * Each run makes one query; the next run is queued only from that query's callbacks, so
     * exactly one chain is active at a time.
     */
    private Runnable pollingRunnable = new Runnable() {
        @Override
        public void run() {
            getTimelapsedProgress();
        }
    };

    /**
     * No-op listener for dialogs that only need acknowledging.
     */
    private DialogButtonListener dialogClickListener = new DialogButtonListener() {
        @Override
        public void onPositiveClick(SimpleDialogFragment dialog) {

        }

        @Override
        public void onNegativeClick(SimpleDialogFragment dialog) {

        }
    };

    /**
     * Whole minutes only, with the hour part left out when it is zero, e.g. 5400 gives 1 plus the
     * hour label, then 30 plus the minute label; 1800 gives just 30 plus the minute label.
     */
    private String getHourMinute(int second) {
        int hour = second / 3600;
        int minute = (second % 3600) / 60;
        if (hour > 0) {
            return String.format(Locale.getDefault(), "%d%s%d%s", hour,
                    getString(R.string.system_time_hour),
                    minute,
                    getString(R.string.system_time_minute));
        } else {
            return String.format(Locale.getDefault(), "%d%s", minute,
                    getString(R.string.system_time_minute));
        }
    }

    private String getHourMinuteSeconds(int second) {
        // Adding 59 rounds the remaining time up to the next whole minute, e.g. 61 s becomes 120 s
        // and shows "00:02", and 3600 s shows "01:00".
        second = second + 59; // 返回59秒 前端显示1分钟
        int hour = second / 3600;
        int minute = (second % 3600) / 60;
        int seconds = (second % 60);
        // The seconds are formatted as an epoch offset in UTC, so HH:mm reads as a duration
        // followed by the "finish recording later" text.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String time = sdf.format(second * 1000);
        return time + " " + getString(R.string.timelapse_finishRecordlater);
    }

    /**
     * Two positions are read as hours and minutes, e.g. (2, 30) gives (2*60+30)*60 = 9000. One
     * position is read from the seconds wheel, e.g. 18 gives 23. Any other shape, or a null list,
     * gives 0.
     */
    private int getTimeInSeconds(List<Integer> positions) {
        int secondsStr = 0;
        if (positions != null && positions.size() == 2 && dataSetShoot != null && dataSetShoot.size() == 2) {
            int hours = Integer.parseInt(hourData[positions.get(0)]);
            int minutes = Integer.parseInt(minuteData[positions.get(1)]);
            secondsStr = (hours * 60 + minutes) * 60;
        } else if (positions != null && positions.size() == 1) {
            if (dataSetTimelapsed != null && dataSetTimelapsed.size() == 1) {
                secondsStr = Integer.parseInt(secondsData[positions.get(0)]);
            }
        }
        AntsLog.d(TAG, " secondsStr: " + secondsStr);
        return secondsStr;
    }

    private void initView(View view) {
        view.findViewById(R.id.tvTimeLapsedTips).setOnClickListener(this);
        view.findViewById(R.id.ivTimeLapsedEnable).setOnClickListener(this);
        view.findViewById(R.id.llTimelapsedShootDuration).setOnClickListener(this);
        view.findViewById(R.id.llTimelapsedVideoDuration).setOnClickListener(this);
        tvTimelapsedRemindedTime = view.findViewById(R.id.tvTimelapsedRemindedTime);
        tvShootTimeSelect = view.findViewById(R.id.tvShootTimeSelect);
        tvTimelapsedSelect = view.findViewById(R.id.tvTimelapsedSelect);
        tvTimeLapsedEnable = view.findViewById(R.id.ivTimeLapsedEnable);

        // 持续拍摄时间
        tvShootTimeLabel = view.findViewById(R.id.tvShootTimeLabel);
        // 视频时长
        tvTimelapsedLabel = view.findViewById(R.id.tvTimelapsedLabel);
        view.findViewById(R.id.btnTimelapsedPhotos).setOnClickListener(this);
        tvSubscribleSmartService = (TextView)view.findViewById(R.id.tv_subscribe);
        tvSubscribleSmartService.setOnClickListener(this);
        // Stored durations are keyed by device uid, so each camera keeps its own choices; the
        // default 0 marks "not set".
        shootDuration = PreferenceHelper.getInstance().getInt("TIMELAPSED_SHOOT_DURATION" + uid, 0);
        timelapsedDuration = PreferenceHelper.getInstance().getInt("TIMELAPSED_VIDEO_DURATION" + uid, 0);
        llSmartServiceDisable = view.findViewById(R.id.llSmartServiceDisable);
        rlSmartServiceEnable = view.findViewById(R.id.rlSmartServiceEnable);
        // Positions are rebuilt only when both values exist; otherwise the defaults from
        // generateDataSet stay in use.
        if (shootDuration != 0 && timelapsedDuration != 0) {
            getDefaultPositions();
        }
        // With nothing stored, the labels keep the layout's own text.
        if(shootDuration != 0){
            tvShootTimeSelect.setText(getHourMinute(shootDuration));

        }
        if(timelapsedDuration != 0){
            tvTimelapsedSelect.setText(String.format(Locale.getDefault(), "%d%s", timelapsedDuration,
                    getString(R.string.system_time_second)));

        }
    }

    /**
     * The uid travels in the arguments so onCreate can read it back, including after the system
     * recreates the fragment.
     */
    public static TimelapsedSettingFragment newInstance(String uid) {
        TimelapsedSettingFragment timelapsedSettingFragment = new TimelapsedSettingFragment();
        Bundle argus = new Bundle();
        argus.putString("uid", uid);
        timelapsedSettingFragment.setArguments(argus);
        return timelapsedSettingFragment;
    }

    /**
     * Shows loading and sends the ON or OFF command to the camera; nothing happens if no camera
     * has been created yet.
     */
    private void sendTimelapsedCtrl(int state) {
        if (mAntsCamera != null) {
            showLoading();
            mAntsCamera.getCommandHelper().setTimelapsedState(state, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                @Override
                public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
                    onResponse(result);
                }

                @Override
                public void onError(int error) {
                    dismissLoading();
                    AntsLog.d(TAG, " failed");
                }

                public void onResponse(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp sMsgAVIoctrlDeviceInfoResp) {
                    AntsLog.d(TAG, " sMsgAVIoctrlDeviceInfoResp: " + sMsgAVIoctrlDeviceInfoResp.v1_lapse_left_time);
                    // On ON, the fragment marks itself capturing, starts polling after the short
                    // delay, and records that a timelapse was started for this uid.
                    if (state == CMD_ON) {
                        AntsLog.d(TAG, "onResult: COMMAND ON");
                        isCapturing = true;
                        startPollingRunnable(DELAY_MILLIS_QUICK);
                        PreferenceHelper.getInstance().put("pref_key_timelapsed" + uid, true);
                        dismissLoading();
                    } else {
                        // On OFF, polling stops and the repository's stopTimelapse is called; its
                        // result closes the loading indicator, and the view shows the remaining
                        // time from the camera's reply.
                        isCapturing = false;
                        stopPollingRunnable();
                        BaseApplication.getInstance().appComponent.getDeviceRepository().stopTimelapse(uid, "5", new BaseObserver<Boolean>() {
                            @Override
                            public void onNext(Boolean result) {
                                AntsLog.d(TAG, " stopTimelapsedPhotographyByUID: " + result);
                                dismissLoading();
                            }
                        });
                        updateTimelapsedView(sMsgAVIoctrlDeviceInfoResp.v1_lapse_left_time);
                    }
                }
            });
        }
    }

    /**
     * Applies a remaining-time value to the screen and sets isCapturing to match. It is skipped
     * once the fragment is not attached, since the views and string resources need it.
     */
    private void updateTimelapsedView(int leftTime) {
        if (!isAdded() || isDetached()) {
            AntsLog.d(TAG, " fragment is detached");
            return;
        }
        // Zero is the idle state: the countdown is hidden, the button offers recording again, and
        // the duration rows are enabled.
        if (leftTime == 0) {
            isCapturing = false;
            tvTimelapsedRemindedTime.setText("");
            tvTimelapsedRemindedTime.setVisibility(View.GONE);
            tvTimeLapsedEnable.setSelected(false);
            tvTimeLapsedEnable.setText(R.string.system_camera_record);
            tvShootTimeLabel.setEnabled(true);
            tvShootTimeSelect.setEnabled(true);
            tvTimelapsedLabel.setEnabled(true);
            tvTimelapsedSelect.setEnabled(true);
        } else {
            tvTimeLapsedEnable.setSelected(true);
            tvTimeLapsedEnable.setText(R.string.system_stop);
            tvShootTimeLabel.setEnabled(false);
            tvShootTimeSelect.setEnabled(false);
            tvTimelapsedLabel.setEnabled(false);
            tvTimelapsedSelect.setEnabled(false);
            // Any non-zero value counts as recording and locks the duration rows, but only a
            // positive value shows the countdown text.
            if (leftTime > 0) {
                tvTimelapsedRemindedTime.setVisibility(View.VISIBLE);
                String hourMinuteSeconds = getHourMinuteSeconds(leftTime);
                tvTimelapsedRemindedTime.setText(hourMinuteSeconds);
            }
            isCapturing = true;
        }
    }

    /**
     * Posting is skipped while a chain is already running, so repeated starts from
     * onDeviceConnected and sendTimelapsedCtrl do not double the polling.
     */
    private void startPollingRunnable(long millis) {
        AntsLog.d(TAG, "startPollingRunnable isPolling： " + isPolling);
        if (isPolling) return;
        mHandler.postDelayed(pollingRunnable, millis);
        isPolling = true;
    }

    /**
     * Resets the view to idle and drops every pending callback on mHandler, but only when polling
     * was on.
     */
    private void stopPollingRunnable() {
        AntsLog.d(TAG, "stopPollingRunnable isPolling： " + isPolling);
        if (!isPolling) return;
        updateTimelapsedView(0);
        mHandler.removeCallbacksAndMessages(null);
        isPolling = false;
    }

    /**
     * Only this dialog gets the constraint listener, so onConstraintWheelScrolled sees scrolls
     * from the shoot wheels; the chosen values come back through onSelected.
     */
    private void showShootDurationDialog() {
        shootDurationDialog = new com.syvolin.devicefunction.timelapse.WheelPickerDialogFragment()
                .setDataSet(dataSetShoot)
                .setDefaultSelectedPositions(defaultSelectedPositionShoot)
                .setLabels(Arrays.asList(getString(R.string.system_time_hour), getString(R.string.system_time_minute)))
                .setOnSelectListener(this)
                .setRepeatDayShow(false)
                .setOnConstraintWheelViewListener(this)
                .setCyclic(false)
                .setBottomButton(true);
        shootDurationDialog.show(getFragmentManager(), "shootDurationDialog");
    }

    private void showTimelapsedDialog() {
        timelapsedDurationDialog = new com.syvolin.devicefunction.timelapse.WheelPickerDialogFragment()
                .setDataSet(dataSetTimelapsed)
                .setDefaultSelectedPositions(defaultSelectedPositionTimelapsed)
                .setLabels(Collections.singletonList(getString(R.string.system_time_second)))
                .setOnSelectListener(this)
                .setRepeatDayShow(false)
                .setCyclic(false)
                .setBottomButton(true);
        timelapsedDurationDialog.show(getFragmentManager(), "timelapsedDurationDialog");
    }


    /**
     * Click dispatch: the enable button starts when it is not selected and asks for confirmation
     * when it is; the duration rows open their pickers only while nothing is recording.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.tvTimeLapsedTips) {
            if (getActivity() != null) {
                TimelapsedSampleDialogFragment.newInstance().show(getFragmentManager());
            }
        } else if (i == R.id.ivTimeLapsedEnable) {
            if (!tvTimeLapsedEnable.isSelected()) {
                whetherOpenTimelapsed();
            } else {
                getHelper().showDialog(
                        R.string.timelapse_hint_confirmEnd,
                        R.string.camera_player_timelapsed_continue,
                        R.string.timelapse_stopNow,
                        new DialogButtonListener() {
                    @Override
                    public void onPositiveClick(SimpleDialogFragment dialog) {
                    }

                    @Override
                    public void onNegativeClick(SimpleDialogFragment dialog) {
                        // The negative button of the confirmation is "stop now", so only it sends
                        // the stop command; the positive "continue" button leaves recording
                        // running.
                        sendTimelapsedCtrl(CMD_OFF);
                    }
                });
            }
        } else if (i == R.id.llTimelapsedShootDuration) {
            if (!isCapturing) {
                showShootDurationDialog();
            } else {
                getHelper().showToast(R.string.timelapse_hint_setDisable);
            }
        } else if (i == R.id.llTimelapsedVideoDuration) {
            if (!isCapturing) {
                showTimelapsedDialog();
            } else {
                getHelper().showToast(R.string.timelapse_hint_setDisable);
            }
        } else if (i == R.id.btnTimelapsedPhotos) {
            ARouter.getInstance()
                    .build("/system/album/timelapsed")
                    .withInt("alertPageType", 2)
                    .withBoolean("canReturn", true)
                    .navigation();
        } else if (i == R.id.tv_subscribe) {
        }

    }

    /**
     * Tells the two pickers apart by comparing object identity with the stored dialog fields. A
     * shoot time over 6 h (21,600 s) is rejected with a toast, e.g. 6 h 30 min = 23,400 s, while
     * exactly 6 h 0 min passes.
     */
    @Override
    public void onSelected(WheelPickerDialogFragment fragment, List<Integer> selectedPositions, String selectedData) {
        if (fragment == shootDurationDialog) {
            if (getTimeInSeconds(selectedPositions) > 6 * 3600) {
                getHelper().showToast(R.string.support_longtime_timelapsed_later);
            } else {
                // The accepted positions become the next preselection, and the seconds are saved
                // per uid and shown.
                defaultSelectedPositionShoot = selectedPositions;
                shootDuration = getTimeInSeconds(selectedPositions);
                PreferenceHelper.getInstance().put("TIMELAPSED_SHOOT_DURATION" + uid, shootDuration);
                tvShootTimeSelect.setText(
                        getHourMinute(shootDuration)
                );
            }
        } else if (fragment == timelapsedDurationDialog) {
            // Every playback-seconds choice is accepted, because the wheel only offers 5 to 30.
            defaultSelectedPositionTimelapsed = selectedPositions;
            timelapsedDuration = getTimeInSeconds(selectedPositions);
            PreferenceHelper.getInstance().put("TIMELAPSED_VIDEO_DURATION" + uid, timelapsedDuration);
            tvTimelapsedSelect.setText(
                    String.format(Locale.getDefault(), "%d%s", timelapsedDuration,
                            getString(R.string.system_time_second))
            );
        }
    }

    @Override
    public void onConstraintWheelScrolled(com.syvolin.devicefunction.timelapse.WheelPickerDialogFragment fragment,
                                          com.syvolin.devicefunction.widget.WheelView firstWheelView,
                                          com.syvolin.devicefunction.widget.WheelView secondWheelView) {
        // While the hour wheel is at 0 and the minute wheel is at position 9 or less, the minute
        // wheel gets smoothScrollTo with 10 minus its position, e.g. position 3 passes 7, over 500
        // ms.
        if(fragment == shootDurationDialog && firstWheelView.getCurrentItem() == 0 && secondWheelView.getCurrentItem() <= 9){
            int offset = 10 - secondWheelView.getCurrentItem();
            secondWheelView.smoothScrollTo(offset, 500);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the uid and builds the wheel data before onCreateView, because initView relies on
        // both.
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        uid = args.getString("uid");
        generateDataSet();
        mDeviceInfo = BaseApplication.Companion.getInstance().appComponent.getDeviceRepository().getDeviceInfo(uid);
        if (mDeviceInfo == null) {
            return;
        }
        smartServiceEnabled = false;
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
        // Stops the poll chain so no queued runnable fires after the fragment is gone.
        stopPollingRunnable();
    }

    /**
     * Entry point once device info is known: a non-zero remaining time means a recording is under
     * way, so polling resumes after the short delay.
     */
    public void onDeviceConnected(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp msg) {
        AntsLog.d(TAG, " onDeviceConnected: .. " + isAdded() + " leftTime: " + msg.v1_lapse_left_time);
        if (msg.v1_lapse_left_time != 0) {
            startPollingRunnable(DELAY_MILLIS_QUICK);
        }
    }

    /**
     * Runs on every resume. It looks up the device, creates and connects a camera, and reads the
     * current timelapse state. Cached device info is applied at once; otherwise a query is sent,
     * and its result goes only to onDeviceConnected.
     */
    private void startFetchDeviceInfo() {
        // 获取设备信息
        mDeviceInfo = BaseApplication.Companion.getInstance().appComponent.getDeviceRepository().getDeviceInfo(uid);
        if (mDeviceInfo == null) return;
        P2PDevice p2PDevice = BaseApplication.Companion.getInstance().appComponent.getDeviceRepository().getP2PDevice(mDeviceInfo);
        mAntsCamera = BaseApplication.Companion.getInstance().appComponent.getDeviceRepository().createCamera(p2PDevice);
        mAntsCamera.connect();
        // With cached info, the view is set first and then polling starts if a recording is
        // running.
        if (mAntsCamera.getCameraInfo() != null && mAntsCamera.getCameraInfo().deviceInfo != null) {
            updateTimelapsedView(mAntsCamera.getCameraInfo().deviceInfo.v1_lapse_left_time);
            onDeviceConnected(mAntsCamera.getCameraInfo().deviceInfo);
        } else {
            mAntsCamera.getCommandHelper().getDeviceInfo(new CameraCommandHelper
                    .OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                @Override
                public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
                    onResponse(result);
                }

                @Override
                public void onError(int error) {

                }

                public void onResponse(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp sMsgAVIoctrlDeviceInfoResp) {
                    onDeviceConnected(sMsgAVIoctrlDeviceInfoResp);
                }
            });
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        startFetchDeviceInfo();
        // This relies on startFetchDeviceInfo having found the device; if the repository returns
        // null, the feature views are left as they are.
        if (mDeviceInfo == null) return;
        // Shows either the unsupported panel or the timelapse controls, based on the device's
        // feature flag.
        if (!mDeviceInfo.isSupportFeature(DeviceFeature.timelapseSupport)) {
           llSmartServiceDisable.setVisibility(View.VISIBLE);
           rlSmartServiceEnable.setVisibility(View.GONE);
        } else {
            llSmartServiceDisable.setVisibility(View.GONE);
           rlSmartServiceEnable.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Polling stops before state is saved; the next onResume restarts it through
        // startFetchDeviceInfo.
        stopPollingRunnable();
    }

    /**
     * Start flow: fresh device info is read first, so the cruise and tracking checks and the
     * "already recording" check use current values.
     */
    private void whetherOpenTimelapsed() {
        if (mAntsCamera == null) return;
        showLoading();
        mAntsCamera.getCommandHelper().getDeviceInfo(new CameraCommandHelper
                .OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
            @Override
            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
                onResponse(result);
            }

            @Override
            public void onError(int error) {
                dismissLoading();
                AntsLog.d(TAG, "onError: " + error);
            }

            public void onResponse(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp sMsgAVIoctrlDeviceInfoResp) {
                // End time in epoch seconds: now plus the shoot duration, e.g. a clock of
                // 1,000,000 ms and 7200 s gives (1,000,000 + 7,200,000) / 1000 = 8200.
                long endTime = (System.currentTimeMillis() + (shootDuration * 1000)) / 1000;
                int timelapsedTime = timelapsedDuration;
                // 开启延时拍摄
                AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp obj = sMsgAVIoctrlDeviceInfoResp;
                AntsLog.d(TAG, "obj: " + obj.v1_lapse_left_time + " endTime: " + endTime + " timelapsedTime: " + timelapsedTime);

                AVIOCTRLDEFs.SMsgAVIoctrlPTZInfoResp pizInfo = obj.pizInfo;
                if (pizInfo != null) {
                    if ((mDeviceInfo.isSupportFeature(DeviceFeature.motionTrackSupport) ||
                            mDeviceInfo.isSupportFeature(DeviceFeature.motionCruiseSuppport))) {

                        // When the device supports tracking or cruising and either is active, the
                        // start is refused with a dialog naming the active mode. These returns
                        // dismiss the loading indicator first.
                        if (pizInfo.curiseState == 1 && pizInfo.motionTrackState == 1) {
                            dismissLoading();
                            String format = String.format(getString(R.string.timelapse_hint_openFailedReason), getString(R.string.camera_motionTrack_tyoe));
                            getHelper().showDialog(format, R.string.system_got, dialogClickListener);
                            return;
                        } else if (pizInfo.curiseState == 1) {
                            dismissLoading();
                            String format = String.format(getString(R.string.timelapse_hint_openFailedReason), getString(R.string.camera_autoCruise_auto));
                            getHelper().showDialog(format,R.string.system_got, dialogClickListener);
                            return;
                        } else if (pizInfo.motionTrackState == 1) {
                            dismissLoading();
                            String format = String.format(getString(R.string.timelapse_hint_openFailedReason), getString(R.string.camera_motionTrack_tag));
                            getHelper().showDialog(format,R.string.system_got, dialogClickListener);
                            return;
                        }
                    }
                }
                // Both durations must be set. A non-zero remaining time from the device means a
                // recording is already running, so only a toast is shown.
                if (shootDuration != 0 && timelapsedDuration != 0) {
                    dismissLoading();
                    if(obj.v1_lapse_left_time == 0){
                        // The repository start goes first, and the camera's ON command is sent
                        // only when it reports true; a false result leaves the camera untouched
                        // and shows a failure toast.
                        showLoading();
                        BaseApplication.getInstance().appComponent.getDeviceRepository().startTimelapse(uid, String.valueOf(endTime), String.valueOf(timelapsedTime), new BaseObserver<Boolean>() {
                            @Override
                            public void onNext(Boolean result) {
                                dismissLoading();
                                if(result){
                                    sendTimelapsedCtrl(CMD_ON);
                                } else {
                                    getHelper().showToast(R.string.timelapse_hint_startFailed);
                                }
                            }
                        });
                    }else{
                        getHelper().showToast(R.string.timelapse_hint_recording);
                    }
                } else {
                    getHelper().showDialog(R.string.timelapse_hint_settingDurationFirst,R.string.ok, dialogClickListener);
                }
            }
        });
    }

}
