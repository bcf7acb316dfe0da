/*
 * Shows a camera's memory card usage and status and lets the user choose how it records, sending
 * each choice to the camera through its command helper and returning the final choice to the
 * caller. onCreate reads the device, card sizes and current plan from the launching intent and
 * opens the camera. It then fills the card panel through setSDstatus before setting up the
 * record-mode rows. Taps arrive in onClick: mode rows send a plan or motion-record command at
 * once, the custom-time row opens an editor whose answer comes back in onActivityResult, and the
 * format and unmount commands either refresh the panel or close the screen. isAllDayRecord,
 * isFullTime, timePeriods and repeats hold the current choice, and resultData returns them when
 * the screen is left.
 */
package com.dorvania.yicamera.activity.camera.setting;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.AntsCameraManagerProxy;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.util.AppDateUtil;
import com.dorvania.yicamera.view.LabelLayout;
import com.dorvania.yicamera.view.zjSwitch;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.log.AntsLog;

import java.util.ArrayList;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 摄像机存储卡-录像回看设置
 */

public class CameraSdcardNewRecordWayActivity extends SimpleBarRootActivity implements View.OnClickListener, com.dorvania.yicamera.view.OnSwitchChangedListener {
    private static final String TAG = "CameraSdcardRecordWayActivity";

