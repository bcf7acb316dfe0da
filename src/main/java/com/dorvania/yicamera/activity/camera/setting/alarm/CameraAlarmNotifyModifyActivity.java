/*
 * Lets the user edit one device tag's alarm notification settings (motion and sound alerts, person
 * and face detection, baby cry, alarm ring, sensitivity, frequency, schedule and motion region)
 * and hands the chosen values back to the caller as intent extras when confirm is tapped. onCreate
 * reads the uid and tag bean from the launching intent, opens and connects the camera, then
 * initViews wires every row and fills the screen from the camera's device info and the server's
 * alert switch record, with the tag bean's values overriding both because isTag is passed as true.
 * Rows are shown or hidden by device model and capability flags. Tapping a row toggles its switch
 * or opens a sub-screen whose answer returns through onActivityResult, keyed by request codes 2012
 * to 2020. Fields such as alertSwitchInfo, alarmSensitivity, soundSensitivity, personFlag,
 * faceFlag and the region corners hold the pending edits until confirm.
 */
package com.dorvania.yicamera.activity.camera.setting.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.AntsCameraManagerProxy;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.AlertSwitchInfo;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.DeviceTagInfo;
import com.dorvania.yicamera.constants.AppConstants;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.dialog.AlarmHelpDialog;
import com.dorvania.yicamera.http.api.HttpClientFactory;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.dorvania.yicamera.util.TimeUtils;
import com.dorvania.yicamera.view.CameraAlarmNotifyHeaderView;
import com.dorvania.yicamera.view.EnableLayout;
import com.dorvania.yicamera.view.LabelLayout;
import com.dorvania.yicamera.view.zjSwitch;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.log.AntsLog;

import java.util.ArrayList;

public class CameraAlarmNotifyModifyActivity extends SimpleBarRootActivity implements com.dorvania.yicamera.view.OnSwitchChangedListener {

    private final String TAG = "CameraAlarmNotifyModifyActivity";

    /**
     * Opened and connected in onCreate; every command helper call and hasAbnormalSoundSupport go
     * through it.
     */
    protected AntsCamera camera;
    /**
     * Starts empty, is seeded with the schedule flag from preferences in initViews, and is then
     * replaced wholesale by the server result in loadAlertSwitchInfo.
     */
    protected AlertSwitchInfo alertSwitchInfo = new AlertSwitchInfo();
    /**
     * Looked up by uid in onCreate; most layout decisions and the preference keys depend on it.
     */
    protected DeviceInfo deviceInfo;

    private CameraAlarmNotifyHeaderView headerView;
    private EnableLayout rootLayout;

    private TextView alarmTimeView;
    private TextView alarmFrequencyView;
    private TextView alarmSensitivityView;
    private View personBottomLine;
    private LabelLayout babyCryLayout;
    private LabelLayout alarmTimeLayout;
    private LabelLayout alarmPersonLayout;
    private LabelLayout alarmRegionLayout;
    private LabelLayout alarmSensitivityLayout;
    private LabelLayout alarmRegionSettingLayout;
    private LabelLayout alarmRegionRoiLayout;
    private LabelLayout abnormalSoundLayout;
    private LabelLayout abnormalSoundY30Layout;
    private LabelLayout movingDetectLayout;
    private LabelLayout alarmFrequencyLayout;
    private LabelLayout soundSensitivityLayout;
    private LabelLayout alarmRingLayout;
    private LabelLayout alarmFaceLayout;

    private zjSwitch alarmRingSwitch;
    private zjSwitch regionSwitch;
    private zjSwitch personSwitch;
    private zjSwitch alarmFaceSwitch;
    private zjSwitch babyCrySwitch;
    private zjSwitch regionRoiSwitch;

    private TextView learnMoreView;
    private TextView confirmView;

    private zjSwitch abnormalSoundSwitch;
    private zjSwitch abnormalSoundY30Switch;
    private zjSwitch movingDetectSwitch;

    /**
     * Motion region corners: filled from the camera's motion-detect config or from the region
     * editor's result, passed to the editor, and zeroed when the region is closed.
     */
    private int regionTopLeftX, regionBottomRightX, regionTopLeftY, regionBottomRightY;
    /**
     * True only after the camera reports an open region at resolution 5 or the region editor
     * returns OK; it decides whether a cancelled editor switches the region back off.
     */
    private boolean regionEnabled;

    private int faceFlag = -1;//人脸检测开关，开 == 1 ，关 == 0
    private int personFlag = -1;//人形检测开关，开 == 1 ，关 == 0
    /**
     * Uses 0 for high, 1 for middle and 2 for low, as updateSensitivityText maps them; -1 means
     * not yet known.
     */
    private int alarmSensitivity = -1;
    /**
     * Set only in the H21 branch of applyDeviceInfo from v2_extend_motion_roi; it gates the ROI
     * row and is passed to the region editor.
     */
    private boolean roiSupported = false;

    /**
     * Codes stored in alarmSwitchType: onSwitchChanged uses valueOne for the abnormal sound switch
     * and valueTwo for the motion switch.
     */
    private final int noneValue = -1;
    private final int valueOne = 1;
    private final int valueTwo = 2;
    protected final int valueThree = 3;
    private final int valueFour = 4;

    /**
     * Records which switch changed last, so applyAlarmSwitchSettings knows which push flag to
     * rewrite.
     */
    protected int alarmSwitchType = noneValue;
    /**
     * Decibel threshold shown on the sound sensitivity row; 0 makes the sound screen fall back to
     * the tag's decibel value.
     */
    private int soundSensitivity;
    private String deviceUid, tagId, tagName;
    /**
     * hasAlarmResult becomes true once the schedule or frequency screen returns OK, and from then
     * on applyAlarmSwitchSettings stops reloading the schedule from preferences. y30Changed gates
     * whether confirm sends y30Mode.
     */
    private boolean hasAlarmResult, y30Changed;
    private String audioFlag, movingDetectFlag;

