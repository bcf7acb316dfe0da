/*
 * Shows and edits a camera's scheduled power-on and power-off times. onCreate builds the hour and
 * minute wheel data, then opens and connects the camera and fetches the device's server-side info.
 * The fetch callback stores both schedules and the device timezone, then calls updateView. Tapping
 * a schedule row opens a wheel picker filled in from the stored schedule. Both a picker selection
 * (onSelect) and a toggle of the master switch (onSwitchChanged) build fresh copies of both
 * schedules and send them together through setSchedulePower. On success, setSchedulePower replaces
 * mScheduleOn and mScheduleOff and redraws the view.
 */
package com.dorvania.yicamera.activity.camera.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.base.AntsCameraManagerProxy;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.DeviceServerInfo;
import com.dorvania.yicamera.bean.ServerDeviceInfoPowerSchedule;
import com.dorvania.yicamera.bean.YiEvent;
import com.dorvania.yicamera.constants.PlatformConst;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.fragment.WheelPickerDialogFragment;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.dorvania.yicamera.util.AppDateUtil;
import com.dorvania.yicamera.util.CameraUtil;
import com.dorvania.yicamera.view.LabelLayout;
import com.dorvania.yicamera.view.zjSwitch;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.cloud.newCloud.bean.DeviceCloudInfo;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.syvolin.log.AntsLog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class CameraSchedulePowerActivity extends SimpleBarRootActivity implements com.dorvania.yicamera.view.OnSwitchChangedListener {

    private static final String TAG = "CameraSchedulePowerActivity";

    private TextView tvDescriptionOff;
    private TextView tvDescriptionOn;
    private LinearLayout llSchedulePowerSubItems;

    private zjSwitch swSchedulePower;
    private WheelPickerDialogFragment mPickerDialogOn;
    private WheelPickerDialogFragment mPickerDialogOff;
    private DeviceServerInfo mServerDeviceInfo;
    private ServerDeviceInfoPowerSchedule mScheduleOn;
    private ServerDeviceInfoPowerSchedule mScheduleOff;

    /**
     * Time zone ID used when computing the next occurrence of a picked time. It is replaced by the
     * server's timezone once device info loads, so a pick made before then uses this default. An
     * ID that TimeZone does not recognise falls back to GMT.
     */
    private String mTimeZone = "GMT+8";//时区格式为GMT+8

    private AntsCamera mAntsCamera;
    private DeviceInfo mDeviceInfo;

    private String uid;

    /**
     * Index 0 is the hour column and index 1 the minute column, matching the order of the
     * positions list the picker returns.
     */
    private List<String> wheelLabels;
    private List<String[]> wheelDataSet;

    /**
     * Builds 24 zero-padded hours ("00" to "23") and 60 zero-padded minutes ("00" to "59"), so
     * each wheel position equals its numeric value. getSelectedPos and getScheduleTime both rely
     * on that.
     */
    private void generateDataSetAndLabel() {
        String[] hours = new String[24];
        for (int i = 0; i < hours.length; i++) {
            hours[i] = String.format(Locale.getDefault(), "%02d", i);
        }
        String[] minutes = new String[60];
        for (int i = 0; i < minutes.length; i++) {
            minutes[i] = String.format(Locale.getDefault(), "%02d", i);
        }
        wheelDataSet = Arrays.asList(hours, minutes);
        wheelLabels = Arrays.asList(getString(R.string.camera_setting_power_schedule_hour), getString(R.string.camera_setting_power_schedule_minute));
    }

    /**
     * A missing schedule, or a time that is not exactly 10 characters, falls back to the "once"
     * label plus 8:00 for power-on and 22:00 for any other type. Otherwise characters 6–7 are read
     * as the hour and 8–9 as the minute, after the repeater's cycle text. For example, a time
     * ending in "0730" shows as "<cycle> 07:30".
     */
    private String getDes(ServerDeviceInfoPowerSchedule server, String type) {
        if (server == null || TextUtils.isEmpty(server.time) || server.time.length() != 10) {
            if ("schedule_power_on".equals(type)) {
                return getString(R.string.camera_setting_alarm_customize_once) + " 8:00";
            } else {
                return getString(R.string.camera_setting_alarm_customize_once) + " 22:00";
            }
        }
        String hour = server.time.substring(6, 8);
        String minute = server.time.substring(8, 10);
        return CameraUtil.getCycleText(this, server.repeater) + " " + hour + ":" + minute;
    }

    private String getSelectedDays(ServerDeviceInfoPowerSchedule server) {
        if (server == null) {
            return "";
        } else {
            return server.repeater;
        }
    }

    /**
     * Both entries stay null when the time is unusable; getSelectedPos detects this with
     * TextUtils.isEmpty.
     */
    private String[] getHourMinute(ServerDeviceInfoPowerSchedule server) {
        String[] hourMinute = new String[2];
        if (server == null || TextUtils.isEmpty(server.time) || server.time.length() != 10) {
            return hourMinute;
        } else {
            hourMinute[0] = server.time.substring(6, 8);
            hourMinute[1] = server.time.substring(8, 10);
        }
        return hourMinute;
    }

    /**
     * The default positions 8:00 and 22:00 match the fallbacks in getDes, and a stored time
     * overrides them. Because positions equal values, a stored "07" becomes position 7. Any type
     * other than "schedule_power_on" is treated as power-off.
     */
    private List<Integer> getSelectedPos(String type) {
        List<Integer> list;
        String[] hourMinute;
        boolean isOn = type.equals("schedule_power_on");
        if (isOn) {
            list = Arrays.asList(8, 0);
            hourMinute = getHourMinute(mScheduleOn);
        } else {
            list = Arrays.asList(22, 0);
            hourMinute = getHourMinute(mScheduleOff);
        }
        if (!TextUtils.isEmpty(hourMinute[0]) && !TextUtils.isEmpty(hourMinute[1])) {
            list = Arrays.asList(Integer.parseInt(hourMinute[0]), Integer.parseInt(hourMinute[1]));
        }
        return list;
    }

    /**
     * Shows loading until either callback fires. The Bundle variant and a null result both leave
     * the schedules untouched and skip updateView, so the switch keeps its initial state.
     */
    private void getServerDeviceInfo() {
        showLoading();
        DevicesManager.getInstance().getServerDeviceInfo(uid, new ResultCallback<DeviceServerInfo>() {
            @Override
            public void onResult(int code, Bundle result) {
                dismissLoading();
            }

            @Override
            public void onResult(int code, DeviceServerInfo result) {
                dismissLoading();
                if (result != null) {
                    AntsLog.d(TAG, " result: " + result.appParam);
                    mServerDeviceInfo = result;
                    // From here on, schedule times are computed in the device's zone rather than
                    // the phone's.
                    mTimeZone = mServerDeviceInfo.timezone;

                    AntsLog.d(TAG, " mServerDeviceInfo.mTimeZone: " + mServerDeviceInfo.timezone);

                    mScheduleOn = result.powerOnSchedule;
                    mScheduleOff = result.powerOffSchedule;
                    updateView();
                }
            }
        });
    }

    /**
     * Turns picked wheel positions into the stored time string for the next occurrence of that
     * clock time in mTimeZone. Missing positions or wheel data return the type's default period
     * instead. For example, at 21:30 in the device zone, picking 22:00 keeps today's date, while
     * picking 08:00 or 21:30 moves the date to tomorrow.
     */
    private String getScheduleTime(List<Integer> positions, String type) {
        if (positions == null || wheelDataSet == null || wheelDataSet.get(0) == null || wheelDataSet.get(1) == null) {
            return ServerDeviceInfoPowerSchedule.getDefaultSchedulePeriod(type);
        }
        AntsLog.d(TAG, " ----------------- wheelDataSet.get(0)[positions.get(0)] = " + wheelDataSet.get(0)[positions.get(0)]);
        AntsLog.d(TAG, " ----------------- wheelDataSet.get(1)[positions.get(1)] = " + wheelDataSet.get(1)[positions.get(1)]);
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(mTimeZone));
        int newHour = Integer.valueOf(wheelDataSet.get(0)[positions.get(0)]);
        int newMinute = Integer.valueOf(wheelDataSet.get(1)[positions.get(1)]);
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = calendar.get(Calendar.MINUTE);
        calendar.set(Calendar.HOUR_OF_DAY, newHour);
        calendar.set(Calendar.MINUTE, newMinute);
        calendar.set(Calendar.SECOND, 0);
        // Uses <= on minutes, so a time equal to the current minute counts as passed and goes to
        // the next day.
        if (newHour < currentHour || (newHour == currentHour && newMinute <= currentMinute)) {
            // 24 * 3600 * 1000 = 86,400,000 ms, one day forward.
            calendar.setTimeInMillis(calendar.getTimeInMillis() + 24 * 3600 * 1000);
        }
        // The hour and minute are appended straight from the wheel strings, so they are already
        // two digits and fill characters 6–9 that getDes and getHourMinute read back.
        return AppDateUtil.formatDateInZone(calendar.getTimeInMillis(), mTimeZone) + wheelDataSet.get(0)[positions.get(0)] + wheelDataSet.get(1)[positions.get(1)];
    }

    /**
     * Lets each non-null schedule refresh its time from the server info, then saves both schedules
     * in one request. The stored fields change only in the Object callback.
     */
    private void setSchedulePower(ServerDeviceInfoPowerSchedule on, ServerDeviceInfoPowerSchedule off) {
        showLoading();
        if (on != null) {
            on.updateScheduleTime(mServerDeviceInfo);
        }
        if (off != null) {
            off.updateScheduleTime(mServerDeviceInfo);
        }
        DevicesManager.getInstance().saveDevicePowerSchedule(mServerDeviceInfo, on, off, new ResultCallback() {
            @Override
            public void onResult(int code, Bundle result) {
                // The stored schedules are not replaced here, so updateView redraws the previous
                // state and resets a switch the user just toggled.
                dismissLoading();
                updateView();
            }

            @Override
            public void onResult(int code, Object result) {
                dismissLoading();
                AntsLog.d(TAG, " setServerDeviceInfoSchedulePower success");
                mScheduleOn = on;
                mScheduleOff = off;
                updateView();
                // After the save is accepted, a sync is triggered for this device.
                DevicesManager.getInstance().triggerSyncByUid(uid);
            }
        });
    }

    /**
     * Does nothing until both schedules are loaded. The switch shows off when both schedules are
     * disabled. It also shows off when the device has the TIME_POWERON extended ability but no
     * active, bound cloud service. The sub-items are visible only while the switch is checked, and
     * both descriptions are refreshed every time.
     */
    private void updateView() {
        if (mScheduleOn == null || mScheduleOff == null) {
            return;
        }
        if (mScheduleOn.enable == 0 && mScheduleOff.enable == 0) {
            swSchedulePower.setChecked(false);
        } else {
            // 是否购买了云存储
            DeviceCloudInfo deviceCloudInfo = CloudManager.getInstance().getDeviceCloudInfo(mDeviceInfo.UID);
            // All three conditions must hold: the cloud info exists, is in service and is bound.
            boolean isUseCloud = deviceCloudInfo != null && deviceCloudInfo.isInService() && deviceCloudInfo.hasBind() ? true : false;
            if (mDeviceInfo.isAbilityEx(PlatformConst.Abilities.TIME_POWERON) && !isUseCloud) {
                swSchedulePower.setChecked(false);
            } else {
                swSchedulePower.setChecked(true);
            }
        }
        llSchedulePowerSubItems.setVisibility(swSchedulePower.isChecked() ? View.VISIBLE : View.GONE);
        tvDescriptionOn.setText(getDes(mScheduleOn, "schedule_power_on"));
        tvDescriptionOff.setText(getDes(mScheduleOff, "schedule_power_off"));
    }

    /**
     * Each tap builds a new picker and keeps it in its field, because onSelect decides which
     * schedule was edited by comparing fragment references. Tapping the whole power row sends the
     * inverted switch state through onSwitchChanged without changing the switch first.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llCameraSchedulePowerOn:
                mPickerDialogOn = (WheelPickerDialogFragment)
                        new WheelPickerDialogFragment()
                                .setDataSet(wheelDataSet)
                                .setLabels(wheelLabels)
                                .setRepeatDayShow(true)
                                .setCyclic(true)
                                .setDefaultSelectedPositions(getSelectedPos("schedule_power_on"))
                                .setSelectedDays(getSelectedDays(mScheduleOn))
                                .setOnSelectListener(new WheelPickerDialogFragment.OnSelectListener() {
                                    @Override
                                    public void onSelected(WheelPickerDialogFragment fragment, List<Integer> position, String selectedDays) {
                                        onSelect(fragment, position, selectedDays);
                                    }
                                });
                mPickerDialogOn.show(getSupportFragmentManager(), "mPickerDialogOn");
                break;
            case R.id.llCameraSchedulePowerOff:
                mPickerDialogOff = (WheelPickerDialogFragment)
                        new WheelPickerDialogFragment()
                                .setDataSet(wheelDataSet)
                                .setLabels(wheelLabels)
                                .setRepeatDayShow(true)
                                .setCyclic(true)
                                .setDefaultSelectedPositions(getSelectedPos("schedule_power_off"))
                                .setSelectedDays(getSelectedDays(mScheduleOff))
                                .setOnSelectListener(new WheelPickerDialogFragment.OnSelectListener() {
                                    @Override
                                    public void onSelected(WheelPickerDialogFragment fragment, List<Integer> position, String selectedDays) {
                                        onSelect(fragment, position, selectedDays);
                                    }
                                });
                mPickerDialogOff.show(getSupportFragmentManager(), "mPickerDialogOff");
                break;
            case R.id.llCameraSchedulePower:
                onSwitchChanged(swSchedulePower, !swSchedulePower.isChecked());
                break;
            default:
                break;
        }
    }

    /**
     * A "type" extra of 0 (also the default when absent) selects the timed-wakeup title; any other
     * value selects the power on/off title. An unknown uid finishes the activity before any camera
     * is opened or fetch started. onSwitchChanged later checks the connection started here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_schedule_power);
        int type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            setTitle(R.string.cameraSetting_alarm_timed_wakeup);// 定时开机
        } else {
            setTitle(R.string.camera_setting_timing_power_on_off_title);
        }
        LabelLayout llCameraSchedulePowerOn = (LabelLayout) findView(R.id.llCameraSchedulePowerOn);
        tvDescriptionOn = (TextView) llCameraSchedulePowerOn.getDescriptionView();
        LabelLayout llSchedulePowerOff = (LabelLayout) findView(R.id.llCameraSchedulePowerOff);
        tvDescriptionOff = (TextView) llSchedulePowerOff.getDescriptionView();
        llCameraSchedulePowerOn.setOnClickListener(this);
        llSchedulePowerOff.setOnClickListener(this);

        llSchedulePowerSubItems = (LinearLayout) findView(R.id.llSchedulePowerSubItems);
        LabelLayout llCameraSchedulePower = (LabelLayout) findView(R.id.llCameraSchedulePower);
        llCameraSchedulePower.setOnClickListener(this);
        swSchedulePower = (zjSwitch) llCameraSchedulePower.getIndicatorView();
        swSchedulePower.setOnSwitchChangedListener(this);
        generateDataSetAndLabel();
        uid = getIntent().getStringExtra("uid");
        mDeviceInfo = DevicesManager.getInstance().getDeviceByUid(uid);
        if (mDeviceInfo == null) {
            finish();
            return;
        }
        mAntsCamera = AntsCameraManagerProxy.openCamera(mDeviceInfo.toP2PDevice());
        mAntsCamera.connect();
        getServerDeviceInfo();
    }

    /**
     * Starts both schedules from defaults and copies the current repeater, enable flag and any
     * non-empty time into them. It then changes only the schedule whose picker fired: enables it,
     * sets its repeat days and sets its next-occurrence time. The other schedule is resent as it
     * was, because the save always carries both. For example, picking 07:30 on the power-on picker
     * sends an enabled 07:30 power-on alongside the existing power-off unchanged.
     */
    public void onSelect(WheelPickerDialogFragment fragment, List<Integer> position, String selectedDays) {
        ServerDeviceInfoPowerSchedule newOn = ServerDeviceInfoPowerSchedule.getDefaultServerDeviceInfoPowerSchedule("schedule_power_on");
        ServerDeviceInfoPowerSchedule newOff = ServerDeviceInfoPowerSchedule.getDefaultServerDeviceInfoPowerSchedule("schedule_power_off");
        if (mScheduleOn != null) {
            newOn.repeater = mScheduleOn.repeater;
            if (!TextUtils.isEmpty(mScheduleOn.time)) {
                newOn.time = mScheduleOn.time;
            }
            newOn.enable = mScheduleOn.enable;
        }
        if (mScheduleOff != null) {
            newOff.repeater = mScheduleOff.repeater;
            if (!TextUtils.isEmpty(mScheduleOff.time)) {
                newOff.time = mScheduleOff.time;
            }
            newOff.enable = mScheduleOff.enable;
        }
        if (fragment == mPickerDialogOn) {
            newOn.enable = 1;
            newOn.repeater = selectedDays;
            String result = getScheduleTime(position, "schedule_power_on");
            newOn.time = result;
        } else if (fragment == mPickerDialogOff) {
            newOff.enable = 1;
            newOff.repeater = selectedDays;
            String result = getScheduleTime(position, "schedule_power_off");
            newOff.time = result;
        }
        setSchedulePower(newOn, newOff);
    }


    /**
     * When the camera is not connected, the switch is restored and an error is shown.
     */
    @Override
    public void onSwitchChanged(zjSwitch switchButton, boolean isChecked) {
        if (!mAntsCamera.isConnected()) {
            // If the switch already shows the requested state (it was toggled directly), it is
            // flipped back. If not (the row-tap path), it is left as is. For example, checked with
            // isChecked true becomes unchecked.
            switchButton.setChecked(switchButton.isChecked() == isChecked ? !switchButton.isChecked() : switchButton.isChecked());
            getHelper().showErrorMessage(R.string.camera_status_disconnected);
        } else {
            if (switchButton == swSchedulePower) {
                // Requires the TIME_POWERON extended ability to be usable; otherwise the switch is
                // set to the opposite of the requested state.
                if (mAntsCamera.isConnected() && mDeviceInfo.isDeviceExAbilityCanUse(PlatformConst.Abilities.TIME_POWERON)) {
                    StatisticHelper.reportYiEvent(this, YiEvent.TimeSwitchClick);
                    ServerDeviceInfoPowerSchedule newOn = ServerDeviceInfoPowerSchedule.getDefaultServerDeviceInfoPowerSchedule("schedule_power_on");
                    ServerDeviceInfoPowerSchedule newOff = ServerDeviceInfoPowerSchedule.getDefaultServerDeviceInfoPowerSchedule("schedule_power_off");
                    if (mScheduleOn != null) {
                        newOn.repeater = mScheduleOn.repeater;
                        if (!TextUtils.isEmpty(mScheduleOn.time)) {
                            newOn.time = mScheduleOn.time;
                        }
                    }
                    if (mScheduleOff != null) {
                        newOff.repeater = mScheduleOff.repeater;
                        if (!TextUtils.isEmpty(mScheduleOff.time)) {
                            newOff.time = mScheduleOff.time;
                        }
                    }
                    // The old enable flags are not copied: both schedules take the switch state,
                    // so one toggle turns power-on and power-off on or off together while keeping
                    // their times and repeat days.
                    newOn.enable = isChecked ? 1 : 0;
                    newOff.enable = isChecked ? 1 : 0;
                    setSchedulePower(newOn, newOff);
                } else {
                    switchButton.setChecked(!isChecked);
                }
            }
        }
    }

}
