/*
 * Android screen for a camera's SD card storage and recording settings: it shows card usage and
 * status, formats or unmounts the card, and picks how the camera records. The device comes from
 * the "uid" extra. The current mode, schedule and card sizes arrive as other extras, and commands
 * go out through the camera opened via AntsCameraManagerProxy. Devices that support the new timer
 * record use a four-state mode sent by setTimerVideoPlanTime. Other devices use a full-time/custom
 * toggle sent by setOldTimerVideoPlanTime and a motion-record flag. A wheel popup turns a start
 * hour, an end hour and repeat days into JSON. Leaving the screen returns the chosen mode, JSON
 * and toggle through resultData.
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
import com.dorvania.yicamera.activity.camera.setting.alarm.CameraAlarmDateChooseActivity;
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

public class CameraSdcardRecordWayActivity extends SimpleBarRootActivity implements View.OnClickListener, com.dorvania.yicamera.view.OnSwitchChangedListener {

    private static final String TAG = "CameraSdcardRecordWayActivity";
    private DeviceInfo mDevice;
    /**
     * Old-path toggle: true means record full time and false means the custom schedule; it comes
     * from the "timerVideo" extra, where 1 means true.
     */
    private boolean isFullTime;
    private LabelLayout llFullTime;
    private LabelLayout llCustomTime;
    private ImageView ivFullTimeTitle;
    private ImageView ivCustomTimeTitle;
    private TextView tvCustomTime;
    /**
     * Card sizes from the extras or a command reply; setSDstatus shows totalSize minus freeSize as
     * the used part.
     */
    private int totalSize;
    private int freeSize;
    private LabelLayout llRecordSwitch;
    private zjSwitch zjRecordSwitch;
    private LinearLayout llRecordWay;
    private LabelLayout llAllRecord;
    private LabelLayout llTimerRecord;
    private LabelLayout llEventRecord;
    private ImageView ivAllRecord;
    private ImageView ivTimerRecord;
    private ImageView ivEventRecord;
    /**
     * Recording mode. On new-path devices 0 is off, 1 all day, 2 timer and 3 event, matching the
     * switch and the three icons; on old-path devices only 1 (all) and 0 (event) are used.
     */
    private int isAllDayRecord = 1;
    private TextView tvTimerRecord;

    /**
     * Start and end hours, used as wheel indexes 0–23. initData turns an end of 24 into 0, while
     * sureAlarmTime turns an end wheel at 0 into 24.
     */
    private int start = 8;
    private int end = 18;
    private WheelView wvEndTime;

    private WheelView wvStartTime;

    private ArrayList<String> list;
    private RelativeLayout custormRepeat;

    /**
     * JSON built by sureAlarmTime; resultData returns it as "Timeperiods", so it stays null unless
     * the popup was saved during this visit.
     */
    private String repeats;

    /**
     * Comma-separated day numbers, where each number n selects alertDates[n-1]; initData falls
     * back to "2,3,4,5,6", which getCurrentAlertDateText shows as the workday text.
     */
    private String currentAlertIndex;
    private TextView popAlertDateText;
    private PopupWindow popupWindow;

    private String[] alertDates;
    /**
     * Schedule JSON from the intent or from the custom editor's result; the old path parses and
     * sends it.
     */
    private String timePeriods;// 定时录像
    private TextView customizeSave;

    private AntsCamera mAntsCamera;

    private String uid;

    /**
     * From the "sdUmoutSupport" extra; on H21 devices it decides whether the unmount row is shown.
     */
    private boolean sdUmoutSupport;
    private LabelLayout llUmountSDcard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_sdcard_record_way);
        setTitle(R.string.storage_SDcard_record);

        // Without a known device nothing below can work, so the screen closes at once.
        uid = getIntent().getStringExtra("uid");
        if (!TextUtils.isEmpty(uid)) {
            mDevice = DevicesManager.getInstance().getDeviceByUid(uid);
        }
        if (mDevice == null) {
            finish();
            return;
        }
        // Default 1 means all-day recording when the caller sends no mode.
        isAllDayRecord = getIntent().getIntExtra("alertFlag", 1);
        timePeriods = getIntent().getStringExtra("Timeperiods");
        Log.d("sureAlarmTime", "------- isAllDayRecord = " + isAllDayRecord);
        Log.d("sureAlarmTime", "------- timePeriods = " + timePeriods);
        totalSize = getIntent().getIntExtra("sdTotalSize", 0);
        freeSize = getIntent().getIntExtra("sdFreeSize", 0);
        sdUmoutSupport = getIntent().getBooleanExtra("sdUmoutSupport", false);
        // Day names that getCurrentAlertDateText picks by index.
        alertDates = getResources().getStringArray(R.array.alert_calendar_time);
        if (mDevice != null) {
            mAntsCamera = AntsCameraManagerProxy.openCamera(mDevice.toP2PDevice());
            // setSDstatus binds llUmountSDcard, so it must run before the visibility calls just
            // below.
            setSDstatus();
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
        // Default 1 means full time when the extra is missing.
        isFullTime = getIntent().getIntExtra("timerVideo", 1) == 1;

        llFullTime = findView(R.id.internationalFullTime);
        llCustomTime = findView(R.id.internationalCustomTime);
        ivFullTimeTitle = llFullTime.getIconView();
        ivCustomTimeTitle = llCustomTime.getIconView();
        ivFullTimeTitle.setSelected(isFullTime);
        ivCustomTimeTitle.setSelected(!isFullTime);
        llFullTime.setOnClickListener(this);
        llCustomTime.setOnClickListener(this);
        // The description views of the custom-time and timer rows show the schedule text that
        // initData, sureAlarmTime and setOldTimerVideoPlanTime write.
        tvCustomTime = (TextView) llCustomTime.getDescriptionView();

        llRecordSwitch = findView(R.id.llRecordSwitch);
        llRecordSwitch.setOnClickListener(this);
        zjRecordSwitch = (zjSwitch) llRecordSwitch.getIndicatorView();
        llRecordWay = findView(R.id.llRecordWay);

        llAllRecord = findView(R.id.llAllRecord);
        llAllRecord.setOnClickListener(this);
        ivAllRecord = llAllRecord.getIconView();
        ivAllRecord.setImageResource(R.drawable.ic_radio);

        llTimerRecord = findView(R.id.llTimerRecord);
        llTimerRecord.setOnClickListener(this);
        ivTimerRecord = llTimerRecord.getIconView();

        llEventRecord = findView(R.id.llEventRecord);
        llEventRecord.setOnClickListener(this);
        ivEventRecord = llEventRecord.getIconView();

        tvTimerRecord = (TextView) llTimerRecord.getDescriptionView();
        // The popup is built once here and reused each time the timer row is tapped.
        initTimerPopupWindow();//定时录像弹窗初始化
        // initData writes to tvCustomTime and tvTimerRecord, so it must come after both are bound.
        initData();
        // New-path devices: the switch shows whether recording is on (mode not 0), and exactly one
        // of the three icons matches modes 1, 2 or 3.
        if (mDevice.isSupportNewTimerRecord()) {
            llRecordWay.setVisibility(isAllDayRecord != 0 ? View.VISIBLE : View.GONE);
            zjRecordSwitch.setChecked(isAllDayRecord != 0);
            ivAllRecord.setSelected(isAllDayRecord == 1);
            ivTimerRecord.setSelected(isAllDayRecord == 2);
            ivEventRecord.setSelected(isAllDayRecord == 3);
            // The listener is registered only after the initial checked state has been applied.
            zjRecordSwitch.setOnSwitchChangedListener(this);

            findView(R.id.llOldTimerVideo).setVisibility(View.GONE);
            findView(R.id.tvTimerVideo).setVisibility(View.GONE);
        } else {
            llRecordSwitch.setVisibility(View.GONE);
            zjRecordSwitch.setVisibility(View.GONE);
            llRecordSwitch.setEnabled(false);
            llTimerRecord.setVisibility(View.GONE);
            // sdStatus 5 is the state setSDstatus labels as card not found; in that case, and for
            // devices without SD support, both old-path choices are disabled.
            if (mDevice.isSupportSDCard() && mDevice.sdStatus != 5) {
                ivAllRecord.setSelected(isAllDayRecord == 1);
                ivEventRecord.setSelected(isAllDayRecord == 0);
            } else {
                llAllRecord.setEnabled(false);
                llEventRecord.setEnabled(false);
            }
            if (mDevice.isSupportTimedRecording()) {
                findView(R.id.tvTimerVideo).setVisibility(View.VISIBLE);
                findView(R.id.llOldTimerVideo).setVisibility(View.VISIBLE);
            }
        }
        // Battery-powered devices hide the record switch and mode rows, whichever branch ran
        // above.
        if (mDevice.poweredByBattery()) {
            llRecordSwitch.setVisibility(View.GONE);
            llRecordWay.setVisibility(View.GONE);
            findView(R.id.tvRecordWay).setVisibility(View.GONE);
        }
    }

    /**
     * Reads timePeriods as a JSON array. Each entry with both hour keys overwrites start, end and
     * currentAlertIndex, so the last such entry wins. Example:
     * [{"starttime":"8","endtime":"24","repeatday":"1,7"}] gives start 8, end 0 and the weekend
     * text followed by formatHour(8)-formatHour(0). optInt also reads numeric strings such as "8".
     * A JSON parse error is only printed, and earlier values stay.
     */
    private void initData() {
        if (!TextUtils.isEmpty(timePeriods)) {
            try {
                JSONArray repeatDay = new JSONArray(timePeriods);
                for (int i = 0; i < repeatDay.length(); i++) {
                    JSONObject jsonObject = repeatDay.optJSONObject(i);
                    if (jsonObject.has("starttime") && jsonObject.has("endtime")) {
                        start = Integer.valueOf(jsonObject.optInt("starttime"));
                        end = Integer.valueOf(jsonObject.optInt("endtime"));
                        if (end == 24)
                            end = 0;
                        currentAlertIndex = jsonObject.optString("repeatday");
                    }
                }
                tvCustomTime.setText(getCurrentAlertDateText() + " " + AppDateUtil.formatHour(start) + "-" + AppDateUtil.formatHour(end));
                tvTimerRecord.setText(getCurrentAlertDateText() + " " + AppDateUtil.formatHour(start) + "-" + AppDateUtil.formatHour(end));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Without a schedule the repeat days default to Monday–Friday numbering and the labels
            // keep their layout text.
            currentAlertIndex = "2,3,4,5,6";
        }
    }

    /**
     * Confirmation dialog for formatting. Cancel reports false to statistics. Confirm sends
     * formatTfCard and reports true right away, without waiting for the reply. On success it
     * stores the new status and sizes, refreshes the card views, goes back to MainActivity and
     * finishes, with a message that depends on whether the device is H21. On error only the
     * loading indicator closes.
     */
    private void doFormatSDCard() {
        View confirmView = LayoutInflater.from(this).inflate(R.layout.dialog_format_sdcard_confirm_tip, null);
        SimpleDialogFragment.newInstance()
                .setContentView(confirmView)
                .setContentGravity(Gravity.NO_GRAVITY)
                .setTitle(getString(R.string.storage_formatCard))
                .setLeftButtonText(getString(R.string.system_cancel))
                .setRightButtonText(getString(R.string.system_confirm2))
                .setLeftButtonTextColor(R.color.alert_time_read)
                .setRightButtonTextColor(R.color.label_title_color)
                .setDialogClickListener(new DialogButtonListener() {
                    @Override
                    public void onLeftClick(SimpleDialogFragment dialogFragment) {
                        StatisticHelper.reportFormat(CameraSdcardRecordWayActivity.this, false);
                    }

                    @Override
                    public void onRightClick(SimpleDialogFragment dialogFragment) {
                        showLoading();
                        mAntsCamera.getCommandHelper().formatTfCard(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {

                            @Override
                            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
                                dismissLoading();
                                mDevice.sdStatus = result.tfstat;
                                totalSize = result.total;
                                freeSize = result.free;
                                setSDstatus();
                                Intent intent = new Intent(CameraSdcardRecordWayActivity.this, MainActivity.class);
                                // CLEAR_TOP together with SINGLE_TOP returns to an existing
                                // MainActivity and removes the screens above it.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                                finish();
                                if (mDevice.isDeviceH21()) {
                                    getHelper().showMessage(R.string.format_in_process_please_wait);
                                } else {
                                    getHelper().showMessage(R.string.format_success_wait_restart);
                                }
                            }

                            @Override
                            public void onError(int error) {
                                dismissLoading();
                            }
                        });
                        StatisticHelper.reportFormat(CameraSdcardRecordWayActivity.this, true);
                    }
                })
                .show(getSupportFragmentManager());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llUmountSDcard:
                AntsLog.d(TAG, "llUmountSDcard");
                sendUmountCmd();
                break;
            case R.id.llFormatSDcard2:
                doFormatSDCard();
                break;
            case R.id.internationalCustomTime:
                // A schedule longer than 2 characters holds more than an empty array "[]". If
                // custom is already selected, the editor opens. If full time is selected, the tap
                // switches to custom and resends the existing schedule without opening the editor.
                if (!TextUtils.isEmpty(timePeriods) && timePeriods.length() > 2) {
                    if (!isFullTime) {
                        Intent intent = new Intent();
                        intent.putExtra("Timeperiods", timePeriods);
                        intent.setClass(this, CameraTimerVideoCustomActivity.class);
                        startActivityForResult(intent, 2029);
                    } else {
                        isFullTime = false;
                        ivFullTimeTitle.setSelected(false);
                        ivCustomTimeTitle.setSelected(true);
                        setOldTimerVideoPlanTime(timePeriods);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("Timeperiods", timePeriods);
                    intent.setClass(this, CameraTimerVideoCustomActivity.class);
                    startActivityForResult(intent, 2029);
                }
                break;
            case R.id.internationalFullTime:
                // A command is sent only when the toggle actually changes to full time.
                if (!isFullTime) {
                    isFullTime = true;
                    ivFullTimeTitle.setSelected(true);
                    ivCustomTimeTitle.setSelected(false);
                    setOldTimerVideoPlanTime(timePeriods);
                }
                AntsLog.i("TAG", "--isFullTime--" + isFullTime + "");
                break;
            case R.id.llRecordSwitch:
                // The flipped state goes to onSwitchChanged first, and then the switch itself is
                // flipped to match.
                onSwitchChanged(zjRecordSwitch, !zjRecordSwitch.isChecked());
                zjRecordSwitch.setChecked(!zjRecordSwitch.isChecked());
                break;
            case R.id.llAllRecord:
                // On the new path the empty plan is sent only when the mode changes, but the timer
                // label is cleared on every tap. The old path sends setMotionRecord(false) on
                // every tap.
                if (mDevice.isSupportNewTimerRecord()) {
                    if (isAllDayRecord != 1) {
                        ivAllRecord.setSelected(true);
                        ivTimerRecord.setSelected(false);
                        ivEventRecord.setSelected(false);
                        isAllDayRecord = 1;
                        setTimerVideoPlanTime("");
                    }
                    tvTimerRecord.setText("");
                } else {
                    isAllDayRecord = 1;
                    ivAllRecord.setSelected(true);
                    ivEventRecord.setSelected(false);
                    mAntsCamera.getCommandHelper().setMotionRecord(false, null);
                }
                break;
            case R.id.llTimerRecord://定时录像
                // The timer mode is only applied when the popup is saved through customizeSave.
                showPopupWindow();
                break;
            case R.id.llEventRecord:
                // Same pattern as all-day, with mode 3 on the new path; the old path uses mode 0
                // and setMotionRecord(true).
                if (mDevice.isSupportNewTimerRecord()) {
                    if (isAllDayRecord != 3) {
                        ivEventRecord.setSelected(true);
                        ivTimerRecord.setSelected(false);
                        ivAllRecord.setSelected(false);
                        isAllDayRecord = 3;
                        setTimerVideoPlanTime("");
                    }
                    tvTimerRecord.setText("");
                } else {
                    isAllDayRecord = 0;
                    ivEventRecord.setSelected(true);
                    ivAllRecord.setSelected(false);
                    mAntsCamera.getCommandHelper().setMotionRecord(true, null);
                }
                break;
            case R.id.custormRepeat:
                Intent repeatDateIntent = new Intent(this, CameraAlarmDateChooseActivity.class);
                // The day chooser gets the current selection and returns its edit under request
                // code 2010.
                repeatDateIntent.putExtra("CustomizeAlertDateIndex", currentAlertIndex);
                startActivityForResult(repeatDateIntent, 2010);
                break;
            case R.id.customizeCancel:
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.customizeSave:
                // sureAlarmTime must run first, because it fills repeats from the wheels and
                // setTimerVideoPlanTime then sends that JSON with mode 2.
                ivTimerRecord.setSelected(true);
                ivEventRecord.setSelected(false);
                ivAllRecord.setSelected(false);
                isAllDayRecord = 2;
                sureAlarmTime();//合成指令
                setTimerVideoPlanTime(repeats);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A day list chosen in the picker replaces currentAlertIndex and updates the popup label.
        // The time labels change only when the popup is saved.
        if (requestCode == 2010 && resultCode == RESULT_OK) {
            if (data != null) {
                currentAlertIndex = data.getStringExtra("CustomizeAlertDateIndex");
                popAlertDateText.setText(getCurrentAlertDateText());
            }
        }
        if (requestCode == 2029 && resultCode == RESULT_OK) {
            if (null != data) {
                //上一个页面返回的 定时录像指令数据
                timePeriods = data.getStringExtra("Timeperiods");
                AntsLog.i("TAG", "CameraSettingTimerVideoActivity--" + "定时录像" + timePeriods);
                // In full-time mode an empty result ("[]" or shorter) leaves full time in place
                // and sends nothing; any other result switches to custom and sends it.
                if (isFullTime) {
                    if (TextUtils.isEmpty(timePeriods) || timePeriods.length() <= 2) {
                        return;
                    } else {
                        isFullTime = false;
                        ivFullTimeTitle.setSelected(false);
                        ivCustomTimeTitle.setSelected(true);
                        setOldTimerVideoPlanTime(timePeriods);
                    }
                } else {
                    ivFullTimeTitle.setSelected(false);
                    ivCustomTimeTitle.setSelected(true);
                    setOldTimerVideoPlanTime(timePeriods);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same path as the toolbar icon, so both return the result and
        // finish.
        onNavigationIconClick(null);
    }

    @Override
    public void onNavigationIconClick(View view) {
        // resultData already calls finish; a popup still on screen is then dismissed and dropped.
        resultData();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Returns mode, schedule JSON and toggle to the caller as "alertFlag", "Timeperiods" and
     * "timerVideo", with RESULT_OK every time.
     */
    private void resultData() {
        AntsLog.i(TAG, "getTimerVideoDataNew  resultData: isAllDayRecord：" + isAllDayRecord);
        Intent intent = new Intent();
        intent.putExtra("alertFlag", isAllDayRecord);
        intent.putExtra("Timeperiods", repeats);
        intent.putExtra("timerVideo", isFullTime ? 1 : 0);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds the timer popup: two hour wheels, a repeat-days row, and cancel and save buttons, all
     * handled by onClick. setAramTimeAdapter needs both wheels bound first. A background drawable
     * is set together with outside-touchable so the window can close on outside taps, and closing
     * restores the full background alpha that showPopupWindow lowers.
     */
    private void initTimerPopupWindow() {
        View timerView = getLayoutInflater().inflate(R.layout.pop_setting_alarm_time_international, null);

        //设置相关参数
        wvEndTime = (WheelView) timerView.findViewById(R.id.wwEndTime);
        wvStartTime = (WheelView) timerView.findViewById(R.id.wwStartTime);
        custormRepeat = (RelativeLayout) timerView.findViewById(R.id.custormRepeat);
        custormRepeat.setOnClickListener(this);

        popAlertDateText = (TextView) timerView.findViewById(R.id.popAlertDateText);
        timerView.findViewById(R.id.popDeleteAlertBtn).setVisibility(View.GONE); //隐藏删除按钮

        timerView.findViewById(R.id.customizeCancel).setOnClickListener(this);
        customizeSave = (TextView) timerView.findViewById(R.id.customizeSave);
        customizeSave.setOnClickListener(this);

        //设置适配器
        setAramTimeAdapter();

        popupWindow = new PopupWindow(timerView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.popAlarmAnimation);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                getHelper().setBackgroundAlpha(1.0f, false);
            }
        });
    }

    /**
     * Turns a comma-separated day list into display text. Seven entries give everyday; five
     * entries starting with "2" and ending with "6" give workday; "1,7" gives weekend. Any other
     * list joins alertDates[n-1] for each entry, so "1,3" becomes the first and third names joined
     * by a comma. Empty entries, such as one after a trailing comma, are skipped, and each number
     * must be between 1 and the length of alertDates.
     */
    private String getCurrentAlertDateText(String time) {
        if (TextUtils.isEmpty(time)) {
            return AppDateUtil.getDefaultRepeatText();
        }
        String[] index = time.split(",");
        if (index.length == 7)
            return getString(R.string.camera_alarm_customize_everyday);
        if (index.length == 5 && index[0].equals("2") && index[4].equals("6"))
            return getString(R.string.camera_alarm_customize_workday);
        if (index.length == 2 && index[0].equals("1") && index[1].equals("7"))
            return getString(R.string.camera_alarm_customize_weekend);
        StringBuffer buffer = new StringBuffer();
        for (String i : index) {
            if (TextUtils.isEmpty(i))
                continue;
            int gapIndex = Integer.valueOf(i);
            buffer.append(alertDates[gapIndex - 1]);
            buffer.append(",");
        }
        if (buffer.length() > 0)
            buffer.deleteCharAt(buffer.length() - 1);

        return buffer.toString();
    }

    /**
     * Same mapping as the String overload, applied to currentAlertIndex.
     */
    private String getCurrentAlertDateText() {
        if (TextUtils.isEmpty(currentAlertIndex)) {
            return AppDateUtil.getDefaultRepeatText();
        }
        String[] index = currentAlertIndex.split(",");
        if (index.length == 7)
            return getString(R.string.camera_alarm_customize_everyday);
        if (index.length == 5 && index[0].equals("2") && index[4].equals("6"))
            return getString(R.string.camera_alarm_customize_workday);
        if (index.length == 2 && index[0].equals("1") && index[1].equals("7"))
            return getString(R.string.camera_alarm_customize_weekend);
        StringBuffer buffer = new StringBuffer();
        for (String i : index) {
            if (TextUtils.isEmpty(i))
                continue;
            int gapIndex = Integer.valueOf(i);
            buffer.append(alertDates[gapIndex - 1]);
            buffer.append(",");
        }
        if (buffer.length() > 0)
            buffer.deleteCharAt(buffer.length() - 1);

        return buffer.toString();
    }

    /**
     * Both wheels share one adapter of 24 hour labels. Cyclic scrolling wraps hour 23 to 0. The
     * initial item 12 (24 / 2) is replaced by start and end whenever showPopupWindow runs.
     */
    private void setAramTimeAdapter() {
        list = new ArrayList<String>();

        for (int i = 0; i < 24; i++) {
            list.add(AppDateUtil.formatHour(i));
        }

        ArrayWheelAdapter<Object> firstAdapter = new ArrayWheelAdapter<Object>(CameraSdcardRecordWayActivity.this, list.toArray());

        wvEndTime.setViewAdapter(firstAdapter);

        wvStartTime.setViewAdapter(firstAdapter);

        wvEndTime.setCyclic(true);
        wvStartTime.setCyclic(true);
        wvEndTime.setCurrentItem(list.size() / 2);
        wvStartTime.setCurrentItem(list.size() / 2);
    }

    /**
     * Refreshes the repeat label and dims the background to 0.5, which the dismiss listener
     * undoes, then sets the wheels to start and end. The popup is made focusable before it is
     * shown at the bottom of the window.
     */
    private void showPopupWindow() {
        customizeSave.setText(R.string.ok);
        popAlertDateText.setText(getCurrentAlertDateText());
        getHelper().setBackgroundAlpha(0.5f, true);
        wvStartTime.setCurrentItem(start);
        wvEndTime.setCurrentItem(end);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 确认重复日期 和 周期  生成指令数据
     */
    private void sureAlarmTime() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        JSONArray ringArray = new JSONArray();
        JSONObject item = new JSONObject();
        try {
            item.accumulate("starttime", String.valueOf(wvStartTime.getCurrentItem()));

            int endTime = wvEndTime.getCurrentItem();
            if (endTime == 0) {
                endTime = 24;
            }
            start = wvStartTime.getCurrentItem();
            end = endTime;
            item.accumulate("endtime", String.valueOf(endTime));
            item.accumulate("enable", true);
            item.accumulate("repeatday", currentAlertIndex);//重复日期 和 周期
            item.accumulate("onceday", "");//不重复日期

            ringArray.put(item);
            repeats = ringArray.toString();//封装定时录像开始时间 和 结束时间

            tvCustomTime.setText(getCurrentAlertDateText() + " " + AppDateUtil.formatHour(start) + "-" + AppDateUtil.formatHour(end));
            tvTimerRecord.setText(getCurrentAlertDateText() + " " + AppDateUtil.formatHour(start) + "-" + AppDateUtil.formatHour(end));
            Log.d("sureAlarmTime", "------- repeats = " + repeats);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //新版本的定时录像指令的设置方法
    private void setTimerVideoPlanTime(String repeatDay) {
        showLoading();
        AVIOCTRLDEFs.RecordPlan recordPlan = new AVIOCTRLDEFs.RecordPlan();
        AntsLog.e("setTimerVideoPlanTime", "setTimerVideoPlanTime repeats = " + repeatDay);
        AntsLog.e("setTimerVideoPlanTime", "setTimerVideoPlanTime isAllDayRecord = " + isAllDayRecord);

        JSONArray jsonArray;
        try {
            if (TextUtils.isEmpty(repeatDay)) {
                jsonArray = null;
            } else {
                jsonArray = new JSONArray(repeatDay);
            }
        } catch (Exception e) {
            AntsLog.e("TAG", "parse repeat days error " + e.toString());
            jsonArray = null;
            e.printStackTrace();
        }
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                AVIOCTRLDEFs.RecordPlan.RecordTime recordTime = new AVIOCTRLDEFs.RecordPlan.RecordTime();
                recordTime.starttime = (byte) jsonObject.optInt("starttime");
                recordTime.endtime = (byte) jsonObject.optInt("endtime");
                recordTime.enable = jsonObject.optBoolean("enable");
                recordTime.repeatday = jsonObject.optString("repeatday");
                recordPlan.recordTimeList.add(recordTime);
            }
        }
        AVIOCTRLDEFs.RecordPlan recordPlanNew = new AVIOCTRLDEFs.RecordPlan();
        recordPlanNew.isAllDayRecord = isAllDayRecord;
        recordPlanNew.recordTimeList.addAll(recordPlan.recordTimeList);
        mAntsCamera.getCommandHelper().setAlertMessageTimerVideoNew(recordPlanNew, new CameraCommandHelper.OnCommandResponse<Integer>() {
            @Override
            public void onResult(Integer result) {
                dismissLoading();
                AntsLog.i("TAG", "CameraSettingTimerVideoActivity-SET-obj===" + result);
            }

            @Override
            public void onError(int error) {
                dismissLoading();
            }
        });
    }


    //老的设置方法
    private void setOldTimerVideoPlanTime(String repeatDay) {
        showLoading();
        AVIOCTRLDEFs.RecordPlan recordPlan = new AVIOCTRLDEFs.RecordPlan();
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(repeatDay);
        } catch (Exception e) {
            AntsLog.e("TAG", "parse repeat days error " + e.toString());
            jsonArray = null;
            e.printStackTrace();
        }
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                AVIOCTRLDEFs.RecordPlan.RecordTime recordTime = new AVIOCTRLDEFs.RecordPlan.RecordTime();
                recordTime.starttime = (byte) jsonObject.optInt("starttime");
                recordTime.endtime = (byte) jsonObject.optInt("endtime");
                recordTime.enable = jsonObject.optBoolean("enable");
                recordTime.repeatday = jsonObject.optString("repeatday");
                recordPlan.recordTimeList.add(recordTime);
            }
        }
        if (recordPlan.recordTimeList != null && recordPlan.recordTimeList.size() > 0) {
            int starttime = recordPlan.recordTimeList.get(0).starttime;
            int endtime = recordPlan.recordTimeList.get(0).endtime;
            String repeatday = recordPlan.recordTimeList.get(0).repeatday;
            tvCustomTime.setText(getCurrentAlertDateText(repeatday) + " " + AppDateUtil.formatHour(starttime) + "-" + AppDateUtil.formatHour(endtime));
            tvTimerRecord.setText(getCurrentAlertDateText(repeatday) + " " + AppDateUtil.formatHour(starttime) + "-" + AppDateUtil.formatHour(endtime));
        }
        AVIOCTRLDEFs.RecordPlan recordPlanNew = new AVIOCTRLDEFs.RecordPlan();
        recordPlanNew.isAllDayRecord = isFullTime ? 1 : 0;
        recordPlanNew.recordTimeList.addAll(recordPlan.recordTimeList);
        mAntsCamera.getCommandHelper().setAlertMessageTimerVideo(recordPlanNew, new CameraCommandHelper.OnCommandResponse<Integer>() {

            @Override
            public void onResult(Integer result) {
                dismissLoading();
                AntsLog.i("TAG", "CameraSettingTimerVideoActivity-SET-obj===" + result);
            }

            @Override
            public void onError(int error) {
                dismissLoading();
            }
        });
    }

    /**
     * Binds the card views and enables the format and unmount rows, then shows the state. With
     * total 1000 and free 250 the bar shows 750 of 1000 and the text shows 75%; a total of 0 skips
     * this part, which keeps the division safe. The subtitle follows sdStatus: 0 normal, 1 slow
     * with the format row made invisible, 2 needs format with the daily prompt, 3 format failed, 4
     * small, 5 not found with the size hidden and format disabled. Other values keep the layout
     * text.
     */
    private void setSDstatus() {
        ProgressBar barSDcardSize = (ProgressBar) findViewById(R.id.barSDcardSize);
        TextView tvSDCardSize = (TextView) findViewById(R.id.tvSDCardSize);
        LabelLayout llFormatSDcard = (LabelLayout) findView(R.id.llFormatSDcard2);
        llUmountSDcard = (LabelLayout) findViewById(R.id.llUmountSDcard);
        llUmountSDcard.setEnabled(true);
        llUmountSDcard.setOnClickListener(this);
        if (totalSize > 0) {
            barSDcardSize.setMax(totalSize);
            barSDcardSize.setProgress(totalSize - freeSize);
            tvSDCardSize.setText(getString(R.string.yiiot_SDCardUsed) + " " + Math.round((totalSize - freeSize) * 100.0 / totalSize) + "%");
        }
        llFormatSDcard.setEnabled(true);
        llFormatSDcard.setOnClickListener(this);
        View llSDCardSize = findViewById(R.id.llSDCardSize);
        llSDCardSize.setVisibility(View.VISIBLE);
        llFormatSDcard.setVisibility(View.VISIBLE);
        switch (mDevice.sdStatus) {
            case 0:
                llFormatSDcard.getSubtitleView().setText(R.string.sdcard_normal);
                break;
            case 5:
                llSDCardSize.setVisibility(View.GONE);
                llFormatSDcard.setEnabled(false);
                llFormatSDcard.getTitleView().setTextColor(getResources().getColor(R.color.label_subtitle_color));
                llFormatSDcard.getSubtitleView().setText(R.string.sdcard_not_find);

                break;
            case 2:
                llFormatSDcard.getSubtitleView().setText(R.string.sdcard_need_format);
                showFormatSdcard(true);
                break;
            case 3:
                llFormatSDcard.getSubtitleView().setText(R.string.sdcard_format_fail);
                break;
            case 4:
                llFormatSDcard.getSubtitleView().setText(R.string.sdcard_small);
                break;
            case 1:
                llFormatSDcard.getSubtitleView().setText(R.string.sdcard_slow);
                llFormatSDcard.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Connects the camera before sending the unmount command. On success the new status and sizes
     * are stored, and the screen finishes with RESULT_OK and no data; on error only the loading
     * indicator closes.
     */
    private void sendUmountCmd() {
        showLoading();
        mAntsCamera.connect();
        mAntsCamera.getCommandHelper().setUmountSDcard(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {

            @Override
            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
                AntsLog.d(TAG, "sdStatus=" + mDevice.sdStatus + "");
                dismissLoading();
                mDevice.sdStatus = result.tfstat;
                totalSize = result.total;
                freeSize = result.free;
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(int error) {
                AntsLog.d(TAG, "onError");
                dismissLoading();
            }
        });
    }

    /**
     * Prompts to format at most once per calendar day for each uid by comparing the formatted date
     * of the saved time with today. A stored 0 means it was never shown, and its date differs from
     * today. The time is saved before the dialog appears, so closing the dialog still counts as
     * shown. The left button starts the format confirmation, and the right button's handler does
     * nothing.
     */
    private void showFormatSdcard(Boolean isChange) {
        long formatTime = PreferenceHelper.getInstance().getLong("PREF_KEY_FORMAT_SDCARD_HINT_TIME_" + uid, 0L);
        //1天只需要提示一次
        if (isChange && !TextUtils.equals(AppDateUtil.formatDate(formatTime), AppDateUtil.formatDate(System.currentTimeMillis()))) {
            PreferenceHelper.getInstance().putLong("PREF_KEY_FORMAT_SDCARD_HINT_TIME_" + uid, System.currentTimeMillis());
            View confirmView = LayoutInflater.from(this).inflate(R.layout.dialog_format_sdcard_tip, null);
            SimpleDialogFragment.newInstance()
                    .setContentView(confirmView)
                    .setContentGravity(Gravity.NO_GRAVITY)
                    .setTitle(getString(R.string.storage_SDCard_abnormal))
                    .setLeftButtonText(getString(R.string.storage_SDCard_abnormal_hint2))
                    .setRightButtonText(getString(R.string.storage_SDCard_abnormal_hint1))
                    .setLeftButtonTextColor(R.color.alert_time_read)
                    .setRightButtonTextColor(R.color.color_61ADFD)
                    .setDialogClickListener(new DialogButtonListener() {
                        @Override
                        public void onLeftClick(SimpleDialogFragment dialogFragment) {
                            doFormatSDCard();
                        }

                        @Override
                        public void onRightClick(SimpleDialogFragment dialogFragment) {

                        }
                    })
                    .show(getSupportFragmentManager());
        }
    }

    @Override
    public void onSwitchChanged(zjSwitch view, boolean isChecked) {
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
}