    private ArrayList<DeviceTagInfo.DeviceTagBean> deviceTagBeans = new ArrayList<>();
    /**
     * 2 when the Y30 sound switch is on, 1 when off, -1 until onSwitchChanged handles that switch.
     */
    private int y30Mode = -1;
    /**
     * Replaced in onCreate by the serialized bean from the intent; every isTag branch reads its
     * values instead of the camera's or server's.
     */
    private DeviceTagInfo.DeviceTagBean tagBean = new DeviceTagInfo.DeviceTagBean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_alarm_notify_modify);
        setTitle(R.string.camera_setting_alarm_setting);
        AntsLog.e(TAG, "onCreate");
        deviceUid = getIntent().getStringExtra("uid");
        // Concatenating with "" stores the id as text, so a missing extra becomes "-1".
        tagId = getIntent().getIntExtra("tagId", -1) + "";
        tagName = getIntent().getStringExtra("tagName");
        // getPushSensitivity is called on the bean right away, so the launching intent must carry
        // a "tagBean" extra.
        tagBean = (DeviceTagInfo.DeviceTagBean) getIntent().getSerializableExtra("tagBean");
        alarmSensitivity = tagBean.getPushSensitivity();
        AntsLog.e(TAG, "tagbean:" + tagBean.toString());
        // The uid must match a stored device: deviceInfo.toP2PDevice() and many later calls
        // dereference it.
        deviceInfo = DevicesManager.getInstance().getDeviceByUid(deviceUid);
        camera = AntsCameraManagerProxy.openCamera(deviceInfo.toP2PDevice());
        camera.connect();
        // initViews must run first because updateTagName writes into headerView, which initViews
        // looks up.
        initViews();
        updateTagName();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onNavigationIconClick(View navigationIcon) {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // getIntent() returns this activity's own launching intent. The sub-screens below are
        // started with it, so they also receive its original extras (uid, tagBean and so on) along
        // with the added ones.
        Intent intent = getIntent();
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_confirm:
                // Confirm writes into that same launching intent and returns it, so original
                // extras travel back to the caller together with the edits.
                Intent i = getIntent();
                if (headerView.getDeviceTagBean() != null) {
                    i.putExtra("tagId", headerView.getDeviceTagBean().getId());
                }
                // Re-reads the switch rather than trusting personFlag, which applyAlarmMode may
                // have filled from the tag.
                personFlag = personSwitch.isChecked() ? 1 : 0;
                AntsLog.e(TAG, "跳转 isPerson:" + personFlag);
                // Each extra is added only when its row is visible, so the caller can treat a
                // missing key as a feature this device does not offer.
                if (alarmPersonLayout.getVisibility() == View.VISIBLE) {
                    i.putExtra("isPerson", personFlag + "");
                }
                if (alarmSensitivityLayout.getVisibility() == View.VISIBLE) {
                    i.putExtra("alarmSensitivity", alarmSensitivity);
                }
                if (soundSensitivityLayout.getVisibility() == View.VISIBLE) {
                    i.putExtra("soundSensitivity", soundSensitivity);
                }
                // The Y30 mode is sent only if onSwitchChanged handled that switch, which
                // applyDeviceInfo also does when it loads the Y30 state.
                if (abnormalSoundY30Layout.getVisibility() == View.VISIBLE && y30Changed) {
                    i.putExtra("y30Mode", y30Mode);
                }
                if (alarmFaceLayout.getVisibility() == View.VISIBLE) {
                    // faceFlag comes from onSwitchChanged instead of from re-reading the switch,
                    // so it is -1 unless that path ran for the face switch.
                    i.putExtra("isFace", faceFlag);
                }

                if (alarmRingLayout.getVisibility() == View.VISIBLE) {
                    // Switch states for ring, baby cry, region and ROI travel as the strings "1"
                    // and "0", unlike isFace and isPerson's other encodings.
                    i.putExtra("swAlarmRingStatus", alarmRingSwitch.isChecked() ? "1" : "0");
                }

                if (babyCryLayout.getVisibility() == View.VISIBLE) {
                    i.putExtra("swBabyCry", babyCrySwitch.isChecked() ? "1" : "0");
                }
                if (alarmRegionLayout.getVisibility() == View.VISIBLE) {
                    i.putExtra("swRegion", regionSwitch.isChecked() ? "1" : "0");
                }
                if (alarmRegionRoiLayout.getVisibility() == View.VISIBLE) {
                    i.putExtra("swRegionRoi", regionRoiSwitch.isChecked() ? "1" : "0");
                }

                // The audio push flag comes from whichever sound row is visible, checking the
                // standard row before the Y30 row. If neither row is shown it is forced to "1".
                if (abnormalSoundLayout.getVisibility() == View.VISIBLE) {
                    alertSwitchInfo.pushFlagAudio = abnormalSoundSwitch.isChecked() ? "1" : "0";
                } else if (abnormalSoundY30Layout.getVisibility() == View.VISIBLE) {
                    alertSwitchInfo.pushFlagAudio = abnormalSoundY30Switch.isChecked() ? "1" : "0";
                } else {
                    alertSwitchInfo.pushFlagAudio = "1";
                }
                alertSwitchInfo.pushFlagVideo = movingDetectSwitch.isChecked() ? "1" : "0";
                i.putExtra("alertSwitch", alertSwitchInfo);

                // The result code is 1 rather than RESULT_OK (-1), so the caller must test for 1
                // to pick these extras up.
                setResult(1, i);
                finish();
                break;

            case R.id.llAlarmSensitivity:
                // Request 2013; onActivityResult reads "AlarmSensitivityID" back.
                intent.setClass(this, CameraAlarmSensitivityActivity.class);
                intent.putExtra("AlarmSensitivityID", alarmSensitivity);
                startActivityForResult(intent, 2013);
                break;

            case R.id.llAlarmFrequency:
                // Request 2014; the current push interval is passed so the frequency screen can
                // preselect it.
                intent.setClass(this, CameraAlarmFrequencyActivity.class);
                intent.putExtra("AlarmFrequencyID", alertSwitchInfo.pushinterval);
                startActivityForResult(intent, 2014);
                break;
            case R.id.llSoundSensitivity:
                // Both names hold the object returned by getIntent(), so the extra written through
                // intent reaches the screen started with intent_sound. A soundSensitivity of 0
                // sends the tag's decibel value instead.
                Intent intent_sound = getIntent();
                intent.putExtra("intent_alarm_sound_sensitivity", soundSensitivity == 0 ? tagBean.getAudioDecibel() : soundSensitivity);
                intent_sound.setClass(this, CameraSoundSensitivityActivity.class);
                startActivityForResult(intent_sound, 2020);
                break;
            case R.id.llAlarmPerson:
                // Row taps go through toggleSwitch, so a tap anywhere on the row behaves like
                // flipping the switch.
                toggleSwitch(personSwitch);
                break;
            case R.id.llBabyCry:
                toggleSwitch(babyCrySwitch);
                break;
            case R.id.llMovingDetect:
                toggleSwitch(movingDetectSwitch);
                break;
            case R.id.llAbnormalSound:
                toggleSwitch(abnormalSoundSwitch);
                break;
            case R.id.llAbnormalSoundY30:
                toggleSwitch(abnormalSoundY30Switch);
                break;
            case R.id.llAlarmRing:
                toggleSwitch(alarmRingSwitch);
                break;
            case R.id.llAlarmTime:
                // H18/M20 devices use a single start and end hour (request 2015); others also get
                // the time periods string (request 2016).
                if (deviceInfo.isH18OrM20Mi()) {
                    intent.setClass(this, CameraAlarmTimeSettingActivity.class);
                    intent.putExtra("alertFlag", alertSwitchInfo.mFlag);
                    intent.putExtra("alertStartTime", alertSwitchInfo.mStart);
                    intent.putExtra("alertEndTime", alertSwitchInfo.mEnd);
                    startActivityForResult(intent, 2015);
                } else {
                    intent.setClass(this, CameraAlarmInternationalTimeSettingActiivty.class);
                    intent.putExtra("alertFlag", alertSwitchInfo.mFlag);
                    intent.putExtra("alertStartTime", alertSwitchInfo.mStart);
                    intent.putExtra("alertEndTime", alertSwitchInfo.mEnd);
                    intent.putExtra("Timeperiods", alertSwitchInfo.timePeriods);
                    startActivityForResult(intent, 2016);
                }
                break;
            case R.id.llAlarmFace:
                toggleSwitch(alarmFaceSwitch);
                break;
            case R.id.llAlarmRegion:
                toggleSwitch(regionSwitch);
                break;
            case R.id.llAlarmRegionRoiSetting:
                toggleSwitch(regionRoiSwitch);
                break;
            case R.id.llAlarmRegionSetting:
                // Opens the region editor with the current corners; its answer comes back as
                // request 2012.
                setAlarmRegionEnabled(true);
                break;
            case R.id.tv_learn_more:
                AlarmHelpDialog dialog = new AlarmHelpDialog();
                dialog.show(getSupportFragmentManager(), "TAG");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2012) {
            if (resultCode == RESULT_OK) {
                // Missing corner extras default to 0.
                regionTopLeftX = data.getIntExtra("alarm_region_crop_top_left_x", 0);
                regionTopLeftY = data.getIntExtra("alarm_region_crop_top_left_y", 0);
                regionBottomRightX = data.getIntExtra("alarm_region_crop_bottom_right_x", 0);
                regionBottomRightY = data.getIntExtra("alarm_region_crop_bottom_right_y", 0);
                // The first region returned from the editor turns the region switch and settings
                // row on; the ROI row is shown only when roiSupported is true.
                if (!regionEnabled) {
                    regionEnabled = true;
                    regionSwitch.setChecked(true);
                    alarmRegionSettingLayout.setVisibility(View.VISIBLE);
                    if (roiSupported) {
                        alarmRegionRoiLayout.setVisibility(View.VISIBLE);
                    } else {
                        alarmRegionRoiLayout.setVisibility(View.GONE);
                    }
                }
                if (data != null) {
                    if (roiSupported) {
                        // The ROI switch is turned on only when the editor reports both "success"
                        // and "open_roi"; any other pair turns it off.
                        if (data.getStringExtra("roi_success").equals("success")
                                && data.getStringExtra("close_open_roi").equals("open_roi")) {
                            regionRoiSwitch.setChecked(true);
                        } else {
                            regionRoiSwitch.setChecked(false);
                        }
                    }
                }
            } else {
                // On cancel, a region that was not already enabled has its switch turned back off,
                // undoing the row tap that led here.
                if (!regionEnabled) {
                    regionSwitch.setChecked(false);
                }
                if (data != null) {
                    // ROI state is applied the same way whether or not the editor returned
                    // RESULT_OK.
                    if (roiSupported) {
                        if (data.getStringExtra("roi_success").equals("success")
                                && data.getStringExtra("close_open_roi").equals("open_roi")) {
                            regionRoiSwitch.setChecked(true);
                        } else {
                            regionRoiSwitch.setChecked(false);
                        }
                    }
                }
            }
        } else if (requestCode == 2013) {
            if (resultCode == RESULT_OK) {
                // -1 means the extra was missing; in that case the label keeps its previous text.
                alarmSensitivity = data.getIntExtra("AlarmSensitivityID", -1);
                if (alarmSensitivity != -1) {
                    updateSensitivityText();
                }
            }
        }
        if (requestCode == 2015 || requestCode == 2014 || requestCode == 2016) {
            if (resultCode == RESULT_OK) {
                // Any OK result from the schedule or frequency screens stops
                // applyAlarmSwitchSettings from overwriting the schedule later.
                hasAlarmResult = true;
                if (requestCode == 2016) {
                    alertSwitchInfo.mFlag = data.getStringExtra("alertFlag");
                    alertSwitchInfo.timePeriods = data.getStringExtra("Timeperiods");
                    updateAlarmTimeText();
                } else if (requestCode == 2015) {
                    alertSwitchInfo.mFlag = data.getStringExtra("alertFlag");
                    // 8 and 18 are the fallback hours when the extras are absent.
                    alertSwitchInfo.mStart = data.getIntExtra("alertStartTime", 8);
                    alertSwitchInfo.mEnd = data.getIntExtra("alertEndTime", 18);
                    updateAlarmTimeText();
                } else if (requestCode == 2014) {
                    // A missing interval falls back to 2, which updateFrequencyText shows as low.
                    alertSwitchInfo.pushinterval = data.getIntExtra("AlarmFrequencyID", 2);
                    updateFrequencyText();
                }
            }
        }
        if (requestCode == 2020) {
            if (resultCode == RESULT_OK) {
                // The float extra is truncated, so 55.7 becomes 55. A missing extra gives -1.
                // Passing false keeps the tag's decibel from replacing the value just chosen.
                soundSensitivity = (int) data.getFloatExtra("intent_alarm_sound_sensitivity", -1);
                updateSoundDecibelText(soundSensitivity, false);
            }
        }
    }

    @Override
    public void onSwitchChanged(zjSwitch sw, boolean checked) {
        // Switches with empty branches below (region, baby cry, ROI) need no bookkeeping here:
        // confirm reads them straight from the switch.
        if (sw == personSwitch) {
            personFlag = checked ? 1 : 0;
            AntsLog.e(TAG, "onSwitchChanged isPerson:" + personFlag);
        } else if (sw == regionSwitch) {
        } else if (sw == babyCrySwitch) {
        } else if (sw == abnormalSoundSwitch) {
            // Marks the sound switch as the changed one before applyAlarmSwitchSettings, which
            // branches on alarmSwitchType.
            alarmSwitchType = valueOne;
            audioFlag = checked ? "1" : "0";
            alertSwitchInfo.pushFlagAudio = checked ? "1" : "0";
            applyAlarmSwitchSettings(checked);
            updateLayoutEnabled();
        } else if (sw == movingDetectSwitch) {
            alarmSwitchType = valueTwo;
            movingDetectFlag = checked ? "1" : "0";
            alertSwitchInfo.pushFlagVideo = checked ? "1" : "0";
            applyAlarmSwitchSettings(checked);
            // Motion sub-items follow the motion switch, and updateLayoutEnabled then re-evaluates
            // which rows stay enabled.
            setMotionSubItemsVisible(checked);
            updateLayoutEnabled();
        } else if (sw == regionRoiSwitch) {
        } else if (sw == abnormalSoundY30Switch) {
            y30Changed = true;
            // Example: checked true gives y30Mode 2, false gives 1. The sound sub-items follow the
            // switch.
            y30Mode = checked ? 2 : 1;
            setSoundSubItemsVisible(checked);
        } else if (sw == alarmFaceSwitch) {
            faceFlag = checked ? 1 : 0;
        }
    }

    private void toggleSwitch(zjSwitch sw) {
        // onSwitchChanged is called explicitly after flipping, so flags and dependent rows update
        // on row taps.
        sw.setChecked(!sw.isChecked());
        onSwitchChanged(sw, sw.isChecked());
    }

    //初始化控件
    private void initViews() {
        // Each row is found, given this activity as click listener, and its switch is given this
        // activity as change listener; onClick and onSwitchChanged dispatch on the view.
        learnMoreView = (TextView) findView(R.id.tv_learn_more);
        learnMoreView.setOnClickListener(this);
        confirmView = (TextView) findView(R.id.tv_confirm);
        confirmView.setOnClickListener(this);
        rootLayout = (EnableLayout) findView(R.id.ll_root);
        headerView = (CameraAlarmNotifyHeaderView) findView(R.id.ll_header);
        headerView.setNotClick(true);
        alarmSensitivityLayout = (LabelLayout) findView(R.id.llAlarmSensitivity);
        alarmSensitivityView = (TextView) alarmSensitivityLayout.getDescriptionView();
        alarmSensitivityLayout.setOnClickListener(this);
        alarmFrequencyLayout = (LabelLayout) findView(R.id.llAlarmFrequency);
        alarmFrequencyView = (TextView) alarmFrequencyLayout.getDescriptionView();
        alarmFrequencyLayout.setOnClickListener(this);
        // The frequency row is made visible only for non-H18/M20 devices; otherwise it keeps the
        // layout's own visibility.
        if (!deviceInfo.isH18OrM20Mi()) {
            alarmFrequencyLayout.setVisibility(View.VISIBLE);
        }
        alarmPersonLayout = (LabelLayout) findView(R.id.llAlarmPerson);
        alarmPersonLayout.setOnClickListener(this);
        personSwitch = (zjSwitch) alarmPersonLayout.getIndicatorView();
        personSwitch.setOnSwitchChangedListener(this);
        alarmRegionLayout = (LabelLayout) findView(R.id.llAlarmRegion);
        alarmRegionLayout.setOnClickListener(this);
        regionSwitch = (zjSwitch) alarmRegionLayout.getIndicatorView();
        regionSwitch.setOnSwitchChangedListener(this);
        alarmRegionSettingLayout = (LabelLayout) findView(R.id.llAlarmRegionSetting);
        alarmRegionSettingLayout.setOnClickListener(this);
        alarmRegionRoiLayout = (LabelLayout) findView(R.id.llAlarmRegionRoiSetting);
        alarmRegionRoiLayout.setOnClickListener(this);
        regionRoiSwitch = (zjSwitch) alarmRegionRoiLayout.getIndicatorView();
        regionRoiSwitch.setOnSwitchChangedListener(this);
        personBottomLine = findView(R.id.alarmPersonBottomLine);
        babyCryLayout = (LabelLayout) findView(R.id.llBabyCry);
        babyCryLayout.setOnClickListener(this);
        babyCrySwitch = (zjSwitch) babyCryLayout.getIndicatorView();
        babyCrySwitch.setOnSwitchChangedListener(this);
        abnormalSoundLayout = (LabelLayout) findView(R.id.llAbnormalSound);
        abnormalSoundLayout.setOnClickListener(this);
        abnormalSoundSwitch = (zjSwitch) abnormalSoundLayout.getIndicatorView();
        abnormalSoundSwitch.setOnSwitchChangedListener(this);
        abnormalSoundY30Layout = (LabelLayout) findView(R.id.llAbnormalSoundY30);
        abnormalSoundY30Layout.setOnClickListener(this);
        abnormalSoundY30Switch = (zjSwitch) abnormalSoundY30Layout.getIndicatorView();
        abnormalSoundY30Switch.setOnSwitchChangedListener(this);
        soundSensitivityLayout = (LabelLayout) findView(R.id.llSoundSensitivity);
        soundSensitivityLayout.setOnClickListener(this);
        movingDetectLayout = (LabelLayout) findView(R.id.llMovingDetect);
        movingDetectLayout.setOnClickListener(this);
        movingDetectSwitch = (zjSwitch) movingDetectLayout.getIndicatorView();
        movingDetectSwitch.setOnSwitchChangedListener(this);
        alarmRingLayout = (LabelLayout) findView(R.id.llAlarmRing);
        alarmRingLayout.setOnClickListener(this);
        alarmRingSwitch = (zjSwitch) alarmRingLayout.getIndicatorView();
        alarmRingSwitch.setOnSwitchChangedListener(this);
        alarmFaceLayout = (LabelLayout) findView(R.id.llAlarmFace);
        alarmFaceLayout.setOnClickListener(this);
        alarmFaceSwitch = (zjSwitch) alarmFaceLayout.getIndicatorView();
        alarmFaceSwitch.setOnSwitchChangedListener(this);
        alarmTimeLayout = (LabelLayout) findView(R.id.llAlarmTime);
        alarmTimeLayout.setOnClickListener(this);
        // Seeds the schedule flag from preferences (key is UID plus region-suffixed "ALARM_FLAG",
        // default "1") so the time row has text before the server answers.
        alertSwitchInfo.mFlag = PreferenceHelper.getInstance().getString(deviceInfo.UID + AppConstants.appendRegionSuffix("ALARM_FLAG"), "1");
        alarmTimeView = (TextView) alarmTimeLayout.getDescriptionView();
        alarmTimeLayout.setOnClickListener(this);
        updateAlarmTimeText();

        // Uses the camera's cached device info when present; otherwise it fetches it, and on error
        // the rows keep their layout defaults.
        if (camera.getCameraInfo().deviceInfo != null) {
            applyDeviceInfo(camera.getCameraInfo().deviceInfo, true);
        } else {
            showLoading();
            camera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                @Override
                public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
                    dismissLoading();
                    AntsLog.d(TAG, "get device info return success.");
                    applyDeviceInfo(result, true);
                }

                @Override
                public void onError(int errorCode) {
                    dismissLoading();
                }
            });
        }

        // Runs regardless of the device info fetch, and the two callbacks can arrive in either
        // order. hasAbnormalSoundSupport reads only the camera's cached info, so its answer
        // depends on what is cached when the server result lands.
        loadAlertSwitchInfo(true);
    }

    /**
     * Applies sensitivity, person mode and decibel first, then picks rows per model: H21, H18 or
     * M20, and everything else. isTag true makes tag values win over the camera's.
     */
    protected void applyDeviceInfo(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result, boolean isTag) {
        applyAlarmSensitivity(result, isTag);
        applyAlarmMode(result, isTag);
        // Y30 devices read the v1 sensitivity field, others the v2 field; with isTag true both are
        // replaced by the tag's decibel.
        updateSoundDecibelText(deviceInfo.isDeviceY30() ? (int) result.v1_extend_abnormal_sound_sensitivity : (int) result.v2_extend_abnormal_sound_sensitivity, isTag);
        AntsLog.d(TAG, " deviceinfo: " + result.baby_crying_mode + " interface_version: " + result.interface_version + " face_detect ： " + result.face_detect);
        if (deviceInfo != null) {
            // H21 relies on v2_extend fields: a value above 0 shows the feature, and 2
            // additionally turns its switch on (baby_crying_mode and v2_extend_motion_roi below).
            if (deviceInfo.isDeviceH21()) {
                //灵敏度
                alarmSensitivityLayout.setVisibility(View.VISIBLE);
                setAlarmLayoutVisibility(View.VISIBLE);
                //报警区域
                alarmRegionLayout.setVisibility(View.VISIBLE);
                //激发报警
                findView(R.id.triggerAlarmLayout).setVisibility(View.VISIBLE);
                //报警声音
                if (result.v2_extend_abnormal_sound > 0 || result.baby_crying_mode > 0) {
                    findView(R.id.voiceAlarmLayout).setVisibility(View.VISIBLE);
                } else {
                    findView(R.id.voiceAlarmLayout).setVisibility(View.GONE);
                }
                //是否有异常声音
                if (result.v2_extend_abnormal_sound > 0) {
                    abnormalSoundLayout.setVisibility(View.VISIBLE);
                } else {
                    abnormalSoundLayout.setVisibility(View.GONE);
                }
                //声音灵敏度
                if (result.v2_extend_abnormal_sound_sensitivity > 0) {
                    soundSensitivityLayout.setVisibility(View.VISIBLE);
                } else {
                    soundSensitivityLayout.setVisibility(View.GONE);
                }
                //宝宝啼哭
                if (result.baby_crying_mode > 0) {
                    babyCryLayout.setVisibility(View.VISIBLE);
                    if (result.baby_crying_mode == 2) {
                        babyCrySwitch.setChecked(true);
                    } else {
                        babyCrySwitch.setChecked(false);
                    }
                } else {
                    babyCryLayout.setVisibility(View.GONE);
                }

                //是否有ROI功能
                if (result.v2_extend_motion_roi > 0) {
                    roiSupported = true;
                    if (result.v2_extend_motion_roi == 2) {
                        regionRoiSwitch.setChecked(true);
                    } else {
                        regionRoiSwitch.setChecked(false);
                    }
                } else {
                    roiSupported = false;
                }
                // Fetches the motion-detect config so the region switch and rows reflect the
                // camera's stored region.
                requestMotionDetect();
            } else if (deviceInfo.isDeviceH18() || deviceInfo.isDeviceM20()) {
                setAlarmLayoutVisibility(View.GONE);
                //激发报警
                findView(R.id.triggerAlarmLayout).setVisibility(View.VISIBLE);
                // For H18 and M20, sensitivity and region rows exist only from interface_version 6
                // upward.
                if (result.interface_version >= 6) {
                    //灵敏度
                    alarmSensitivityLayout.setVisibility(View.VISIBLE);
                    //报警区域
                    alarmRegionLayout.setVisibility(View.VISIBLE);
                    requestMotionDetect();
                } else {
                    alarmSensitivityLayout.setVisibility(View.GONE);
                    alarmRegionLayout.setVisibility(View.GONE);
                }
            } else {

                // The region row is hidden first and then reopened by any of the capability checks
                // below. Each check that passes sends its own motion-detect request, so this
                // branch can send up to three.
                alarmRegionLayout.setVisibility(View.GONE);
                if (deviceInfo.isSupportMotion_area()) {
                    alarmRegionLayout.setVisibility(View.VISIBLE);
                    requestMotionDetect();
                }
                if (deviceInfo.isSupportHuman_detect()) {
                    setAlarmLayoutVisibility(View.VISIBLE);
                    alarmRegionLayout.setVisibility(View.VISIBLE);
                    requestMotionDetect();
                    // Person switch comes from the tag's human flag when isTag, else from
                    // v1_extend_human_detect.
                    personSwitch.setChecked(isTag ? tagBean.getHumanFlag() == 1 : result.v1_extend_human_detect == 1);

                }
                if (deviceInfo.isSupportFaceDetect()) {
                    alarmFaceLayout.setVisibility(View.VISIBLE);
                    alarmFaceSwitch.setChecked(result.face_detect == 1);
                }
                // Same interface_version 6 threshold as the H18 and M20 branch.
                if (result.interface_version >= 6){
                    alarmSensitivityLayout.setVisibility(View.VISIBLE);
                } else {
                    alarmSensitivityLayout.setVisibility(View.GONE);
                }
                AntsLog.d(TAG, "hardware_version=" + result.hardware_version + " interface_version=" + result.interface_version);

                // Region row also opens for the listed hardware versions when interface_version is
                // at least 9, or when the model supports a motion area.
                if (isRegionAlarmSupported(result)) {
                    alarmRegionLayout.setVisibility(View.VISIBLE);
                    requestMotionDetect();
                }
                // Baby cry shows only when the model supports baby cry or human detection and the
                // camera reports baby_crying_mode above 0; 2 means on.
                if (deviceInfo.isSupportBaby_cry() || deviceInfo.isSupportHuman_detect()) {
                    if (result.baby_crying_mode > 0) {
                        findView(R.id.voiceAlarmLayout).setVisibility(View.VISIBLE);
                        babyCryLayout.setVisibility(View.VISIBLE);
                        if (result.baby_crying_mode == 2) {
                            babyCrySwitch.setChecked(true);
                        } else {
                            babyCrySwitch.setChecked(false);
                        }
                    }
                } else if (deviceInfo.isDeviceY30()) {
                    setAlarmLayoutVisibility(View.VISIBLE);
                    if (result.v1_extend_abnormal_sound > 0) {
                        findView(R.id.voiceAlarmLayout).setVisibility(View.VISIBLE);
                        abnormalSoundY30Layout.setVisibility(View.VISIBLE);
                        // With isTag the tag's audio flag must be 1, otherwise
                        // v1_extend_abnormal_sound must be 2, for the switch to start on.
                        boolean sec = isTag ? tagBean.getAudioFlag() == 1 : result.v1_extend_abnormal_sound == 2;
                        abnormalSoundY30Switch.setChecked(sec);
                        // Routing through onSwitchChanged sets y30Changed and y30Mode at load
                        // time, so confirm sends y30Mode even if the user never touches the
                        // switch.
                        onSwitchChanged(abnormalSoundY30Switch, sec);
                        setSoundSubItemsVisible(sec);
                        //声音灵敏度
                        if (result.v1_extend_abnormal_sound_sensitivity > 0) {
                            soundSensitivityLayout.setVisibility(View.VISIBLE);
                        } else {
                            soundSensitivityLayout.setVisibility(View.GONE);
                        }
                    }
                    personSwitch.setChecked(isTag ? tagBean.getHumanFlag() == 1 : result.v1_extend_human_detect == 1);
                    // The whole voice section is hidden afterwards if the model lacks abnormal
                    // voice, even if the lines above showed it.
                    if (!deviceInfo.isSupportAbnormal_voice()) {
                        findView(R.id.voiceAlarmLayout).setVisibility(View.GONE);
                    }
                } else {
                    findView(R.id.voiceAlarmLayout).setVisibility(View.GONE);
                    babyCryLayout.setVisibility(View.GONE);
                }
                // Ring state comes from alarm_ring == 2 for models with alarm voice or motion
                // area, and from double_bip_playback == 1 for isIot or R40GA models.
                if (deviceInfo.isSupportAlarmVoice() || deviceInfo.isSupportMotion_area()) {
                    alarmRingLayout.setVisibility(View.VISIBLE);
                    //报警声音开关
                    alarmRingSwitch.setChecked(result.alarm_ring == 2);
                } else if (deviceInfo.isIot() || deviceInfo.isDeviceR40GA()) {
                    alarmRingLayout.setVisibility(View.VISIBLE);
                    //是否打开报警声
                    alarmRingSwitch.setChecked(result.double_bip_playback == 1);
                }
                findView(R.id.triggerAlarmLayout).setVisibility(View.VISIBLE);
            }
        } else {
            // Without device info the sensitivity, person and region rows are all hidden.
            alarmSensitivityLayout.setVisibility(View.GONE);
            setAlarmLayoutVisibility(View.GONE);
            //报警区域
            alarmRegionLayout.setVisibility(View.GONE);
        }
    }

    private void updateTagName() {
        headerView.setTagName(tagName);
    }

    /**
     * Fetches the alert switch record for the device DID and current account, with the client
     * chosen by isH18OrM20Mi. When isTag is true, the tag's interval, schedule type, motion flag
     * and audio flag replace the server's.
     */
    private void loadAlertSwitchInfo(final boolean isTag) {
        showLoading(1);
        HttpClientFactory.getClient(deviceInfo.isH18OrM20Mi()).getAlertSwitch(deviceInfo.DID, UserManager.getInstance().getUser().getUserAccount(), new ResultCallback<AlertSwitchInfo>() {
            @Override
            public void onResult(int statusCode, Bundle bundle) {
                dismissLoading(1);
            }

            @Override
            public void onResult(int statusCode, AlertSwitchInfo result) {
                dismissLoading(1);
                // Replaces the whole object, dropping the preference-seeded schedule flag and any
                // push flags already edited on this screen.
                alertSwitchInfo = result;
                if (isTag) {
                    alertSwitchInfo.pushinterval = tagBean.getPushInterval();
                    // Schedule type becomes the tag's push type as text, e.g. 2 becomes "2", which
                    // updateAlarmTimeText shows as an hour range.
                    alertSwitchInfo.mFlag = tagBean.getPushType() + "";
                }
                AntsLog.d(TAG, " getAlarmInfo ->AlertSwitchInfo: " + result);
                boolean alert = "1".equals(alertSwitchInfo.pushFlagVideo);
                if (isTag) {
                    alert = tagBean.getMoveFlag() == 1;
                }
                movingDetectSwitch.setChecked(alert);
                setMotionSubItemsVisible(alert);
                // Baby cry is cleared when both the schedule flag and the audio flag are "0" on a
                // device without abnormal sound support.
                if ("0".equals(alertSwitchInfo.mFlag) && "0".equals(alertSwitchInfo.pushFlagAudio) && !hasAbnormalSoundSupport()) {
                    babyCrySwitch.setChecked(false);
                }
                // With isTag, the tag's audio flag is compared as text, so only 1 gives "1" and
                // turns the switches on.
                alert = "1".equals(isTag ? tagBean.getAudioFlag() + "" : alertSwitchInfo.pushFlagAudio);
                if (hasAbnormalSoundSupport()) {
                    abnormalSoundSwitch.setChecked(alert);
                    setSoundSubItemsVisible(alert);
                }
                if (isTag) {
                    // The Y30 sound switch is set only from the tag path, without going through
                    // onSwitchChanged.
                    abnormalSoundY30Switch.setChecked(alert);
                }
                updateLayoutEnabled();
                updateAlarmTimeText();
                //根据标签类型设置Frequency
                if (isTag) {
                    alertSwitchInfo.pushinterval = tagBean.getPushInterval();
                }
                updateFrequencyText();
            }
        });
    }


    private boolean hasAbnormalSoundSupport() {
        // Every link of the cached device info chain is null-checked, so this returns false before
        // the camera info is known.
        return camera != null && camera.getCameraInfo() != null && camera.getCameraInfo().deviceInfo != null && camera.getCameraInfo().deviceInfo.v2_extend_abnormal_sound > 0;
    }

    /**
     * Shows or hides the sound sub-items container together with its sound switch.
     */
    private void setSoundSubItemsVisible(boolean isVisible) {
        if (isVisible) {
            findViewById(R.id.llSoundDetectSubItems).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.llSoundDetectSubItems).setVisibility(View.GONE);
        }
    }

    /**
     * Greys out the frequency and time rows when no alert source is on. Which switches count
     * depends on the device: the standard sound switch with abnormal sound support, the Y30 switch
     * on Y30, otherwise baby cry. Example: no abnormal sound, not Y30, motion off, baby cry on
     * gives ring disabled but frequency and time enabled.
     */
    private void updateLayoutEnabled() {
        if (hasAbnormalSoundSupport()) {
            if (!movingDetectSwitch.isChecked() && !abnormalSoundSwitch.isChecked()) {
                alarmFrequencyLayout.setLayoutEnable(false);
                alarmTimeLayout.setLayoutEnable(false);
            } else {
                alarmFrequencyLayout.setLayoutEnable(true);
                alarmTimeLayout.setLayoutEnable(true);
            }
        } else {
            if (deviceInfo != null && deviceInfo.isDeviceY30()) {
                if (!movingDetectSwitch.isChecked() && !abnormalSoundY30Switch.isChecked()) {
                    alarmFrequencyLayout.setLayoutEnable(false);
                    alarmTimeLayout.setLayoutEnable(false);
                } else {
                    alarmFrequencyLayout.setLayoutEnable(true);
                    alarmTimeLayout.setLayoutEnable(true);
                }
            } else {
                if (!movingDetectSwitch.isChecked()) {
                    alarmRingLayout.setLayoutEnable(false);
                } else {
                    alarmRingLayout.setLayoutEnable(true);
                }
                if (!movingDetectSwitch.isChecked() && !babyCrySwitch.isChecked()) {
                    alarmFrequencyLayout.setLayoutEnable(false);
                    alarmTimeLayout.setLayoutEnable(false);
                } else {
                    alarmFrequencyLayout.setLayoutEnable(true);
                    alarmTimeLayout.setLayoutEnable(true);
                }
            }
        }
    }

    /**
     * Shows or hides the motion sub-items container together with the motion switch.
     */
    private void setMotionSubItemsVisible(boolean isVisible) {

        if (isVisible) {
            findView(R.id.llMovingDetectSubItems).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.llMovingDetectSubItems).setVisibility(View.GONE);
        }
    }

    private void updateAlarmTimeText() {
        // "1" shows full time and resets the hours to 8 and 18. "2" shows a range, e.g.
        // formatHour(8) + "-" + formatHour(18). "3" shows custom. Any other flag, such as "0",
        // leaves the text unchanged.
        if ("1".equals(alertSwitchInfo.mFlag)) {
            alarmTimeView.setText(R.string.full_time_alarm);
            alertSwitchInfo.mStart = 8;
            alertSwitchInfo.mEnd = 18;
        } else if ("2".equals(alertSwitchInfo.mFlag)) {
            String timeText = TimeUtils.formatHour(alertSwitchInfo.mStart) + "-" + TimeUtils.formatHour(alertSwitchInfo.mEnd);
            alarmTimeView.setText(timeText);
        } else if ("3".equals(alertSwitchInfo.mFlag)) {
            alarmTimeView.setText(R.string.custom_alarm);
        }
    }

    // 人形检测项及其分隔线的可见性
    private void setAlarmLayoutVisibility(int visibility) {
        alarmPersonLayout.setVisibility(visibility);

        personBottomLine.setVisibility(visibility);
    }

    private void applyAlarmSensitivity(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result, boolean isTag) {
        // The tag's push sensitivity replaces the camera's value when isTag is true.
        alarmSensitivity = result.alarm_sensitivity;
        if (isTag) {
            alarmSensitivity = tagBean.getPushSensitivity();
        }
        updateSensitivityText();
    }

    // 人形检测模式只接受 0 或 1，其余按 0 处理
    private void applyAlarmMode(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result, boolean isTag) {
        personFlag = result.v2_alarm_mode;
        // Example: v2_alarm_mode 3 becomes 0. The tag's human flag is applied afterwards without
        // this clamp.
        if (personFlag != 0 && personFlag != 1) {
            personFlag = 0;
        }
        if (isTag) {
            personFlag = tagBean.getHumanFlag();
        }
        personSwitch.setChecked(personFlag == 1);
    }

    private void updateSensitivityText() {
        // Values outside 0 to 2, such as -1, leave the label unchanged.
        if (alarmSensitivity == 2) {
            alarmSensitivityView.setText(R.string.low);
        } else if (alarmSensitivity == 1) {
            alarmSensitivityView.setText(R.string.middle);
        } else if (alarmSensitivity == 0) {
            alarmSensitivityView.setText(R.string.high);
        }
    }

    private void updateSoundDecibelText(int decibelValue, boolean isTag) {
        TextView soundDecibelTextView = (TextView) soundSensitivityLayout.getDescriptionView();
        // isTag true ignores decibelValue and uses the tag's decibel. The stored value is also
        // what confirm sends.
        soundSensitivity = isTag ? tagBean.getAudioDecibel() : decibelValue;
        // 90 uses the "plus" format string, e.g. 90 takes that string while 60 takes the plain
        // one; both receive the number as their argument.
        soundDecibelTextView.setText(soundSensitivity == 90 ? String.format(getString(R.string.camera_setting_decibel_value_plus), soundSensitivity) : String.format(getString(R.string.camera_setting_decibel_value), soundSensitivity));
    }

    private void updateFrequencyText() {
        // Interval 0 shows high and 2 shows low; other values leave the text as it was.
        if (alertSwitchInfo.pushinterval == 0) {
            alarmFrequencyView.setText(R.string.high);
        } else if (alertSwitchInfo.pushinterval == 1) {
            alarmFrequencyView.setText(R.string.middle);
        } else if (alertSwitchInfo.pushinterval == 2) {
            alarmFrequencyView.setText(R.string.low);
        }
    }

    /**
     * Shows loading until the camera answers. An error is handled as a null config, which
     * applyMotionDetectConfig treats as the region being off.
     */
    private void requestMotionDetect() {
        showLoading();
        camera.getCommandHelper().getMotionDetect(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsAVIoctrlMotionDetectCfg>() {
            @Override
            public void onResult(AVIOCTRLDEFs.SMsAVIoctrlMotionDetectCfg result) {
                dismissLoading();
                applyMotionDetectConfig(result);
            }

            @Override
            public void onError(int errorCode) {
                dismissLoading();
                applyMotionDetectConfig((AVIOCTRLDEFs.SMsAVIoctrlMotionDetectCfg) null);
            }
        });
    }

    private boolean isRegionAlarmSupported(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
        // Example: hardware_version 0x11 with interface_version 8 fails the first test, so only
        // the motion-area flag can still make this true.
        boolean supported1 = result.hardware_version == 0x0B || result.hardware_version == 0x11 || result.hardware_version == 0x10 || result.hardware_version == 0x5 || result.hardware_version == 0xD || result.hardware_version == 0xC;
        supported1 = supported1 && result.interface_version >= 9;
        boolean supported2 = deviceInfo.isSupportMotion_area();
        return supported1 || supported2;
    }

    /**
     * true opens the region editor with the current corners and ROI support under request 2012.
     * false zeroes the corners and sends a motion-detect command with open 0 and resolution 5,
     * then applies the camera's reply.
     */
    private void setAlarmRegionEnabled(boolean enable) {
        if (enable) {
            AntsLog.d(TAG, "setAlarmRegion, open, res:5(" + regionTopLeftX + "," + regionTopLeftY + "," + regionBottomRightX + "," + regionBottomRightY + ")");
            Intent intent = new Intent(this, CameraAlarmRegionActivity.class);
            intent.putExtra("uid", deviceInfo.UID);
            intent.putExtra("alarm_region_crop_top_left_x", regionTopLeftX);
            intent.putExtra("alarm_region_crop_top_left_y", regionTopLeftY);
            intent.putExtra("alarm_region_crop_bottom_right_x", regionBottomRightX);
            intent.putExtra("alarm_region_crop_bottom_right_y", regionBottomRightY);
            intent.putExtra("isRoiSupport", roiSupported);
            startActivityForResult(intent, 2012);
        } else {
            showLoading();
            regionTopLeftX = regionTopLeftY = regionBottomRightX = regionBottomRightY = 0;
            AntsLog.d(TAG, "setAlarmRegion, close, res:5(" + regionTopLeftX + "," + regionTopLeftY + "," + regionBottomRightX + "," + regionBottomRightY + ")");
            // A reply still counts as an open region only if it has open 1 and resolution 5.
            camera.getCommandHelper().setMotionDetect(0, 5, 0, 0, 0, 0, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsAVIoctrlMotionDetectCfg>() {
                @Override
                public void onResult(AVIOCTRLDEFs.SMsAVIoctrlMotionDetectCfg result) {
                    AntsLog.d(TAG, "setMotionDetect onResult");
                    dismissLoading();
                    applyMotionDetectConfig(result);
                }

                @Override
                public void onError(int errorCode) {
                    AntsLog.d(TAG, "setMotionDetect onError");
                    dismissLoading();
                    applyMotionDetectConfig((AVIOCTRLDEFs.SMsAVIoctrlMotionDetectCfg) null);
                }
            });
        }
    }

    /**
     * Rewrites the push flag named by alarmSwitchType to "1" or "0", then reloads the schedule
     * unless a schedule or frequency result has already arrived.
     */
    protected void applyAlarmSwitchSettings(boolean checked) {
        if (alarmSwitchType == valueTwo) {
            alertSwitchInfo.pushFlagVideo = checked ? "1" : "0";
        }
        if (alarmSwitchType == valueOne) {
            alertSwitchInfo.pushFlagAudio = checked ? "1" : "0";
        }
        if (alarmSwitchType == valueFour) {
            alertSwitchInfo.pushFlagAudio = "1";
        }
        if (!hasAbnormalSoundSupport() && alarmSwitchType == valueThree) {
            alertSwitchInfo.pushFlagAudio = checked ? "1" : "0";
        }

        // Unless a schedule was already picked on this screen, domestic devices tie alertFlag to
        // the switch ("1" or "0") and other devices reload it from preferences, defaulting to "1".
        if (!hasAlarmResult) {
            if (deviceInfo.isH18OrM20Mi()) {
                alertSwitchInfo.mFlag = checked ? "1" : "0";
            } else {
                alertSwitchInfo.mFlag = PreferenceHelper.getInstance().getString(deviceInfo.UID + AppConstants.appendRegionSuffix("ALARM_FLAG"), "1");
            }
            // Hours come from region-suffixed preference keys, defaulting to 8 and 18.
            alertSwitchInfo.mStart = PreferenceHelper.getInstance().getInt(deviceInfo.UID + AppConstants.appendRegionSuffix("ALARM_START_TIME"), 8);
            alertSwitchInfo.mEnd = PreferenceHelper.getInstance().getInt(deviceInfo.UID + AppConstants.appendRegionSuffix("ALARM_END_TIME"), 18);
        }
    }

    private void applyMotionDetectConfig(AVIOCTRLDEFs.SMsAVIoctrlMotionDetectCfg result) {
        // A region counts as set only when it is open and at resolution 5; anything else,
        // including null from errors, turns the region switch off and hides the setting and ROI
        // rows.
        if (result != null && result.open == 1 && result.resolution == 5) {
            AntsLog.d(TAG, "motionDetect:" + result.open + ",getMotionDetect onResult:" + "top_left_x=" + result.top_left_x + ",bottom_right_x=" + result.bottom_right_x + ",top_left_y=" + result.top_left_y + ",bottom_right_y=" + result.bottom_right_y);
            regionTopLeftX = result.top_left_x;
            regionTopLeftY = result.top_left_y;
            regionBottomRightX = result.bottom_right_x;
            regionBottomRightY = result.bottom_right_y;
            regionEnabled = true;
            regionSwitch.setChecked(true);
            alarmRegionSettingLayout.setVisibility(View.VISIBLE);
            // The ROI row appears only when roiSupported is true, and it stays hidden otherwise.
            if (roiSupported) {
                alarmRegionRoiLayout.setVisibility(View.VISIBLE);
            }
        } else {
            regionEnabled = false;
            regionSwitch.setChecked(false);
            alarmRegionSettingLayout.setVisibility(View.GONE);
            alarmRegionRoiLayout.setVisibility(View.GONE);
        }
    }
}