    private LabelLayout llCustomTime, llFullTime, llRecordSwitch, llAllRecord, llTimerRecord, llEventRecord;
    private zjSwitch zjRecordSwitch;
    private LinearLayout llRecordWay;
    private ImageView ivFullTimeTitle, ivCustomTimeTitle, ivAllRecord, ivTimerRecord, ivEventRecord;
    private PopupWindow popupWindow;
    private WheelView wvStartTime, wvEndTime;
    private TextView popAlertDateText;
    private TextView customizeSave;
    private RelativeLayout custormRepeat;
    /**
     * Day labels from resources; a day number n in a repeat string is shown as alertDates[n - 1].
     */
    private String[] alertDates;
    /**
     * Comma-separated day numbers of the plan being edited, for example "2,3,4,5,6"; read by the
     * no-argument getCurrentAlertDateText and written into the JSON by sureAlarmTime.
     */
    private String currentAlertIndex;
    /**
     * Plan hours shown in the wheels and labels; they stay 8 and 18 until initData or
     * sureAlarmTime replaces them.
     */
    private int start = 8, end = 18;
    private TextView tvCustomTime, tvTimerRecord;
    /**
     * True when the full-time row is chosen rather than the custom-time row; sent as 1 or 0 by
     * setOldTimerVideoPlanTime and returned as the timerVideo extra.
     */
    private boolean isFullTime;
    private DeviceInfo mDevice;
    private String uid;
    /**
     * Card capacity and free space, taken from the intent or from the latest format reply; used
     * only to fill the usage bar.
     */
    private int totalSize, freeSize;
    private boolean sdUmoutSupport;
    /**
     * timePeriods is the JSON plan string from the caller or the custom editor; repeats is the
     * JSON built by sureAlarmTime and returned as the Timeperiods extra.
     */
    private String repeats, timePeriods;
    private ArrayList<String> list;
    /**
     * Assigned in setSDstatus, so it stays null when no device was found for the uid.
     */
    private LabelLayout llUmountSDcard;
    /**
     * Command channel to the camera, opened only when a device is found; every command method here
     * goes through it.
     */
    private AntsCamera mAntsCamera;
    /**
     * 录像方式：1 全天录像，0 或 3 事件录像
     */
    private int isAllDayRecord = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_sdcard_record_way);
        setTitle(R.string.storage_SDcard_record);
        // The uid selects the device; with no uid or no match, mDevice stays null and the card
        // panel is left as laid out.
        uid = getIntent().getStringExtra("uid");
        if (!TextUtils.isEmpty(uid)) {
            mDevice = DevicesManager.getInstance().getDeviceByUid(uid);
        }
        // Current mode from the caller, defaulting to 1 (all-day); see isAllDayRecord for the
        // values.
        isAllDayRecord = getIntent().getIntExtra("alertFlag", 1);
        timePeriods = getIntent().getStringExtra("Timeperiods");
        Log.d("sureAlarmTime", "------- isAllDayRecord = " + isAllDayRecord);
        Log.d("sureAlarmTime", "------- timePeriods = " + timePeriods);
        totalSize = getIntent().getIntExtra("sdTotalSize", 0);
        freeSize = getIntent().getIntExtra("sdFreeSize", 0);
        sdUmoutSupport = getIntent().getBooleanExtra("sdUmoutSupport", false);
        alertDates = getResources().getStringArray(R.array.alert_calendar_time);
        if (mDevice != null) {
            mAntsCamera = AntsCameraManagerProxy.openCamera(mDevice.toP2PDevice());
            // setSDstatus must run before the unmount row is touched below, because setSDstatus is
            // what looks up llUmountSDcard.
            setSDstatus();

            // The unmount row is shown only for H21 devices whose caller reported unmount support;
            // every other case hides it.
            if (mDevice.isDeviceH21()) {
                if (sdUmoutSupport) {
                    llUmountSDcard.setVisibility(View.VISIBLE);
                } else {
                    llUmountSDcard.setVisibility(View.GONE);
                }
            } else {
                llUmountSDcard.setVisibility(View.GONE);
            }

            if (mDevice.isDeviceH18()) {
                findView(R.id.tvSDVolumeHint).setVisibility(View.VISIBLE);
            }
        }
        // The timerVideo extra is 1 for full time, and a missing extra also counts as full time.
        isFullTime = getIntent().getIntExtra("timerVideo", 1) == 1;
        llFullTime = (LabelLayout) findView(R.id.internationalFullTime);
        llCustomTime = (LabelLayout) findView(R.id.internationalCustomTime);
        ivFullTimeTitle = llFullTime.getIconView();
        ivCustomTimeTitle = llCustomTime.getIconView();
        ivFullTimeTitle.setSelected(isFullTime);
        ivCustomTimeTitle.setSelected(!isFullTime);
        llFullTime.setOnClickListener(this);
        llCustomTime.setOnClickListener(this);

        tvCustomTime = (TextView) llCustomTime.getDescriptionView();

        llRecordSwitch = (LabelLayout) findView(R.id.llRecordSwitch);
        llRecordSwitch.setOnClickListener(this);
        zjRecordSwitch = (zjSwitch) llRecordSwitch.getIndicatorView();
        llRecordWay = (LinearLayout) findView(R.id.llRecordWay);
        llAllRecord = (LabelLayout) findView(R.id.llAllRecord);
        llAllRecord.setOnClickListener(this);
        ivAllRecord = llAllRecord.getIconView();
        ivAllRecord.setImageResource(R.drawable.ic_radio);

        llTimerRecord = (LabelLayout) findView(R.id.llTimerRecord);
        llTimerRecord.setOnClickListener(this);
        ivTimerRecord = llTimerRecord.getIconView();
        llEventRecord = (LabelLayout) findView(R.id.llEventRecord);
        llEventRecord.setOnClickListener(this);
        ivEventRecord = llEventRecord.getIconView();
        tvTimerRecord = (TextView) llTimerRecord.getDescriptionView();

        // The record switch and timer rows start hidden and the switch row is disabled, so the
        // mode rows are the only visible choice.
        llRecordSwitch.setVisibility(View.GONE);
        zjRecordSwitch.setVisibility(View.GONE);
        llRecordSwitch.setEnabled(false);
        llTimerRecord.setVisibility(View.GONE);
        // With card status 5 (shown as not found by setSDstatus), neither mode is marked and both
        // rows are disabled. Otherwise 1 marks all-day and 0 marks event, so a 3 from the caller
        // leaves both unmarked.
        if (mDevice == null || mDevice.sdStatus != 5) {
            ivAllRecord.setSelected(isAllDayRecord == 1);
            ivEventRecord.setSelected(isAllDayRecord == 0);
        } else {
            llAllRecord.setEnabled(false);
            llEventRecord.setEnabled(false);
        }


        if (mDevice != null && mDevice.isSupportTimedRecording()) {
            findView(R.id.tvTimerVideo).setVisibility(View.VISIBLE);
            findView(R.id.llOldTimerVideo).setVisibility(View.VISIBLE);
        }

        // Battery-powered devices get no record-mode section at all, which overrides the
        // visibility set above.
        if (mDevice != null && mDevice.poweredByBattery()) {
            llRecordSwitch.setVisibility(View.GONE);
            llRecordWay.setVisibility(View.GONE);
            findView(R.id.tvRecordWay).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Fills the card panel from totalSize, freeSize and mDevice.sdStatus and wires the format and
     * unmount rows. It reads mDevice, so it runs only when a device is set, and the format reply
     * calls it again.
     */
    private void setSDstatus() {
        ProgressBar sdcardSizeProgressBar = (ProgressBar) findViewById(R.id.barSDcardSize);
        TextView tvSDCardSize = (TextView) findViewById(R.id.tvSDCardSize);
        LabelLayout llFormatSDcard = (LabelLayout) findView(R.id.llFormatSDcard2);
        llUmountSDcard = (LabelLayout) findViewById(R.id.llUmountSDcard);
        llUmountSDcard.setEnabled(true);
        llUmountSDcard.setOnClickListener(this);
        // Skipped when totalSize is 0, which also avoids dividing by zero. Example: total 1000 and
        // free 250 give progress 750 of 1000 and text ending in 75%, from Math.round(750 * 100.0 /
        // 1000).
        if (totalSize > 0) {
            sdcardSizeProgressBar.setMax(totalSize);
            sdcardSizeProgressBar.setProgress(totalSize - freeSize);
            tvSDCardSize.setText(getString(R.string.yiiot_SDCardUsed) + " " + (Math.round((totalSize - freeSize) * 100.0 / totalSize)) + "%");
        }
        llFormatSDcard.setEnabled(true);
        llFormatSDcard.setOnClickListener(this);

        View llSDCardSize = findViewById(R.id.llSDCardSize);
        llSDCardSize.setVisibility(View.VISIBLE);
        llFormatSDcard.setVisibility(View.VISIBLE);
        // Each known status sets the format row's subtitle; a status outside 0 to 5 leaves the
        // panel as set above.
        switch (mDevice.sdStatus) {
            case 0:
                llFormatSDcard.getSubtitleView().setText(R.string.sdcard_normal);
                break;
            case 2:
                llFormatSDcard.getSubtitleView().setText(R.string.sdcard_need_format);
                // Status 2 also offers the format prompt, limited to once a day by
                // showFormatSdcard.
                showFormatSdcard(true);
                break;
            case 3:
                llFormatSDcard.getSubtitleView().setText(R.string.sdcard_format_fail);
                break;
            case 1:
                llFormatSDcard.getSubtitleView().setText(R.string.sdcard_slow);
                // Status 1 hides the format row but keeps its space in the layout.
                llFormatSDcard.setVisibility(View.INVISIBLE);
                break;
            case 4:
                llFormatSDcard.getSubtitleView().setText(R.string.sdcard_small);
                break;
            // Status 5 hides the usage bar and greys out and disables the format row.
            case 5:
                llSDCardSize.setVisibility(View.GONE);
                llFormatSDcard.setEnabled(false);
                llFormatSDcard.getTitleView().setTextColor(getResources().getColor(R.color.label_subtitle_color));
                llFormatSDcard.getSubtitleView().setText(R.string.sdcard_not_find);
                break;
        }
    }

    /**
     * Asks for confirmation and, on confirm, sends the format command. Both buttons report the
     * choice to StatisticHelper; the confirm side reports right after sending, not after the
     * reply.
     */
    private void doFormatSDCard() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_format_sdcard_confirm_tip, null);
        SimpleDialogFragment.newInstance()
                .setContentView(dialogView)
                .setContentGravity(Gravity.NO_GRAVITY)
                .setTitle(getString(R.string.storage_formatCard))
                .setLeftButtonText(getString(R.string.system_cancel))
                .setRightButtonText(getString(R.string.system_confirm2))
                .setLeftButtonTextColor(R.color.alert_time_read)
                .setRightButtonTextColor(R.color.label_title_color)
                .setDialogClickListener(new DialogButtonListener() {
                    @Override
                    public void onLeftButtonClick(SimpleDialogFragment dialog) {
                        StatisticHelper.reportFormat(CameraSdcardNewRecordWayActivity.this, false);
                    }

                    @Override
                    public void onRightButtonClick(SimpleDialogFragment dialog) {
                        showLoading();
                        mAntsCamera.getCommandHelper().formatTfCard(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                            @Override
                            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
                                dismissLoading();
                                // On success, the device record and sizes take the reply's values
                                // and the panel is redrawn before the screen closes.
                                mDevice.sdStatus = result.tfstat;
                                totalSize = result.total;
                                freeSize = result.free;
                                setSDstatus();
                                Intent intent = new Intent(CameraSdcardNewRecordWayActivity.this, MainActivity.class);//回到首页
                                // CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity
                                // and drops the screens above it, then this screen finishes. The
                                // message shown depends on whether the device is H21.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                                CameraSdcardNewRecordWayActivity.this.finish();

                                if (mDevice.isDeviceH21()) {
                                    getHelper().showMessage(R.string.format_in_process_please_wait);
                                } else {
                                    getHelper().showMessage(R.string.format_success_wait_restart);
                                }
                            }

                            @Override
                            public void onError(int errorCode) {
                                // On failure only the loading indicator is removed; the dialog's
                                // choice was still reported as confirmed.
                                dismissLoading();
                            }
                        });
                        StatisticHelper.reportFormat(CameraSdcardNewRecordWayActivity.this, true);
                    }
                })
                .show(getSupportFragmentManager());
    }

    /**
     * 下发录像计划（新协议）
     */
    private void setTimerVideoPlanTime(String times) {
        // Builds a plan from the JSON string and sends it with isAllDayRecord through the
        // new-protocol command. Every caller here passes an empty string, which leaves the array
        // null, so the plan goes out with an empty time list and only the mode value counts.
        showLoading();
        AVIOCTRLDEFs.RecordPlan recordPlan = new AVIOCTRLDEFs.RecordPlan();
        AntsLog.e("setTimerVideoPlanTime", "setTimerVideoPlanTime repeats = " + times);
        AntsLog.e("setTimerVideoPlanTime", "setTimerVideoPlanTime isAllDayRecord = " + isAllDayRecord);
        JSONArray array = null;
        try {
            array = TextUtils.isEmpty(times) ? null : new JSONArray(times);
        } catch (Exception e2) {
            AntsLog.e("TAG", "parse repeat days error " + e2.toString());
            e2.printStackTrace();
        }
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                AVIOCTRLDEFs.RecordPlan.RecordTime recordTime = new AVIOCTRLDEFs.RecordPlan.RecordTime();
                // Hours are cast to byte; plan hours from 0 to 24 fit that range.
                recordTime.starttime = (byte) object.optInt("starttime");
                recordTime.endtime = (byte) object.optInt("endtime");
                recordTime.enable = object.optBoolean("enable");
                recordTime.repeatday = object.optString("repeatday");
                recordPlan.recordTimeList.add(recordTime);
            }
        }
        // The parsed times are copied into a second plan that also carries the mode value, and
        // that second plan is what gets sent.
        AVIOCTRLDEFs.RecordPlan rp = new AVIOCTRLDEFs.RecordPlan();
        rp.isAllDayRecord = isAllDayRecord;
        rp.recordTimeList.addAll(recordPlan.recordTimeList);
        //设置告警录像
        mAntsCamera.getCommandHelper().setAlertMessageTimerVideoNew(rp, new CameraCommandHelper.OnCommandResponse<Integer>() {
            @Override
            public void onResult(Integer result) {
                // The reply is only logged; the screen's state was already changed before sending.
                dismissLoading();
                AntsLog.i("TAG", "CameraSettingTimerVideoActivity-SET-obj===" + result);
            }

            @Override
            public void onError(int errorCode) {
                dismissLoading();
            }
        });
    }

    /**
     * 下发定时录像计划（旧协议）
     */
    private void setOldTimerVideoPlanTime(String times) {
        // Sends the old-protocol plan: isFullTime as 1 or 0 plus every parsed time entry, and
        // rewrites both plan labels from the first entry. If times fails to parse, the error is
        // logged and the plan goes out with no time entries and the labels unchanged.
        showLoading();
        AVIOCTRLDEFs.RecordPlan recordPlan = new AVIOCTRLDEFs.RecordPlan();
        JSONArray array = null;
        try {
            array = new JSONArray(times);
        } catch (Exception e2) {
            AntsLog.e("TAG", "parse repeat days error " + e2.toString());
            e2.printStackTrace();
        }
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                AVIOCTRLDEFs.RecordPlan.RecordTime recordTime = new AVIOCTRLDEFs.RecordPlan.RecordTime();
                recordTime.starttime = (byte) object.optInt("starttime");
                recordTime.endtime = (byte) object.optInt("endtime");
                recordTime.enable = object.optBoolean("enable");
                recordTime.repeatday = object.optString("repeatday");
                recordPlan.recordTimeList.add(recordTime);
            }
        }
        // Only the first entry feeds the labels. Example:
        // [{"starttime":8,"endtime":18,"repeatday":"2,3,4,5,6"}] gives the workday label followed
        // by the formatted hours 8 and 18.
        if (recordPlan.recordTimeList != null && recordPlan.recordTimeList.size() > 0) {
            int start = recordPlan.recordTimeList.get(0).starttime;
            int end = recordPlan.recordTimeList.get(0).endtime;
            String currentAlertIndex = recordPlan.recordTimeList.get(0).repeatday;
            tvCustomTime.setText(getCurrentAlertDateText(currentAlertIndex) + " " + AppDateUtil.formatHourLabelShort(start) + "-" + AppDateUtil.formatHourLabelShort(end));
            tvTimerRecord.setText(getCurrentAlertDateText(currentAlertIndex) + " " + AppDateUtil.formatHourLabelShort(start) + "-" + AppDateUtil.formatHourLabelShort(end));
        }
        AVIOCTRLDEFs.RecordPlan rp = new AVIOCTRLDEFs.RecordPlan();
        // Full time and custom time send the same time list; only this flag tells them apart.
        rp.isAllDayRecord = isFullTime ? 1 : 0;
        rp.recordTimeList.addAll(recordPlan.recordTimeList);
        //设置告警录像
        mAntsCamera.getCommandHelper().setAlertMessageTimerVideo(rp, new CameraCommandHelper.OnCommandResponse<Integer>() {
            @Override
            public void onResult(Integer result) {
                dismissLoading();
                AntsLog.i("TAG", "CameraSettingTimerVideoActivity-SET-obj===" + result);
            }

            @Override
            public void onError(int errorCode) {
                dismissLoading();
            }
        });
    }

    @Override
    public void onNavigationIconClick(View v) {
        // resultData sets the result and finishes first; then any open time popup is dismissed and
        // its reference cleared.
        resultData();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Turns a comma-separated day string into a label. Empty gives today's short date; seven
     * entries give the everyday label; five entries starting "2" and ending "6" give the workday
     * label; and exactly "1,7" gives the weekend label.
     */
    private String getCurrentAlertDateText(String currentAlertIndex) {
        String alertDateText;
        if (TextUtils.isEmpty(currentAlertIndex)) {
            alertDateText = AppDateUtil.getTodayShortDate();
        } else {
            String[] alertArray = currentAlertIndex.split(",");
            if (alertArray.length == 7) {
                alertDateText = getString(R.string.camera_alarm_customize_everyday);
            } else if (alertArray.length == 5 && alertArray[0].equals("2") && alertArray[4].equals("6")) {
                alertDateText = getString(R.string.camera_alarm_customize_workday);
            } else if (alertArray.length == 2 && alertArray[0].equals("1") && alertArray[1].equals("7")) {
                alertDateText = getString(R.string.camera_alarm_customize_weekend);
            } else {
                // Any other list is joined from alertDates: each non-empty number n reads
                // alertDates[n - 1], so "1,3" joins alertDates[0] and alertDates[2] with a comma,
                // and the trailing comma is removed.
                StringBuffer stringBuffer = new StringBuffer();
                for (String string : alertArray) {
                    if (!TextUtils.isEmpty(string)) {
                        int alertIndex = Integer.valueOf(string);
                        stringBuffer.append(alertDates[alertIndex - 1]).append(",");
                    }
                }
                if (stringBuffer.length() > 0) {
                    stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                }
                alertDateText = stringBuffer.toString();
            }
        }
        return alertDateText;
    }

    /**
     * Same rules as the version above, applied to the currentAlertIndex field.
     */
    private String getCurrentAlertDateText() {
        String alertDateText;
        if (TextUtils.isEmpty(currentAlertIndex)) {
            alertDateText = AppDateUtil.getTodayShortDate();
        } else {
            String[] alertArray = currentAlertIndex.split(",");
            if (alertArray.length == 7) {
                alertDateText = getString(R.string.camera_alarm_customize_everyday);
            } else if (alertArray.length == 5 && alertArray[0].equals("2") && alertArray[4].equals("6")) {
                alertDateText = getString(R.string.camera_alarm_customize_workday);
            } else if (alertArray.length == 2 && alertArray[0].equals("1") && alertArray[1].equals("7")) {
                alertDateText = getString(R.string.camera_alarm_customize_weekend);
            } else {
                StringBuffer stringBuffer = new StringBuffer();
                for (String string : alertArray) {
                    if (!TextUtils.isEmpty(string)) {
                        int alertIndex = Integer.valueOf(string);
                        stringBuffer.append(alertDates[alertIndex - 1]).append(",");
                    }
                }
                if (stringBuffer.length() > 0) {
                    stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                }
                alertDateText = stringBuffer.toString();
            }
        }
        return alertDateText;
    }

    /**
     * Loads start, end and currentAlertIndex from timePeriods and writes both plan labels. With
     * several entries, the last one that has both hour keys wins. With no timePeriods, the days
     * default to "2,3,4,5,6", which getCurrentAlertDateText shows as the workday label.
     */
    private void initData() {
        if (!TextUtils.isEmpty(timePeriods)) {
            try {
                JSONArray array = new JSONArray(timePeriods);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    if (object.has("starttime") && object.has("endtime")) {
                        start = Integer.valueOf(object.optInt("starttime"));
                        end = Integer.valueOf(object.optInt("endtime"));
                        // An end of 24 is stored as 0 so it matches the wheel positions 0 to 23;
                        // sureAlarmTime turns 0 back into 24.
                        if (end == 24)
                            end = 0;
                        currentAlertIndex = object.optString("repeatday");
                    }
                }
                tvCustomTime.setText(getCurrentAlertDateText() + " " + AppDateUtil.formatHourLabelShort(start) + "-" + AppDateUtil.formatHourLabelShort(end));
                tvTimerRecord.setText(getCurrentAlertDateText() + " " + AppDateUtil.formatHourLabelShort(start) + "-" + AppDateUtil.formatHourLabelShort(end));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            currentAlertIndex = "2,3,4,5,6";
        }
    }

    /**
     * 初始化弹出框
     */
    private void initTimerPopupWindow() {
        // Builds the bottom popup with start and end hour wheels, the repeat-day row, and save and
        // cancel buttons, all sending clicks to onClick; its delete button is hidden.
        View view = getLayoutInflater().inflate(R.layout.pop_setting_alarm_time_international, null);
        wvEndTime = (WheelView) view.findViewById(R.id.wwEndTime);
        wvStartTime = (WheelView) view.findViewById(R.id.wwStartTime);
        custormRepeat = (RelativeLayout) view.findViewById(R.id.custormRepeat);
        custormRepeat.setOnClickListener(this);
        popAlertDateText = (TextView) view.findViewById(R.id.popAlertDateText);
        view.findViewById(R.id.popDeleteAlertBtn).setVisibility(View.GONE);
        view.findViewById(R.id.customizeCancel).setOnClickListener(this);
        customizeSave = (TextView) view.findViewById(R.id.customizeSave);
        customizeSave.setOnClickListener(this);

        // The wheels need their adapter before showPopupWindow sets their positions.
        setAramTimeAdapter();

        popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.popAlarmAnimation);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // showPopupWindow dims the window to half alpha; this listener restores full alpha however
        // the popup closes, including an outside tap.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 恢复蒙层
                getHelper().setWindowAlpha(1f, false);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 2010 carries the chosen repeat days, which replace currentAlertIndex and refresh
        // the popup's day text.
        if (requestCode == 2010 && resultCode == RESULT_OK && data != null) {
            currentAlertIndex = data.getStringExtra("CustomizeAlertDateIndex");
            popAlertDateText.setText(getCurrentAlertDateText());
        }

        // Request 2029 returns the custom editor's plan. While full time is selected, a plan of
        // "[]" or shorter is ignored, and anything longer switches to custom and sends it. While
        // custom is already selected, the returned plan is sent as it is.
        if (requestCode == 2029 && resultCode == RESULT_OK && data != null) {//定时录像
            timePeriods = data.getStringExtra("Timeperiods");
            AntsLog.i("TAG", "CameraSettingTimerVideoActivity--定时录像" + timePeriods);
            if (isFullTime) {
                if (TextUtils.isEmpty(timePeriods) || timePeriods.length() <= 2) {
                } else {
                    isFullTime = false;
                    ivFullTimeTitle.setSelected(isFullTime);
                    ivCustomTimeTitle.setSelected(!isFullTime);
                    setOldTimerVideoPlanTime(timePeriods);
                }
            } else {
                ivFullTimeTitle.setSelected(isFullTime);
                ivCustomTimeTitle.setSelected(!isFullTime);
                setOldTimerVideoPlanTime(timePeriods);
            }
        }
    }

    /**
     * 设定时间
     */
    private void sureAlarmTime() {
        // Closes the popup and turns the wheel positions and currentAlertIndex into a one-entry
        // JSON plan stored in repeats. Hours are written as strings and a wheel end of 0 becomes
        // 24, so start 8 with end at 0 gives starttime "8" and endtime "24". start and end take
        // the same values for the labels.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject1 = new JSONObject();

        try {
            jsonObject1.accumulate("starttime", String.valueOf(wvStartTime.getCurrentItem()));
            int endTime = wvEndTime.getCurrentItem();
            if (endTime == 0)
                endTime = 24;

            start = wvStartTime.getCurrentItem();
            end = endTime;

            jsonObject1.accumulate("endtime", String.valueOf(endTime));
            jsonObject1.accumulate("enable", true);
            jsonObject1.accumulate("repeatday", currentAlertIndex);
            jsonObject1.accumulate("onceday", "");
            jsonArray.put(jsonObject1);
            repeats = jsonArray.toString();

            tvCustomTime.setText(getCurrentAlertDateText() + " " + AppDateUtil.formatHourLabelShort(start) + "-" + AppDateUtil.formatHourLabelShort(end));
            tvTimerRecord.setText(getCurrentAlertDateText() + " " + AppDateUtil.formatHourLabelShort(start) + "-" + AppDateUtil.formatHourLabelShort(end));
            Log.d("sureAlarmTime", "------- repeats = " + repeats);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llUmountSDcard:
                AntsLog.d(TAG, "llUmountSDcard");
                sendUmountCmd();
                break;
            case R.id.llRecordSwitch:
                // The handler gets the toggled value first and the switch flips after, so both act
                // on the same new state.
                onSwitchChanged(zjRecordSwitch, !zjRecordSwitch.isChecked());
                zjRecordSwitch.setChecked(!zjRecordSwitch.isChecked());
                break;
            case R.id.llAllRecord:
                // New-protocol devices send a plan only when the mode actually changes, and the
                // timer label is cleared either way. Older devices send motion recording off on
                // every tap.
                if (mDevice.isSupportNewTimerRecord()) {
                    if (this.isAllDayRecord != 1) {
                        this.ivAllRecord.setSelected(true);
                        this.ivTimerRecord.setSelected(false);
                        this.ivEventRecord.setSelected(false);
                        this.isAllDayRecord = 1;
                        this.setTimerVideoPlanTime("");
                    }
                    this.tvTimerRecord.setText("");
                } else {
                    isAllDayRecord = 1;
                    ivAllRecord.setSelected(true);
                    ivEventRecord.setSelected(false);
                    mAntsCamera.getCommandHelper().setMotionRecord(false, null);
                }
                break;
            case R.id.llEventRecord:
                // Event mode is 3 on the new protocol and 0 on the old one, where it is sent as
                // motion recording on.
                if (mDevice.isSupportNewTimerRecord()) {
                    if (this.isAllDayRecord != 3) {
                        this.ivEventRecord.setSelected(true);
                        this.ivTimerRecord.setSelected(false);
                        this.ivAllRecord.setSelected(false);
                        this.isAllDayRecord = 3;
                        this.setTimerVideoPlanTime("");
                    }
                    this.tvTimerRecord.setText("");
                } else {
                    isAllDayRecord = 0;
                    ivEventRecord.setSelected(true);
                    ivAllRecord.setSelected(false);
                    mAntsCamera.getCommandHelper().setMotionRecord(true, null);
                }
                break;
            case R.id.llFormatSDcard2:
                doFormatSDCard();
                break;
            case R.id.internationalCustomTime:
                // With a saved plan ("[]" or shorter counts as none), the first tap switches to it;
                // a tap while custom is selected, or with no plan, opens the editor.
                if (isFullTime && !TextUtils.isEmpty(timePeriods) && timePeriods.length() > 2) {
                    isFullTime = false;
                    ivFullTimeTitle.setSelected(false);
                    ivCustomTimeTitle.setSelected(true);
                    setOldTimerVideoPlanTime(timePeriods);
                } else {
                    // The editor gets the current plan and answers with request code 2029, handled
                    // in onActivityResult.
                    Intent intent = new Intent(this, CameraTimerVideoCustomActivity.class);
                    intent.putExtra("Timeperiods", timePeriods);
                    startActivityForResult(intent, 2029);
                }
                break;
            case R.id.internationalFullTime:
                // Tapping full time when it is already selected sends nothing; otherwise the
                // stored plan is resent with the full-time flag.
                if (!isFullTime) {
                    isFullTime = true;
                    ivFullTimeTitle.setSelected(true);
                    ivCustomTimeTitle.setSelected(false);
                    setOldTimerVideoPlanTime(timePeriods);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Hands the choice back: alertFlag is the mode value, Timeperiods is repeats (null unless
     * sureAlarmTime ran), and timerVideo is 1 for full time. The result is always RESULT_OK and
     * the screen finishes.
     */
    private void resultData() {
        AntsLog.i(TAG, "getTimerVideoDataNew " + " resultData: isAllDayRecord：" + isAllDayRecord);
        Intent intent = new Intent();
        intent.putExtra("alertFlag", isAllDayRecord);
        intent.putExtra("Timeperiods", repeats);
        intent.putExtra("timerVideo", this.isFullTime ? 1 : 0);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back takes the same path as the toolbar icon, so leaving the screen this way always
        // returns a result.
        onNavigationIconClick(null);
    }

    private void setAramTimeAdapter() {
        // Builds 24 hour labels for positions 0 to 23 and shares one adapter between both wheels.
        // Both wheels wrap around and start at position 12 (24 / 2).
        list = new ArrayList<String>();
        for (int i = 0; i < 24; i++) {
            list.add(AppDateUtil.formatHourLabelShort(i));
        }
        ArrayWheelAdapter<Object> adapter = new ArrayWheelAdapter<Object>(this, list.toArray());
        wvEndTime.setViewAdapter(adapter);
        wvStartTime.setViewAdapter(adapter);
        wvEndTime.setCyclic(true);
        wvStartTime.setCyclic(true);

        wvEndTime.setCurrentItem(list.size() / 2);
        wvStartTime.setCurrentItem(list.size() / 2);
    }

    /**
     * 显示通知时间弹窗
     */
    private void showPopupWindow() {
        // Refreshes the day text and moves the wheels to start and end before showing the popup at
        // the bottom. initTimerPopupWindow must have run first, since it creates every view used
        // here.
        customizeSave.setText(R.string.ok);
        popAlertDateText.setText(getCurrentAlertDateText());
        // Dims the window behind the popup; the dismiss listener set in initTimerPopupWindow
        // undoes it.
        getHelper().setWindowAlpha(0.5f, true);
        wvStartTime.setCurrentItem(start);
        wvEndTime.setCurrentItem(end);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onSwitchChanged(zjSwitch view, boolean isChecked) {
        // Only the record switch is handled. On shows the mode rows and selects all-day (1); off
        // hides them and sets 0. Either way the new-protocol plan is sent with no times and the
        // timer label is cleared.
        if (view == zjRecordSwitch) {
            llRecordWay.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            isAllDayRecord = isChecked ? 1 : 0;
            ivEventRecord.setSelected(false);
            ivTimerRecord.setSelected(false);
            ivAllRecord.setSelected(isChecked);
            setTimerVideoPlanTime("");
            tvTimerRecord.setText("");
        }
    }

    private void sendUmountCmd() {
        // Connects, then sends the unmount command. On success the device record and sizes take
        // the reply's values and the screen closes with RESULT_OK but no extras, so the mode
        // extras from resultData are not returned on this path. On error only the loading
        // indicator is removed.
        showLoading();
        mAntsCamera.connect();
        mAntsCamera.getCommandHelper().setUmountSDcard(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
            @Override
            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
                AntsLog.d("CameraSdcardRecordWayActivity", "sdStatus=" + mDevice.sdStatus);
                dismissLoading();
                mDevice.sdStatus = result.tfstat;
                totalSize = result.total;
                freeSize = result.free;
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(int errorCode) {
                AntsLog.d("CameraSdcardRecordWayActivity", "onError");
                dismissLoading();
            }
        });
    }

    private void showFormatSdcard(Boolean isNeedShow) {
        // The last prompt time is stored per camera uid. A stored 0 (never shown) formats to a
        // date other than today, so the first call shows the prompt.
        long lastShow = PreferenceHelper.getInstance().getLong("PREF_KEY_FORMAT_SDCARD_HINT_TIME_" + uid, 0L);
        // 每天最多提示一次
        if (isNeedShow && !TextUtils.equals(AppDateUtil.formatDateByRegion(lastShow), AppDateUtil.formatDateByRegion(System.currentTimeMillis()))) {
            // The time is saved before the dialog opens, so the once-a-day limit holds whichever
            // button is pressed.
            PreferenceHelper.getInstance().putLong("PREF_KEY_FORMAT_SDCARD_HINT_TIME_" + uid, System.currentTimeMillis());
            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_format_sdcard_tip, null);
            SimpleDialogFragment.newInstance()
                    .setContentView(dialogView)
                    .setContentGravity(Gravity.NO_GRAVITY)
                    .setTitle(getString(R.string.storage_SDCard_abnormal))
                    .setLeftButtonText(getString(R.string.storage_SDCard_abnormal_hint2))
                    .setRightButtonText(getString(R.string.storage_SDCard_abnormal_hint1))
                    .setLeftButtonTextColor(R.color.alert_time_read)
                    .setRightButtonTextColor(R.color.color_61ADFD)
                    .setDialogClickListener(new DialogButtonListener() {
                        // The left button leads to the format confirmation; the right button does
                        // nothing further.
                        @Override
                        public void onLeftButtonClick(SimpleDialogFragment dialog) {
                            doFormatSDCard();
                        }

                        @Override
                        public void onRightButtonClick(SimpleDialogFragment dialog) {
                        }

                    })
                    .show(getSupportFragmentManager());
        }
    }
}
