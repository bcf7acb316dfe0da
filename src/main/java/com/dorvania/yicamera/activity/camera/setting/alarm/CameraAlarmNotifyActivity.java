/*
 * Drives the camera alert-settings screen: it reads the device's capabilities and current state,
 * shows only the rows that apply, and writes each change both to the camera and to the server-side
 * alert switch. Camera-side settings go through the camera command helper. Push flags, alert time
 * and frequency live in alertSwitch, which setAlertInfo sends as a whole; its reply runs
 * changeState, which uses settingOption to confirm or roll back the switch that started the
 * request. Child setting screens return through onActivityResult by request code, and RxBus events
 * carry frequency and sound-sensitivity changes. In China-region builds, a tag picker applies a
 * preset bundle of these settings to the camera and the server in one step through doChange.
 */
package com.dorvania.yicamera.activity.camera.setting.alarm;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.activity.cloud.CloudWelcomeNewActivity;
import com.dorvania.yicamera.base.AntsCameraManagerProxy;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.AlertSwitchInfo;
import com.dorvania.yicamera.bean.CameraUsesTag;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.YiEvent;
import com.dorvania.yicamera.bingdevicesuccess.BindCameraUsesView;
import com.dorvania.yicamera.bingdevicesuccess.CameraAlarmNotifyGuideDialog;
import com.dorvania.yicamera.constants.AppConstants;
import com.dorvania.yicamera.constants.PlatformConst;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.event.FloatValueHolder;
import com.dorvania.yicamera.event.IntValueHolder;
import com.dorvania.yicamera.http.CloudApiClient;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.dorvania.yicamera.http.api.HttpClientFactory;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.util.AppDateUtil;
import com.dorvania.yicamera.view.LabelLayout;
import com.dorvania.yicamera.view.zjSwitch;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.uber.autodispose.AutoDispose;
import com.syvolin.base.RxBus;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.cloud.newCloud.bean.DeviceCloudInfo;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.syvolin.log.AntsLog;
import com.syvolin.yiplayer.event.AlarmRegionSettingEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the switch listener for every indicator switch, so each toggle ends in onSwitchChanged.
 * Row clicks reach onClick, which mostly forwards to onSwitchChanged with the switch's inverted
 * state, so tapping a row and flipping its switch take the same path.
 */
public class CameraAlarmNotifyActivity extends SimpleBarRootActivity implements com.dorvania.yicamera.view.OnSwitchChangedListener {
    private static final String TAG = "CameraAlarmNotifyActivity";
    /**
     * Possible values of the "notify_setting_from" intent extra. getAlarmInfo compares against
     * them to pick which one-time tip to show, and the close button compares against them to pick
     * which preference records the dismissal.
     */
    public static final String NOTIFY_SETTING_FROM_MOTION_AREA = "cloud_motion_area";
    public static final String NOTIFY_SETTING_FROM_HUMAN_DETECT = "cloud_human_detect";
    /**
     * Kept so unregisterRx can dispose both RxBus subscriptions in onDestroy.
     */
    private Disposable subscription1, subscription2;
    private zjSwitch swMovingDetect, swPerson, swBabyCry, swAbnormalSound, swVoiceWarning,
        swFaceDetect, swRegion, swRegionRoi;
    /**
     * True when at least one of the four doorbell PIR zones is enabled; set from the camera's
     * reply in initView and again whenever the PIR switch is toggled.
     */
    private boolean doorbellPirOn;

    private LabelLayout llAbnormalSound, llMovingDetect, llVoiceWarning, llFaceDetect, doorbellPir;
    private LabelLayout llAlarmFrequency, pirDetectArea, detectTimeplan;
    private LabelLayout llSoundSensitivity;
    private TextView tvAlarmTime, tvVoiceAlarm;
    private zjSwitch swDoorbellPir;
    private LinearLayout llDoorbellPir;
    private TextView tvDoorbellPir;
    /**
     * 声音报警
     */
    private LabelLayout llAlarmVoice;
    private LinearLayout mNotifyTipLayout;
    private TextView mTipTv;
    private TextView mIVEditCameraName;

    /**
     * Loading id that pairs the spinner of the server alert-switch fetch with its own dismissal,
     * apart from the untagged spinners used by camera commands.
     */
    private static final int GET_ALARM_ID = 0x0001;
    private BindCameraUsesView bcuvTag;
    private LinearLayout llVisibleBottomBtn, llBcuvTag;
    private TextView tv_learn_more, tv_confirm;
    private LabelLayout llAlarmPerson;
    private LabelLayout llAlarmRegion;
    private LabelLayout llAlarmRegionSetting;

    private LabelLayout llAlarmRegionRoiSetting;
    /**
     * Server-side alert configuration: push flags, time mode and range, time periods and push
     * interval. Many paths change single fields and then call setAlertInfo, which sends the whole
     * object; getAlarmInfo replaces it with the server's copy.
     */
    public AlertSwitchInfo alertSwitch = new AlertSwitchInfo();
    private LabelLayout llAlarmSensitivity;
    /**
     * Motion alarm sensitivity as the camera reports it; handleAlarmSensitivity maps 0 to high, 1
     * to middle and 2 to low.
     */
    private int alarmSensitivity;
    private TextView alarmSensitivityText;
    private LabelLayout llBabyCry;
    private TextView alarmFrequencyText;
    private LabelLayout llAlarmTime;
    /**
     * Whether the motion region is currently on, as last seen from the camera or from a successful
     * region edit; onActivityResult uses it to decide how to treat a canceled edit.
     */
    private boolean isAlarmRegionOpen;
    /**
     * Set in handleDeviceInfo when v2_extend_motion_roi is above 0; controls whether the ROI row
     * is shown next to the region setting row.
     */
    private boolean isRoiSupport = false;
    private TextView mCameraSettingName, mCameraSettingDesc;
    private RelativeLayout rlDeviceTag;
    /**
     * Preset picked in the tag picker. Several handlers copy the user's changes into it (human
     * flag, push interval, sensitivity, decibel level) so that doChange can later push the
     * preset's values to the camera and server.
     */
    private CameraUsesTag mCurrentSelectTag;

    public DeviceInfo mDevice;
    public AntsCamera mAntsCamera;

    /**
     * Values for settingOption, which tells switchAlertSetting which push flag to write and tells
     * changeState which switch to confirm or roll back.
     */
    public final int SETTING_OPTION_NONE = -1;
    public final int SETTING_OPTION_MOVING_DETECT = 2;
    public final int SETTING_OPTION_ABNORMAL_SOUND = 1;
    public final int SETTING_OPTION_BABY_CRY = 3;


    /**
     * Motion region rectangle. It is filled from the camera's config or from the region editor's
     * result, zeroed when the region is closed or switched on afresh, and passed to the region
     * editor as its starting crop.
     */
    private int nTopLeftX = 0;
    private int nTopLeftY = 0;
    private int nBottomRightX = 0;
    private int nBottomRightY = 0;

    /**
     * Set just before switchAlertSetting and reset to SETTING_OPTION_NONE by changeState once the
     * server replies, so a stale option never carries into the next request.
     */
    public int settingOption = SETTING_OPTION_NONE;
    private String uid;
    /**
     * Read from the "SUPPORT_ALARM_SOUND" extra, default true; when false neither the alarm voice
     * row nor the voice warning row is shown.
     */
    private boolean isSupportAlarmSound = true;
    private boolean needshow = false;

    /**
     * Per-zone PIR enable flags as last read from the doorbell; the four entries match the four
     * zone preference keys used when the PIR switch is turned on.
     */
    private boolean[] area = new boolean[]{false, false, false, false};
    private int pirSensitivity = 0;

    /**
     * Runs from setAlertInfo's callback with on set to true on success and false on failure. On
     * success it refreshes the sub-rows for the option that changed; on failure it inverts that
     * switch to undo the user's change. Example: motion alerts turned on, the server rejects, and
     * swMovingDetect is flipped back to off. Either way it clears settingOption and re-evaluates
     * the frequency and time rows.
     */
    private void changeState(boolean on) {
        switch (settingOption) {
            case SETTING_OPTION_ABNORMAL_SOUND:
                if (on) {
                    setSoundDetectSubItemsVisibility(swAbnormalSound.isChecked());
                } else {
                    swAbnormalSound.setChecked(!swAbnormalSound.isChecked());
                }
                break;
            case SETTING_OPTION_MOVING_DETECT:
                if (on) {
                    setMovingDetectSubItemsVisibility(swMovingDetect.isChecked());
                    // On H21 devices, a confirmed motion alert also turns on person detection
                    // through the normal switch path, which sends the camera command.
                    if (mDevice.isDeviceH21() && swMovingDetect.isChecked() && !swPerson.isChecked()) {
                        onSwitchChanged(swPerson, true);
                    }
                } else {
                    swMovingDetect.setChecked(!swMovingDetect.isChecked());
                }
                break;

            case SETTING_OPTION_BABY_CRY: {
                if (on) {
                    // For baby cry, a confirmed change re-reads the full alert switch from the
                    // server instead of adjusting rows locally.
                    getAlarmInfo();
                } else {
                    swBabyCry.setChecked(!swBabyCry.isChecked());
                }
            }
            break;

        }
        // Cleared before handleCommonSetting so that a later server reply cannot act on this
        // option again.
        this.settingOption = SETTING_OPTION_NONE;
        handleCommonSetting();
    }

    /**
     * Applies the selected preset. For each row that is visible, it sends the preset's value to
     * the camera: motion on or off, person mode, motion sensitivity, sound decibel and abnormal
     * sound. It then sends alertSwitch to the server and binds the tag to the device. Hidden rows
     * are skipped, so a preset never sets a feature the device does not show. Nothing happens per
     * row when no tag is selected, but setAlertInfo still runs.
     */
    private void doChange(boolean is) {
        if (mCurrentSelectTag != null) {
            // Copies the preset's push interval into alertSwitch before any server call in this
            // method, so both server writes carry the preset's frequency.
            alertSwitch.pushinterval = mCurrentSelectTag.pushInterval;
        }
        if (llMovingDetect.getVisibility() == View.VISIBLE && mCurrentSelectTag != null) {
            settingOption = SETTING_OPTION_MOVING_DETECT;
            // With settingOption set to motion, switchAlertSetting writes pushFlagVideo and sends
            // alertSwitch itself; the camera command that follows only updates the switch once the
            // camera answers.
            switchAlertSetting(mCurrentSelectTag.moveFlag == 1);
            mAntsCamera.getCommandHelper().doOpenOrCloseAlarm(mCurrentSelectTag.moveFlag == 1, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                @Override
                public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
                    swMovingDetect.setChecked(mCurrentSelectTag.moveFlag == 1);
                }

                @Override
                public void onError(int error) {

                }
            });
        }
        if (llAlarmPerson.getVisibility() == View.VISIBLE && mCurrentSelectTag != null) {
            mAntsCamera.getCommandHelper().setAlarmMode(mCurrentSelectTag.humanFlag, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                @Override
                public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
                    AntsLog.d(TAG, "setAlarmMode onResult, alarmMode:" + (result != null ? result.v2_alarm_mode : "null"));
                    swPerson.setChecked(mCurrentSelectTag.humanFlag == 1);
                }

                @Override
                public void onError(int error) {
                }
            });
        }
        if (llAlarmSensitivity.getVisibility() == View.VISIBLE && mCurrentSelectTag != null) {
            // Stored before the command is sent; handleAlarmSensitivity then replaces it with the
            // camera's reported value and mirrors that back into the preset.
            alarmSensitivity = mCurrentSelectTag.pushSensitivity;
            mAntsCamera.getCommandHelper().setAlarmSensitivity(alarmSensitivity, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                @Override
                public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
                    AntsLog.e("===", "==7777=");
                    handleAlarmSensitivity(result);
                }

                @Override
                public void onError(int error) {
                    AntsLog.e("===", "==888=");
                }
            });
        }
        if (llSoundSensitivity.getVisibility() == View.VISIBLE && mCurrentSelectTag != null) {
            mAntsCamera.getCommandHelper().adjustSoundSensitivity(mCurrentSelectTag.audioDecibel, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                @Override
                public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
                    AntsLog.e("===", "==333=");
                    updateSoundSensitivity(result.v1_extend_abnormal_sound_sensitivity);
                }

                @Override
                public void onError(int error) {
                    AntsLog.e("===", "==444=" + error);
                }
            });
        }

        if (llAbnormalSound.getVisibility() == View.VISIBLE && mCurrentSelectTag != null) {
            // The preset's audioFlag of 1 maps to camera value 2 (on) and anything else to 1
            // (off), the same 2/1 convention onSwitchChanged uses for abnormal sound.
            mAntsCamera.getCommandHelper().setAbnormalSound(mCurrentSelectTag.audioFlag == 1 ? 2 : 1,
                new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                    @Override
                    public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
                        dismissLoading();
                        AntsLog.e("===", " obj sound switch:  " + result.v1_extend_abnormal_sound + " sentivity: " + result.v1_extend_abnormal_sound_sensitivity);
                        switchAlertSetting(mCurrentSelectTag.audioFlag == 1);
                    }

                    @Override
                    public void onError(int error) {
                        dismissLoading();
                    }
                });
        }
        // Sends the server alert switch with the preset's push interval; bindDeviceTag then
        // records the tag choice on the cloud.
        setAlertInfo();
        bindDeviceTag();
    }

    /**
     * Runs on every onResume. With a known DeviceInfo it shows the matching rows and reads live
     * device info from the camera; otherwise it asks the camera for DeviceInfo first and does the
     * same in the success callback. A failed fetch only logs, leaving the rows as they were.
     */
    private void doGetCameraInfoLogic() {
        if (mDevice != null) {
            setViewVisible(mDevice);
            getAntsCameraInfo();
        } else {
            showLoading();
            DevicesManager.getInstance().fetchDeviceInfoFromCamera(mAntsCamera, new DevicesManager.DeviceCallback() {
                @Override
                public void onSuccess(DeviceInfo deviceInfo) {
                    dismissLoading();
                    mDevice = deviceInfo;
                    setViewVisible(deviceInfo);
                    getAntsCameraInfo();
                }

                @Override
                public void onFailure(int errorId, String error) {
                    dismissLoading();
                    AntsLog.i(TAG, error);
                }
            });
        }
    }


    /**
     * Reads the server's alert switch for this device and account, using the client chosen by
     * isH18OrM20Mi. The Bundle overload is the failure path and only clears the spinner. On
     * success alertSwitch is replaced and the motion switch, its sub-rows, the time label and the
     * frequency label are all redrawn from it.
     */
    private void getAlarmInfo() {
        showLoading(GET_ALARM_ID);
        HttpClientFactory.getClient(mDevice.isH18OrM20Mi()).getAlertSwitch(mDevice.DID,
            UserManager.getInstance().getUser().getUserAccount(), new ResultCallback<AlertSwitchInfo>() {
                @Override
                public void onResult(int code, Bundle result) {
                    dismissLoading(GET_ALARM_ID);
                }

                @Override
                public void onResult(int code, AlertSwitchInfo result) {
                    dismissLoading(GET_ALARM_ID);
                    alertSwitch = result;
                    AntsLog.d(TAG, " getAlarmInfo ->AlertSwitchInfo: " + result);
                    AntsLog.d(TAG, " getAlarmInfo ->alertSwitch.timePeriods: " + alertSwitch.timePeriods);

                    // Only the exact string "1" counts as on; "0", any other value or null turns
                    // motion alerts off.
                    boolean initVideoFlag = "1".equals(result.pushFlagVideo);

                    AntsLog.d(TAG, "videoFlag:" + initVideoFlag);
                    mDevice.videoAlertFlag = initVideoFlag;
                    swMovingDetect.setChecked(initVideoFlag);
                    setMovingDetectSubItemsVisibility(initVideoFlag);

                    // When motion alerts are off and the screen was opened from a cloud
                    // motion-area or human-detect entry, a one-time tip is shown unless the user
                    // already closed it for that entry, which onClick records in preferences.
                    if (!initVideoFlag) {
                        // cloud notify
                        if (!PreferenceHelper.getInstance().getBoolean("notify_show_from_motion_area", false) &&
                            NOTIFY_SETTING_FROM_MOTION_AREA.equals(getIntent().getStringExtra("notify_setting_from"))) {
                            // The tip image is loaded through Glide, resized to 1080 by 541
                            // pixels, into the tip's ImageView.
                            Glide.with(CameraAlarmNotifyActivity.this).asDrawable().load(R.drawable.notify_tip_region).
                                override(1080, 541).into((ImageView) mNotifyTipLayout.findViewById(R.id.tip_iv));
                            mTipTv.setText(R.string.ex_ability_set_order_warn1);
                            mNotifyTipLayout.setVisibility(View.VISIBLE);
                        } else if (!PreferenceHelper.getInstance().getBoolean("notify_show_from_human_detect", false) &&
                            NOTIFY_SETTING_FROM_HUMAN_DETECT.equals(getIntent().getStringExtra("notify_setting_from"))) {
                            Glide.with(CameraAlarmNotifyActivity.this).asDrawable().load(R.drawable.notify_tip).
                                override(1080, 541).into((ImageView) mNotifyTipLayout.findViewById(R.id.tip_iv));
                            mTipTv.setText(R.string.ex_ability_set_order_warn2);
                            mNotifyTipLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    // Baby cry is forced off only when the server's audio push flag and mFlag are
                    // both "0" and the camera has no abnormal-sound support, because in that mode
                    // baby cry alone drives the audio push flag.
                    if ("0".equals(result.pushFlagAudio) && ("0".equals(result.mFlag))  && !isAbnormalSoundSupport()) {
                        swBabyCry.setChecked(false);
                    }

                    boolean audioFlag = "1".equals(result.pushFlagAudio);
                    handleCommonSetting();

                    setAlarmTime();
                    handleAlarmFrequency();
                }
            });
    }

    /**
     * True only when the camera's cached device info reports v1_extend_abnormal_sound above 0.
     * Before getAntsCameraInfo has stored that info it returns false, so early callers take the
     * baby-cry path.
     */
    private boolean isAbnormalSoundSupport() {
        return mAntsCamera != null && mAntsCamera.getCameraInfo() != null && mAntsCamera.getCameraInfo().deviceInfo != null &&
            mAntsCamera.getCameraInfo().deviceInfo.v1_extend_abnormal_sound > 0;
    }

    /**
     * Enables the frequency and time rows when an alert that pushes is on or the device supports
     * alarm frequency. The second alert checked is abnormal sound when the camera supports it and
     * baby cry otherwise. Example: no abnormal-sound support, motion off, baby cry on gives
     * enabled; all off on a device without alarm frequency gives disabled.
     */
    private void handleCommonSetting() {

        if (isAbnormalSoundSupport()) {

            if (swMovingDetect.isChecked() || swAbnormalSound.isChecked() || mDevice.isSupportAlarmFreq()) {

                llAlarmFrequency.setLayoutEnable(true);
                llAlarmTime.setLayoutEnable(true);
            } else {
                llAlarmFrequency.setLayoutEnable(false);
                llAlarmTime.setLayoutEnable(false);
            }
        } else {
            if (swMovingDetect.isChecked() || swBabyCry.isChecked() || mDevice.isSupportAlarmFreq()) {
                llAlarmFrequency.setLayoutEnable(true);
                llAlarmTime.setLayoutEnable(true);
            } else {
                llAlarmFrequency.setLayoutEnable(false);
                llAlarmTime.setLayoutEnable(false);
            }
        }
    }

    /**
     * Reads the motion-detect config from the camera; an error is treated like a closed region by
     * passing null to handleAlarmRegion.
     */
    private void getAlarmRegion() {
        showLoading();
        mAntsCamera.getCommandHelper().getMotionDetect(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsAVIoctrlMotionDetectCfg>() {
            @Override
            public void onResult(AVIOCTRLDEFs.SMsAVIoctrlMotionDetectCfg result) {
                dismissLoading();
                handleAlarmRegion(result);
            }

            @Override
            public void onError(int error) {
                dismissLoading();
                handleAlarmRegion(null);
            }
        });

    }

    /**
     * Treats the region as on only when the device supports motion area or its cloud service is in
     * service and bound, and the camera reports open equal to 1 with resolution equal to 5. In
     * that case it keeps the rectangle for the region editor and shows the setting rows; in every
     * other case, including a null result, it hides them and marks the region closed.
     */
    private void handleAlarmRegion(AVIOCTRLDEFs.SMsAVIoctrlMotionDetectCfg result) {
        DeviceCloudInfo info = CloudManager.getInstance().getDeviceCloudInfo(mDevice.UID);
        boolean isvalid = info != null && info.isInService() && info.hasBind();
        if (((mDevice.isSupportMotion_area() || isvalid))
            && result != null && result.open == 1
            && result.resolution == 5) {

            AntsLog.d(TAG, "motionDetect:" + result.open + ",getMotionDetect onResult:top_left_x=" + result.top_left_x
                + ",bottom_right_x=" + result.bottom_right_x + ",top_left_y=" + result.top_left_y
                + ",bottom_right_y=" + result.bottom_right_y);
            nTopLeftX = result.top_left_x;
            nTopLeftY = result.top_left_y;
            nBottomRightX = result.bottom_right_x;
            nBottomRightY = result.bottom_right_y;
            isAlarmRegionOpen = true;
            swRegion.setChecked(true);
            llAlarmRegionSetting.setVisibility(View.VISIBLE);

            // The ROI row appears only next to an open region and only on cameras that reported
            // ROI support.
            if (isRoiSupport) {
                llAlarmRegionRoiSetting.setVisibility(View.VISIBLE);
            }
        } else {
            isAlarmRegionOpen = false;
            swRegion.setChecked(false);
            AntsLog.d(TAG, "关闭报警区域");
            llAlarmRegionSetting.setVisibility(View.GONE);
            llAlarmRegionRoiSetting.setVisibility(View.GONE);
        }
    }

    /**
     * Posts AlarmRegionSettingEvent on every call. Opening launches the region editor with the
     * current rectangle and ROI support, and the result returns under request code 2012. Closing
     * zeros the rectangle, sends open 0 with resolution 5 to the camera and redraws the rows from
     * the reply. needOpenSettings only decides whether a spinner is shown while the close command
     * runs.
     */
    private void setAlarmRegion(boolean open, boolean needOpenSettings) {
        RxBus.getInstance().post(new AlarmRegionSettingEvent());

        if (open) {
            AntsLog.d(TAG, "setAlarmRegion, open, res:" + 5
                + "(" + nTopLeftX + "," + nTopLeftY + "," + nBottomRightX + "," + nBottomRightY + ")");
            Intent intent = new Intent(this, CameraAlarmRegionActivity.class);
            intent.putExtra("uid", mDevice.UID);
            intent.putExtra("alarm_region_crop_top_left_x", nTopLeftX);
            intent.putExtra("alarm_region_crop_top_left_y", nTopLeftY);
            intent.putExtra("alarm_region_crop_bottom_right_x", nBottomRightX);
            intent.putExtra("alarm_region_crop_bottom_right_y", nBottomRightY);
            intent.putExtra("isRoiSupport", isRoiSupport);

            startActivityForResult(intent, 2012);
        } else {
            if (needOpenSettings) {
                showLoading();
            }
            nTopLeftX = 0;
            nTopLeftY = 0;
            nBottomRightX = 0;
            nBottomRightY = 0;
            AntsLog.d(TAG, "setAlarmRegion, close, res:" + 5 + "(" + nTopLeftX + "," + nTopLeftY + "," + nBottomRightX + "," + nBottomRightY + ")");
            mAntsCamera.getCommandHelper().setMotionDetect(0, 5, nTopLeftX, nTopLeftY, nBottomRightX, nBottomRightY, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsAVIoctrlMotionDetectCfg>() {
                @Override
                public void onResult(AVIOCTRLDEFs.SMsAVIoctrlMotionDetectCfg result) {
                    AntsLog.d(TAG, "setMotionDetect onResult");
                    dismissLoading();
                    handleAlarmRegion(result);
                }

                @Override
                public void onError(int error) {
                    AntsLog.d(TAG, "setMotionDetect onError");
                    dismissLoading();
                    handleAlarmRegion(null);
                }
            });
        }
    }

    /**
     * Shows the push interval as text: 0 high, 1 middle, 2 low; other values leave the label
     * unchanged. The interval is also copied into the selected preset so a later doChange keeps
     * it.
     */
    private void handleAlarmFrequency() {
        int alarmFrequency = alertSwitch.pushinterval;
        AntsLog.d(TAG, "alarmFrequency:" + alarmFrequency);
        if (mCurrentSelectTag != null) {
            mCurrentSelectTag.pushInterval = alarmFrequency;
        }
        if (alarmFrequency == 0) {
            alarmFrequencyText.setText(R.string.high);
        } else if (alarmFrequency == 1) {
            alarmFrequencyText.setText(R.string.middle);
        } else if (alarmFrequency == 2) {
            alarmFrequencyText.setText(R.string.low);
        }
    }

    /**
     * Takes the camera's reported sensitivity, copies it into the preset as a byte and shows 2 as
     * low, 1 as middle and 0 as high; other values leave the label unchanged.
     */
    private void handleAlarmSensitivity(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
        alarmSensitivity = result.alarm_sensitivity;
        if (mCurrentSelectTag != null) {
            mCurrentSelectTag.pushSensitivity = (byte) alarmSensitivity;
        }
        if (alarmSensitivity == 2) {
            alarmSensitivityText.setText(R.string.low);
        } else if (alarmSensitivity == 1) {
            alarmSensitivityText.setText(R.string.middle);
        } else if (alarmSensitivity == 0) {
            alarmSensitivityText.setText(R.string.high);
        }
    }

    /**
     * Asks the camera for its device info and caches it on the camera's info object, where
     * isAbnormalSoundSupport, the RxBus handler and the sound-sensitivity screen read it, before
     * handleDeviceInfo redraws the switches.
     */
    public void getAntsCameraInfo() {
        showLoading();
        mAntsCamera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
            @Override
            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp deviceInfo) {
                dismissLoading();
                AntsLog.d(TAG, "get device info return success.");
                mAntsCamera.getCameraInfo().deviceInfo = deviceInfo;
                handleDeviceInfo(deviceInfo);
            }

            @Override
            public void onError(int error) {
                dismissLoading();
            }
        });
    }

    /**
     * Maps the camera's device info onto the switches and decides which detail rows to show. Voice
     * warning reads double_bip_playback equal to 1 on IoT or R40GA devices and alarm_ring equal to
     * 2 on the rest, matching the values onSwitchChanged sends.
     */
    public void handleDeviceInfo(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp deviceInfo) {
        if (deviceInfo != null) {
            if (mDevice.isIot() || mDevice.isDeviceR40GA()) {
                swVoiceWarning.setChecked(deviceInfo.double_bip_playback == 1);
            } else {
                swVoiceWarning.setChecked(deviceInfo.alarm_ring == 2);
            }
        }
        handleAlarmSensitivity(deviceInfo);
        updateSoundSensitivity(deviceInfo.v1_extend_abnormal_sound_sensitivity);
        DeviceCloudInfo info = CloudManager.getInstance().getDeviceCloudInfo(mDevice.UID);
        boolean isvalid = info != null && info.isInService() && info.hasBind();

        // Person detection shows as on only when the device supports a human-detect mode of either
        // kind and the camera reports 1.
        swPerson.setChecked((mDevice.isSupportHuman_detect() || mDevice.isSupportHuman_detect_only()) && (deviceInfo.v1_extend_human_detect == 1));
        int humandetect = deviceInfo.v1_extend_human_detect;
        AntsLog.d(TAG, " deviceinfo:  v1_extend_human_detect = " + humandetect);

        if (mDevice.isSupportAbnormal_voice()) {
            // Abnormal sound shows the camera value, with 2 meaning on, when ABNORMAL_VOICE is not
            // an extended ability for this device or its cloud service is in service and bound;
            // otherwise the switch is shown off.
            if (!mDevice.isAbilityEx(PlatformConst.Abilities.ABNORMAL_VOICE) || isvalid) {
                swAbnormalSound.setChecked(deviceInfo.v1_extend_abnormal_sound == 2);
            } else {
                swAbnormalSound.setChecked(false);
            }
            setSoundDetectSubItemsVisibility(swAbnormalSound.isChecked());
        }

        if (mDevice.isYihomeDevice() && mDevice.isSupportFaceDetect()) {
            swFaceDetect.setChecked(deviceInfo.face_detect == 1);
        }

        int babyDetectModel = deviceInfo.baby_crying_mode;
        int sensitity = deviceInfo.v1_extend_abnormal_sound_sensitivity;
        AntsLog.d(TAG, " deviceinfo: " + babyDetectModel + ",deviceInfo.v1_extend_abnormal_sound_sensitivity:" + sensitity);
        if (mDevice != null) {
            // Model branch: H21 always reads the motion region and shows sound sensitivity only
            // when its v2 field is above 0; H18 and M20 read the region only when
            // interface_version is 6 or more; other devices read it when they support motion area.
            if (mDevice.isDeviceH21()) {
                setAlarmPersonVisibility(View.VISIBLE);

                if (deviceInfo.v2_extend_abnormal_sound_sensitivity > 0) {
                    llSoundSensitivity.setVisibility(View.VISIBLE);
                } else {
                    llSoundSensitivity.setVisibility(View.GONE);
                }
                getAlarmRegion();
            } else if (mDevice.isDeviceH18() || mDevice.isDeviceM20()) {
                if (deviceInfo.interface_version >= 6) {
                    getAlarmRegion();
                }
                setAlarmPersonVisibility(View.GONE);
            } else {
                setAlarmPersonVisibility(View.GONE);
                AntsLog.d(TAG, "hardware_version=" + deviceInfo.hardware_version + " interface_version=" + deviceInfo.interface_version);
                if (mDevice.isSupportMotion_area()) {
                    getAlarmRegion();
                }
            }
            boolean battery = mDevice.poweredByBattery();
            // v2_extend_motion_roi of 0 means no ROI support; any positive value means support,
            // with 2 meaning on and other values off.
            if (deviceInfo.v2_extend_motion_roi > 0) {
                isRoiSupport = true;
                if (deviceInfo.v2_extend_motion_roi == 2) {
                    swRegionRoi.setChecked(true);
                } else {
                    swRegionRoi.setChecked(false);
                }
            } else {
                isRoiSupport = false;
            }
            // A baby_crying_mode of 0 leaves the switch as it was; 2 means on, any other positive
            // value off, behind the same extended-ability and cloud check as abnormal sound.
            if (babyDetectModel > 0) {
                boolean checkd = babyDetectModel == 2;
                if (!mDevice.isAbilityEx(PlatformConst.Abilities.BABY_CRY) || isvalid) {
                    swBabyCry.setChecked(checkd);
                } else {
                    swBabyCry.setChecked(false);
                }
            }

        } else {
            setAlarmPersonVisibility(View.GONE);
        }
        handleCommonSetting();
    }

    private void setAlarmPersonVisibility(int visibility) {
    }

    /**
     * Posts the visibility change to the UI thread, so camera and network callbacks can call it;
     * on the UI thread itself runOnUiThread runs it at once.
     */
    public void judgeIsVisible(final View view, final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Shows or hides the motion sub-rows. Hiding also unchecks the motion switch and sends a
     * close-region command to the camera without a spinner, so turning motion alerts off closes
     * the region as well. Devices that support only human detection keep the sub-rows and the
     * person row visible.
     */
    private void setMovingDetectSubItemsVisibility(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    findView(R.id.llMovingDetectSubItems).setVisibility(View.VISIBLE);
                    judgeIsVisible(llMovingDetect, mDevice.isSupportMotion_detect());
                    findView(R.id.tvAlertATypeMotion).setVisibility(View.VISIBLE);
                    findView(R.id.llAlertAMotion).setVisibility(View.VISIBLE);
                    judgeIsVisible(llAlarmPerson, mDevice.isSupportHuman_detect() || mDevice.isSupportHuman_detect_only());
                } else {
                    if (!mDevice.isSupportHuman_detect_only()) {
                        findView(R.id.llMovingDetectSubItems).setVisibility(View.GONE);
                    }
                    swMovingDetect.setChecked(false);
                    setAlarmRegion(false, false);
                    // The motion header and block are hidden only when the motion row itself is
                    // already gone, so a visible motion row keeps its heading.
                    if (findView(R.id.llMovingDetect).getVisibility() == View.GONE && !mDevice.isSupportHuman_detect_only()) {
                        findView(R.id.tvAlertATypeMotion).setVisibility(View.GONE);
                        findView(R.id.llAlertAMotion).setVisibility(View.GONE);
                    }
                    judgeIsVisible(llAlarmPerson, mDevice.isSupportHuman_detect_only());
                }
            }
        });

    }

    /**
     * Sets each row's visibility from the device's capability flags before any live camera state
     * is read, so unsupported features never appear.
     */
    private void setViewVisible(DeviceInfo deviceInfo) {
        judgeIsVisible(llMovingDetect, deviceInfo.isSupportMotion_detect());
        if (!deviceInfo.isSupportMotion_detect() && findView(R.id.llMovingDetectSubItems).getVisibility() == View.GONE
            && !deviceInfo.isSupportHuman_detect_only()) {
            findView(R.id.tvAlertATypeMotion).setVisibility(View.GONE);
            findView(R.id.llAlertAMotion).setVisibility(View.GONE);
        }
        judgeIsVisible(llAlarmRegion, deviceInfo.isSupportMotion_area());
        judgeIsVisible(llDoorbellPir, deviceInfo.isSupportPir());
        judgeIsVisible(tvDoorbellPir, deviceInfo.isSupportPir());
        judgeIsVisible(llAlarmPerson, deviceInfo.isSupportHuman_detect() || deviceInfo.isSupportHuman_detect_only());
        judgeIsVisible(llAlarmSensitivity, deviceInfo.isSupportMotion_sensitivity());
        judgeIsVisible(llBabyCry, deviceInfo.isSupportBaby_cry());
        judgeIsVisible(llSoundSensitivity, deviceInfo.isSupportAbnormal_voice());
        judgeIsVisible(llAbnormalSound, deviceInfo.isSupportAbnormal_voice());
        judgeIsVisible(llFaceDetect, deviceInfo.isSupportFaceDetect());

        // When the device has any sound feature the voice alarm block is shown; otherwise only the
        // voice alarm heading is hidden.
        boolean isSound = deviceInfo.isSupportAbnormal_voice() || deviceInfo.isSupportBaby_cry();

        if (isSound) {
            judgeIsVisible(findView(R.id.voiceAlarmLayout), isSound);
        } else {
            judgeIsVisible(findView(R.id.tvVoiceAlarm), isSound);
        }

    }

    /**
     * Handles every switch toggle. A disconnected camera reverts the switch and shows a message
     * without doing anything else. Each branch sends its own camera or server command, and the
     * final setChecked at the end echoes the requested state; branches that return early skip it,
     * leaving the reverted or forced-off state. Errors in several branches flip the switch back
     * once the camera answers.
     */
    @Override
    public void onSwitchChanged(final zjSwitch sw, final boolean on) {
        if (!mAntsCamera.isConnected()) {
            sw.setChecked(!on);
            getHelper().showMessage(R.string.camera_status_disconnected);
            return;
        }

        if (sw == swVoiceWarning) {
            if (mDevice.isIot() || mDevice.isDeviceR40GA()) {
                // IoT and R40GA devices use double-bip playback with 1 or 0 and no callback; other
                // devices set alarm_ring to 2 for on and 1 for off and show a spinner until the
                // camera answers.
                mAntsCamera.getCommandHelper().setDoubleBipPlayback(on ? 1 : 0, null);
            } else {
                showLoading();
                mAntsCamera.getCommandHelper().setAlarmRing(on ? 2 : 1, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                    @Override
                    public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
                        sw.setChecked(on);
                        dismissLoading();
                    }

                    @Override
                    public void onError(int error) {
                        dismissLoading();
                    }
                });
                StatisticHelper.reportStringBoolEvent(CameraAlarmNotifyActivity.this, "AlarmRingSettingResult", swVoiceWarning.isChecked());
            }
        } else if (sw == swPerson) {
            showLoading();

            // Keeps the preset in step with the user's choice so a later doChange sends the same
            // person mode.
            if (mCurrentSelectTag != null) {
                mCurrentSelectTag.humanFlag = on ? 1 : 0;
            }
            mAntsCamera.getCommandHelper().setAlarmMode(on ? 1 : 0, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                @Override
                public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
                    dismissLoading();
                    AntsLog.d(TAG, "setAlarmMode onResult, alarmMode:" + (result != null ? result.v2_alarm_mode : "null"));
                }

                @Override
                public void onError(int error) {
                    // On a camera error the person switch is inverted, undoing the state the final
                    // setChecked set.
                    swPerson.setChecked(!swPerson.isChecked());
                    dismissLoading();
                    AntsLog.d(TAG, "setAlarmMode onError" + error);
                }
            });
            StatisticHelper.reportStringBoolEvent(CameraAlarmNotifyActivity.this, "HumanSettingResult", swPerson.isChecked());
        } else if (sw == swRegion) {
            // The device is looked up again by uid; when its motion-area extended ability cannot
            // be used, the toggle is undone and nothing is sent.
            if (!DevicesManager.getInstance().getDeviceByUid(uid).isDeviceExAbilityCanUse(PlatformConst.Abilities.MOTION_AREA)) {
                sw.setChecked(!on);
                return;
            }
            // Switching the region on starts the editor from a zeroed rectangle instead of any
            // earlier crop.
            if (on) {
                nTopLeftX = 0;
                nTopLeftY = 0;
                nBottomRightX = 0;
                nBottomRightY = 0;
            }
            setAlarmRegion(on, true);
            StatisticHelper.reportStringBoolEvent(CameraAlarmNotifyActivity.this, "ActivityRegionSettingResult", swRegion.isChecked());

        } else if (sw == swBabyCry) {
            if (!DevicesManager.getInstance().getDeviceByUid(uid).isDeviceExAbilityCanUse(PlatformConst.Abilities.BABY_CRY)) {
                sw.setChecked(!on);
                return;
            }
            showLoading();
            // Camera value 2 turns baby-cry detection on and 1 turns it off.
            mAntsCamera.getCommandHelper().setBabyCryingMode(on ? 2 : 1, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                @Override
                public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
                    AntsLog.d(TAG, "setBabyCryingMode onResult");
                    dismissLoading();
                    // Once the camera accepts, baby cry also updates the server's audio push flag,
                    // but only when that flag is "0" and the camera has no abnormal-sound support.
                    if ("0".equals(alertSwitch.pushFlagAudio) && !isAbnormalSoundSupport()) {
                        settingOption = SETTING_OPTION_BABY_CRY;
                        switchAlertSetting(on);

                    }
                    handleCommonSetting();
                }

                @Override
                public void onError(int error) {
                    AntsLog.d(TAG, "setBabyCryingMode onError=" + error);
                    dismissLoading();
                }
            });
            StatisticHelper.reportStringBoolEvent(CameraAlarmNotifyActivity.this, "BabySettingResult", swBabyCry.isChecked());
        } else if (sw == swRegionRoi) {
            showLoading();
            // Camera value 2 turns ROI mode on and 1 turns it off; the switch is not reverted on
            // error.
            mAntsCamera.getCommandHelper().setMotionRectRoiMode(on ? 2 : 1,
                new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {

                    @Override
                    public void onResult(final AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp deviceInfo) {
                        AntsLog.d(TAG, "setMotionRectRoiMode onResult " + deviceInfo.v2_extend_motion_roi);
                        dismissLoading();
                    }

                    @Override
                    public void onError(int error) {
                        AntsLog.d(TAG, "setMotionRectRoiMode onError=" + error);
                        dismissLoading();
                    }
                });
        } else if (sw == swAbnormalSound) {
            // Without camera-side abnormal voice, only the server's audio push flag changes. With
            // it, the extended ability must be usable, the camera is set first with 2 for on and 1
            // for off, and the server is updated only after the camera answers.
            if (!mDevice.isSupportAbnormal_voice()) {
                settingOption = SETTING_OPTION_ABNORMAL_SOUND;
                switchAlertSetting(on);

            } else {
                if (!mDevice.isDeviceExAbilityCanUse(PlatformConst.Abilities.ABNORMAL_VOICE)) {
                    sw.setChecked(!on);
                    return;
                }
                showLoading();
                int switchOn = (on ? 2 : 1);

                mAntsCamera.getCommandHelper().setAbnormalSound(switchOn, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                    @Override
                    public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
                        dismissLoading();
                        AntsLog.d(TAG, " obj sound switch:  " + result.v1_extend_abnormal_sound + " sentivity: " + result.v1_extend_abnormal_sound_sensitivity);
                        settingOption = SETTING_OPTION_ABNORMAL_SOUND;
                        switchAlertSetting(on);
                    }

                    @Override
                    public void onError(int error) {
                        // On a camera error the switch is inverted, undoing the state the final
                        // setChecked set.
                        sw.setChecked(!sw.isChecked());
                        dismissLoading();
                    }
                });

            }
        } else if (sw == swMovingDetect) {
            // Motion alerts update the server push flag first and then send the on or off command
            // to the camera with no callback; the server's reply drives changeState.
            settingOption = SETTING_OPTION_MOVING_DETECT;
            switchAlertSetting(on);
            handleCommonSetting();
            mAntsCamera.getCommandHelper().doOpenOrCloseAlarm(on, null);
            StatisticHelper.reportStringBoolEvent(CameraAlarmNotifyActivity.this, "MotionAlertSettingResult", swMovingDetect.isChecked());
            StatisticHelper.reportMotionDetectSetting(CameraAlarmNotifyActivity.this, mDevice.model, swMovingDetect.isChecked());
        } else if (sw == swFaceDetect) {

            // Devices that report isYihomeDevice set face detection on the camera. All others go
            // through the cloud face flag, which needs a face service for this uid. Without one,
            // switching on shows a dialog offering either the available service or a purchase, and
            // forces the switch off.
            if (mDevice.isYihomeDevice()) {
                setFace(on);
            } else {
                if (CloudManager.getInstance().getFaceServiceInfo(uid) == null) {
                    if (CloudManager.getInstance().getAvailableFaceService() != null) {
                        if (on) {

                            SimpleDialogFragment.newInstance().setTitle(getString(R.string.cameraSetting_hint1))
                                .setMessage(getString(R.string.cameraSetting_alert_Facedetection_hint7))
                                .setLeftButtonText(getString(R.string.system_cancel)).setRightButtonTextColor(R.color.color_474A4E)
                                .setRightButtonText(getString(R.string.home_multiplescreen_playback_ToConnect)).setRightButtonTextColor(R.color.color_0BD0C3).cancelable(false)
                                .setDialogClickListener(new DialogButtonListener() {
                                    @Override
                                    public void onLeftClick(SimpleDialogFragment fragment) {
                                        HashMap<String, String> parms = new HashMap<String, String>();
                                        parms.put(YiEvent.Yiiot_Camerasetting_Alertsetting_Facedetection_Cancle2_Click.getValue(), "success");
                                        StatisticHelper.reportEvent(CameraAlarmNotifyActivity.this
                                            , YiEvent.Yiiot_Camerasetting_Alertsetting_Facedetection_Click.getValue(), parms);
                                    }

                                    @Override
                                    public void onRightClick(SimpleDialogFragment fragment) {
                                        if (!RegionConfig.isChinaCountry()) {
                                            CloudManager.getInstance().openCloudManagement();
                                        } else {
                                            CloudManager.getInstance().openCloudManagement();
                                        }
                                        HashMap<String, String> parms = new HashMap<String, String>();
                                        parms.put(YiEvent.Yiiot_Camerasetting_Alertsetting_Facedetection_Hinttobind_Click.getValue(), "success");
                                        StatisticHelper.reportEvent(CameraAlarmNotifyActivity.this
                                            , YiEvent.Yiiot_Camerasetting_Alertsetting_Facedetection_Click.getValue(), parms);
                                    }
                                }).show(getSupportFragmentManager());
                            // Set before the method returns, so the switch stays off while the
                            // dialog is up whichever button the user picks.
                            sw.setChecked(false);
                        }
                    } else {
                        if (on) {

                            SimpleDialogFragment.newInstance().setTitle(getString(R.string.cameraSetting_hint1))
                                .setMessage(getString(R.string.cameraSetting_alert_Facedetection_hint3))
                                .setLeftButtonText(getString(R.string.system_cancel)).setRightButtonTextColor(R.color.color_474A4E)
                                .setRightButtonText(getString(R.string.cameraSetting_alert_Facedetection_hint4)).setRightButtonTextColor(R.color.color_FE9A5C).cancelable(false)
                                .setDialogClickListener(new DialogButtonListener() {
                                    @Override
                                    public void onLeftClick(SimpleDialogFragment fragment) {
                                        HashMap<String, String> parms = new HashMap<String, String>();
                                        parms.put(YiEvent.Yiiot_Camerasetting_Alertsetting_Facedetection_Cancle1_Click.getValue(), "success");
                                        StatisticHelper.reportEvent(CameraAlarmNotifyActivity.this
                                            , YiEvent.Yiiot_Camerasetting_Alertsetting_Facedetection_Click.getValue(), parms);

                                    }

                                    @Override
                                    public void onRightClick(SimpleDialogFragment fragment) {
                                        CloudManager.getInstance().openFaceDetectionPurchase(uid, true);
                                        HashMap<String, String> parms = new HashMap<String, String>();
                                        parms.put(YiEvent.Yiiot_Camerasetting_Alertsetting_Facedetection_Hinttoknow_Click.getValue(), "success");
                                        StatisticHelper.reportEvent(CameraAlarmNotifyActivity.this
                                            , YiEvent.Yiiot_Camerasetting_Alertsetting_Facedetection_Click.getValue(), parms);
                                    }
                                }).show(getSupportFragmentManager());
                            sw.setChecked(false);
                        }

                    }

                    // Returning here skips the final setChecked, so the forced-off state stands.
                    return;
                }
                setCloudFaceFlag(on);
                StatisticHelper.reportYiEvent(this, YiEvent.Yiiot_Camerasetting_Alertsetting_Facedetection_Click2);
            }

        } else if (sw == swDoorbellPir) {
            showLoading();
            // The PIR on/off state is saved at once, before the doorbell answers, and restored in
            // onError if the command fails.
            PreferenceHelper.getInstance().putBoolean("DEVICE_PIR_STATUS", on);
            boolean[] arry = new boolean[4];
            if (on) {
                // Turning PIR on restores the saved per-zone flags, each defaulting to true. If
                // all four were saved as off, every zone is turned on, so PIR on never sends an
                // all-off zone set.
                arry[0] = PreferenceHelper.getInstance().getBoolean("DEVICE_AREA_STATUS_" + mDevice.UID + "_1", true);
                arry[1] = PreferenceHelper.getInstance().getBoolean("DEVICE_AREA_STATUS_" + mDevice.UID + "_2", true);
                arry[2] = PreferenceHelper.getInstance().getBoolean("DEVICE_AREA_STATUS_" + mDevice.UID + "_3", true);
                arry[3] = PreferenceHelper.getInstance().getBoolean("DEVICE_AREA_STATUS_" + mDevice.UID + "_4", true);
                if (!arry[0] && !arry[1] && !arry[2] && !arry[3]) {
                    arry[0] = true;
                    arry[1] = true;
                    arry[2] = true;
                    arry[3] = true;
                }
            } else {
                arry[0] = false;
                arry[1] = false;
                arry[2] = false;
                arry[3] = false;
            }
            // Any zone set counts as on, which is the same rule initView applies to the doorbell's
            // reply.
            doorbellPirOn = !arry[0] && !arry[1] && !arry[2] && !arry[3] ? false : true;
            // Sensitivity is read from the zone-4 preference key, default 5, and masked to its low
            // four bits before sending. Example: a stored 21 becomes 21 & 0xf = 5.
            int defaultSitivity = PreferenceHelper.getInstance().getInt("DEVICE_AREA_SENSITY" + "_" + mDevice.UID + "_4", 5);
            byte sensity = (byte) (defaultSitivity & 0xf);

            mAntsCamera.getCommandHelper().setDoorBellPirMode(arry, sensity, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDoorBellPirModeResp>() {
                @Override
                public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDoorBellPirModeResp result) {
                    dismissLoading();
                    // The time-plan row appears only on devices supporting a doorbell detection
                    // period; the area row follows the PIR state alone.
                    if (on) {
                        if (mDevice != null && mDevice.isSupportDoorBellDetectionPeriod()) {
                            detectTimeplan.setVisibility(View.VISIBLE);
                        }
                        pirDetectArea.setVisibility(View.VISIBLE);
                    } else {
                        detectTimeplan.setVisibility(View.GONE);
                        pirDetectArea.setVisibility(View.GONE);
                    }
                    AntsLog.d(TAG, "setDoorBellPirMode onResult");
                }

                @Override
                public void onError(int error) {
                    dismissLoading();
                    PreferenceHelper.getInstance().putBoolean("DEVICE_PIR_STATUS", !on);
                    swDoorbellPir.setChecked(!on);
                    AntsLog.d(TAG, "setDoorBellPirMode onError " + error);
                }
            });
        }

        // Echoes the requested state for every branch that did not return early; error callbacks
        // that come later may still invert it.
        sw.setChecked(on);

    }

    private void setSoundDetectSubItemsVisibility(boolean visible) {
        if (visible) {
            findViewById(R.id.llSoundDetectSubItems).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.llSoundDetectSubItems).setVisibility(View.GONE);
        }
    }

    /**
     * 切换提醒
     */
    public void switchAlertSetting(boolean on) {
        // Writes the push flag selected by settingOption. Motion sets pushFlagVideo from on;
        // abnormal sound sets pushFlagAudio to "1"; baby cry sets pushFlagAudio from on when the
        // camera has no abnormal-sound support. mFlag follows on for H18/M20 Mi devices and the
        // cached preference, default "1", for others. Start and end hours come from preferences
        // with defaults 8 and 18. Then setAlertInfo sends everything.
        if (settingOption == SETTING_OPTION_MOVING_DETECT) {
            alertSwitch.pushFlagVideo = on ? "1" : "0";
        }
        if (settingOption == SETTING_OPTION_ABNORMAL_SOUND) {
            alertSwitch.pushFlagAudio = "1";
        }
        if (!isAbnormalSoundSupport() && settingOption == SETTING_OPTION_BABY_CRY) {
            alertSwitch.pushFlagAudio = on ? "1" : "0";
        }
        if (mDevice.isH18OrM20Mi()) {
            alertSwitch.mFlag = on ? "1" : "0";
        } else {
            alertSwitch.mFlag = PreferenceHelper.getInstance().getString(mDevice.UID + AppConstants.appendRegionSuffix("ALARM_FLAG"), "1");
        }

        alertSwitch.mStart = PreferenceHelper.getInstance().getInt(mDevice.UID + AppConstants.appendRegionSuffix("ALARM_START_TIME"), 8);
        alertSwitch.mEnd = PreferenceHelper.getInstance().getInt(mDevice.UID + AppConstants.appendRegionSuffix("ALARM_END_TIME"), 18);
        setAlertInfo();
    }

    /**
     * Sends alertSwitch to the server; the fourth argument is true for every device except H18/M20
     * Mi. The Bundle overload is the failure path: it shows a failure message and rolls back
     * through changeState(false). On success it caches the flags and hours per device and region
     * suffix, which switchAlertSetting and initView read back, then confirms through
     * changeState(true).
     */
    private void setAlertInfo() {
        // Skipped when a spinner is already up, as with doChange, which shows one before calling.
        if (!isLoading()) {
            showLoading();
        }
        AntsLog.d(TAG, " setAlertInfo ->AlertSwitchInfo: " + alertSwitch);
        HttpClientFactory.getClient(mDevice.isH18OrM20Mi()).setAlertSwitch(mDevice.DID, UserManager.getInstance().getUser().getUserAccount(),
            alertSwitch, !mDevice.isH18OrM20Mi(), new ResultCallback<Void>() {
                @Override
                public void onResult(int code, Bundle result) {
                    dismissLoading();
                    getHelper().showMessage(R.string.set_failed);
                    changeState(false);
                }

                @Override
                public void onResult(int code, Void result) {
                    dismissLoading();
                    mDevice.videoAlertFlag = "1".equals(alertSwitch.pushFlagVideo);
                    PreferenceHelper.getInstance().putString(mDevice.UID + AppConstants.appendRegionSuffix("ALARM_FLAG"), alertSwitch.mFlag);
                    PreferenceHelper.getInstance().putString(mDevice.UID + AppConstants.appendRegionSuffix("ALARM_VIDEO_FLAG"), alertSwitch.pushFlagVideo);
                    PreferenceHelper.getInstance().putInt(mDevice.UID + AppConstants.appendRegionSuffix("ALARM_START_TIME"), alertSwitch.mStart);
                    PreferenceHelper.getInstance().putInt(mDevice.UID + AppConstants.appendRegionSuffix("ALARM_END_TIME"), alertSwitch.mEnd);
                    changeState(true);
                }
            });
    }

    /**
     * 设置报警时间，更新界面用
     */
    private void setAlarmTime() {
        // Renders the alert time mode. "1" shows full-time and resets start and end to 8 and 18;
        // "2" joins the short hour labels with a dash, so start 8 and end 18 give both formatted
        // labels around "-"; "3" shows custom; any other value leaves the label unchanged.
        if ("1".equals(alertSwitch.mFlag)) {
            tvAlarmTime.setText(R.string.full_time_alarm);
            alertSwitch.mStart = 8;
            alertSwitch.mEnd = 18;
        } else if ("2".equals(alertSwitch.mFlag)) {
            String start = AppDateUtil.formatHourLabelShort(alertSwitch.mStart);
            String end = AppDateUtil.formatHourLabelShort(alertSwitch.mEnd);
            String period = start + "-" + end;
            tvAlarmTime.setText(period);
        } else if ("3".equals(alertSwitch.mFlag)) {
            tvAlarmTime.setText(R.string.custom_alarm);
        }
    }

    /**
     * Finds every row and switch and registers this activity as their listener before any camera
     * or server call can touch them. The tag picker section exists only in China-region builds. It
     * ends by loading the cached time mode, fetching the server alert switch, loading the tags and
     * reading the doorbell PIR mode, each answering asynchronously.
     */
    private void initView() {
        if (RegionConfig.isChinaCountry()) {
            findViewById(R.id.llDeviceTag).setVisibility(View.VISIBLE);
            rlDeviceTag = findViewById(R.id.rlDeviceTag);
            rlDeviceTag.setOnClickListener(this);
            llBcuvTag = findViewById(R.id.llBcuvTag);
            llVisibleBottomBtn = findViewById(R.id.llVisibleBottomBtn);
            tv_learn_more = findView(R.id.tv_learn_more);
            tv_learn_more.setOnClickListener(this::onClick);
            tv_confirm = findView(R.id.tv_confirm);
            tv_confirm.setOnClickListener(this);
            bcuvTag = findViewById(R.id.bcuvTag);
            bcuvTag.hideCameraName();
            bcuvTag.setOnCameraTagListener(new BindCameraUsesView.OnCameraTagListener() {
                @Override
                public void onRequestTags() {
                    requestCameraUsesData(false);
                }

                @Override
                public void onTagSelected(CameraUsesTag usesTag) {
                    mCurrentSelectTag = usesTag;
                    mCameraSettingName.setText(usesTag.tagName);
                    // userFlag 0 picks one description string and any other value the other.
                    if (mCurrentSelectTag.userFlag == 0) {
                        mCameraSettingDesc.setText(R.string.cameraSetting_SmartDetection_setting_title1);
                    } else {
                        mCameraSettingDesc.setText(R.string.cameraSetting_SmartDetection_setting_title2);
                    }
                    if (mCurrentSelectTag != null) {
                        // Selecting a preset only updates the switches and labels locally; nothing
                        // is sent until the confirm button runs doChange.
                        swMovingDetect.setChecked(mCurrentSelectTag.moveFlag == 1);
                        setMovingDetectSubItemsVisibility(mCurrentSelectTag.moveFlag == 1);


                        swPerson.setChecked(mCurrentSelectTag.humanFlag == 1);
                        swAbnormalSound.setChecked(mCurrentSelectTag.audioFlag == 1);
                        alarmSensitivity = mCurrentSelectTag.pushSensitivity;

                        switch (alarmSensitivity) {
                            case 2:
                                alarmSensitivityText.setText(R.string.low);
                                break;
                            case 1:
                                alarmSensitivityText.setText(R.string.middle);
                                break;
                            case 0:
                                alarmSensitivityText.setText(R.string.high);
                                break;
                        }
                        TextView tv = (TextView) llSoundSensitivity.getDescriptionView();
                        int alarmSoundSensitivity = mCurrentSelectTag.audioDecibel;
                        // Decibel thresholds: 90 or more shows high, 70 to 89 middle, below 70
                        // low. Example: 80 shows middle.
                        if (alarmSoundSensitivity >= 90) {
                            tv.setText(R.string.high);
                        } else if (alarmSoundSensitivity >= 70) {
                            tv.setText(R.string.middle);
                        } else {
                            tv.setText(R.string.low);
                        }

                        alertSwitch.pushinterval = mCurrentSelectTag.pushInterval;

                        switch (alertSwitch.pushinterval) {
                            case 0:
                                alarmFrequencyText.setText(R.string.high);
                                break;
                            case 1:
                                alarmFrequencyText.setText(R.string.middle);
                                break;
                            case 2:
                                alarmFrequencyText.setText(R.string.low);
                                break;
                        }
                        handleCommonSetting();
                    }
                }


                @Override
                public void onShowLoading() {
                    showLoading();
                }

                @Override
                public void onDismissLoading() {
                    dismissLoading();
                }
            });
            mCameraSettingDesc = findViewById(R.id.mCameraSettingDesc);
            mCameraSettingName = findViewById(R.id.mCameraSettingName);
            Drawable sdLeft = getResources().getDrawable(R.drawable.icon_camea_setting);
            // The icon is given explicit 48 by 48 pixel bounds, because setCompoundDrawables draws
            // nothing for a drawable with empty bounds.
            sdLeft.setBounds(0, 0, 48, 48);
            mCameraSettingName.setCompoundDrawables(sdLeft, null, null, null);
            mCameraSettingName.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.layout_margin_10dp));
            mIVEditCameraName = findViewById(R.id.mIVEditCameraName);
            mIVEditCameraName.setOnClickListener(this);
        }


        llAlarmSensitivity = findView(R.id.llAlarmSensitivity);
        alarmSensitivityText = (TextView) llAlarmSensitivity.getDescriptionView();
        llAlarmSensitivity.setOnClickListener(this);
        // alarm frequency
        llAlarmFrequency = findView(R.id.llAlarmFrequency);
        alarmFrequencyText = (TextView) llAlarmFrequency.getDescriptionView();
        llAlarmFrequency.setOnClickListener(this);
        llVoiceWarning = findView(R.id.llVoiceWarning);
        llVoiceWarning.setOnClickListener(this);
        if (RegionConfig.isChinaServer()) {
            ((TextView) llVoiceWarning.getTitleView()).setText(R.string.yiiot_camera_alarm_sound);
        }
        swVoiceWarning = (zjSwitch) llVoiceWarning.getIndicatorView();
        swVoiceWarning.setOnSwitchChangedListener(this);
        mNotifyTipLayout = findView(R.id.notify_tip);
        mTipTv = mNotifyTipLayout.findViewById(R.id.tip_tv);
        mNotifyTipLayout.findViewById(R.id.close_btn).setOnClickListener(this);
        // The frequency row is hidden on H18/M20 Mi devices and on devices reporting
        // isSupportCloseAlarmFreq.
        if (mDevice.isH18OrM20Mi() || mDevice.isSupportCloseAlarmFreq()) {
            llAlarmFrequency.setVisibility(View.GONE);
        } else {
            llAlarmFrequency.setVisibility(View.VISIBLE);
        }
        llAlarmPerson = findView(R.id.llAlarmPerson);
        llAlarmPerson.setOnClickListener(this);
        swPerson = (zjSwitch) llAlarmPerson.getIndicatorView();
        swPerson.setOnSwitchChangedListener(this);
        llAlarmRegion = findView(R.id.llAlarmRegion);
        llAlarmRegion.setOnClickListener(this);
        swRegion = (zjSwitch) llAlarmRegion.getIndicatorView();
        swRegion.setOnSwitchChangedListener(this);
        llAlarmRegionSetting = findView(R.id.llAlarmRegionSetting);
        llAlarmRegionSetting.setOnClickListener(this);
        llAlarmRegionRoiSetting = findView(R.id.llAlarmRegionRoiSetting);
        llAlarmRegionRoiSetting.setOnClickListener(this);
        swRegionRoi = (zjSwitch) llAlarmRegionRoiSetting.getIndicatorView();
        swRegionRoi.setOnSwitchChangedListener(this);
        llBabyCry = findView(R.id.llBabyCry);
        llBabyCry.setOnClickListener(this);
        swBabyCry = (zjSwitch) llBabyCry.getIndicatorView();
        swBabyCry.setOnSwitchChangedListener(this);
        llAbnormalSound = findView(R.id.llAbnormalSound);
        llAbnormalSound.setOnClickListener(this);
        swAbnormalSound = (zjSwitch) llAbnormalSound.getIndicatorView();
        swAbnormalSound.setOnSwitchChangedListener(this);

        llFaceDetect = findView(R.id.llFaceDetect);
        llFaceDetect.setOnClickListener(this);
        TextView faceDetectView = (TextView) llFaceDetect.getTitleView();
        faceDetectView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_face_star, 0);
        faceDetectView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.layout_margin_5dp));

        swFaceDetect = (zjSwitch) llFaceDetect.getIndicatorView();
        swFaceDetect.setOnSwitchChangedListener(this);

        llSoundSensitivity = findView(R.id.llSoundSensitivity);
        llSoundSensitivity.setOnClickListener(this);

        llMovingDetect = findView(R.id.llMovingDetect);
        llMovingDetect.setOnClickListener(this);
        swMovingDetect = (zjSwitch) llMovingDetect.getIndicatorView();
        swMovingDetect.setOnSwitchChangedListener(this);

        tvVoiceAlarm = findView(R.id.tvVoiceAlarm);
        llDoorbellPir = findView(R.id.llDoorbellPir);
        tvDoorbellPir = findView(R.id.tvDoorbellPir);
        doorbellPir = findView(R.id.doorbellPir);
        doorbellPir.setOnClickListener(this);
        swDoorbellPir = (zjSwitch) doorbellPir.getIndicatorView();
        swDoorbellPir.setOnSwitchChangedListener(this);

        pirDetectArea = findView(R.id.pirDetectArea);
        pirDetectArea.setOnClickListener(this);

        detectTimeplan = findView(R.id.detectTimeplan);
        detectTimeplan.setOnClickListener(this);

        llAlarmVoice = findView(R.id.llAlarmVoice);
        llAlarmVoice.setOnClickListener(this);
        // When both are possible, the alarm voice row takes precedence and the voice warning row
        // is left as the layout defines it.
        if (mDevice.isSupportAlarmVoice() && isSupportAlarmSound) {
            llAlarmVoice.setVisibility(View.VISIBLE);
        } else if (mDevice.isSupportVoiceWarning() && isSupportAlarmSound) {
            llVoiceWarning.setVisibility(View.VISIBLE);
        }

        llAlarmTime = findView(R.id.llAlarmTime);
        llAlarmTime.setOnClickListener(this);

        // Loads the cached time mode before setAlarmTime so the label shows something until
        // getAlarmInfo brings the server's value.
        alertSwitch.mFlag = PreferenceHelper.getInstance().getString(mDevice.UID + AppConstants.appendRegionSuffix("ALARM_FLAG"), "1");

        tvAlarmTime = (TextView) llAlarmTime.getDescriptionView();
        llAlarmTime.setOnClickListener(this);

        setAlarmTime();
        getAlarmInfo();

        // The time row is hidden exactly when the device is battery powered and lacks battery
        // alarm time support; all other devices show it.
        if (mDevice.poweredByBattery() && (!mDevice.poweredByBattery() || !mDevice.isSupportBatteryAlarmTime())) {
            llAlarmTime.setVisibility(View.GONE);

        } else {
            llAlarmTime.setVisibility(View.VISIBLE);
        }

        // When neither frequency nor time is visible, the whole section and its heading are
        // hidden.
        if ((llAlarmFrequency.getVisibility() == View.GONE) && (llAlarmTime.getVisibility() == View.GONE)) {
            findViewById(R.id.tvAlarmFunction).setVisibility(View.GONE);
            findViewById(R.id.freqAlarmLayout).setVisibility(View.GONE);
        }

        if (RegionConfig.isChinaCountry()) {
            // First load: after the tags arrive, getDeviceBindTag selects the tag already bound to
            // this device.
            requestCameraUsesData(true);
        }
        if (mDevice.isSupportPir()) {
            mAntsCamera.getCommandHelper().getDoorBellPirMode(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDoorBellPirModeResp>() {
                @Override
                public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDoorBellPirModeResp result) {
                    // The doorbell's zone flags and sensitivity are kept, and the PIR state is
                    // true when any zone is on. It is saved under the same preference key the PIR
                    // switch writes. Errors leave the switch and rows untouched.
                    area = result.area;
                    pirSensitivity = result.pirSensity;
                    doorbellPirOn = area[0] || area[1] || area[2] || area[3];
                    Log.d("getDoorBellPirMode", "-----------------------doorbellPirOn----------------" + doorbellPirOn);
                    PreferenceHelper.getInstance().putBoolean("DEVICE_PIR_STATUS", doorbellPirOn);
                    swDoorbellPir.setChecked(doorbellPirOn);
                    int visibility = doorbellPirOn ? View.VISIBLE : View.GONE;
                    if (mDevice != null && mDevice.isSupportDoorBellDetectionPeriod()) {
                        detectTimeplan.setVisibility(visibility);
                    }
                    pirDetectArea.setVisibility(visibility);
                }

                @Override
                public void onError(int error) {

                }
            });
        }
    }

    /**
     * Binds the selected preset to this device on the cloud. On success it simulates a tap on the
     * name view, which toggles the tag picker through onClick and collapses it after a confirm.
     * Errors are only logged.
     */
    public void bindDeviceTag() {
        if (mCurrentSelectTag != null) {
            new CloudApiClient(UserManager.getInstance().getUser().getUserToken(), UserManager.getInstance().getUser().getTokenSecret()).bindDeviceTag(mCurrentSelectTag.tagName, uid, mCurrentSelectTag.id, "", new JsonResponseHandler() {
                @Override
                public void onResult(int statusCode, String error) {
                    AntsLog.e(TAG, "=error==" + error);
                }

                @Override
                public void onJsonResult(int statusCode, JSONObject response) {
                    AntsLog.e(TAG, "===" + response.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mIVEditCameraName.callOnClick();

                        }
                    });
                }
            });
        }
    }


    /**
     * Reads the tag bound to this device and selects the tag with the matching id from mTags,
     * falling back to the first tag when none matches or none is bound. It then shows the tag's
     * name and description and moves the picker to it. It relies on mTags having been loaded,
     * which is why requestCameraUsesData(true) calls it afterwards.
     */
    public void getDeviceBindTag() {
        new CloudApiClient(UserManager.getInstance().getUser().getUserToken(), UserManager.getInstance().getUser().getTokenSecret()).
            getTagList(uid, new JsonResponseHandler() {
                @Override
                public void onResult(int statusCode, String error) {
                    AntsLog.e(TAG, "=error==" + error);
                }

                @Override
                public void onJsonResult(int statusCode, JSONObject response) {
                    AntsLog.e(TAG, "getDeviceBindTag===" + response.toString());
                    AntsLog.e(TAG, "getDeviceBindTag=== statusCode " + statusCode);
                    if (statusCode == 200 && response != null) {
                        JSONObject data = response.optJSONObject("data");
                        if (data != null) {
                            String tagID = data.optString("id");
                            AntsLog.e(TAG, "getDeviceBindTag===" + tagID);
                            if (!TextUtils.isEmpty(tagID) && mTags != null && !mTags.isEmpty()) {
                                for (CameraUsesTag usesTag : mTags) {
                                    if (tagID.equals(usesTag.id)) {
                                        mCurrentSelectTag = usesTag;
                                    }
                                }
                            }
                        }
                        if (mCurrentSelectTag == null && mTags != null && mTags.size() > 0) {
                            mCurrentSelectTag = mTags.get(0);
                        }
                        if (mCurrentSelectTag != null) {
                            mCameraSettingName.setText(mCurrentSelectTag.tagName);
                            if (mCurrentSelectTag.userFlag == 0) {
                                mCameraSettingDesc.setText(R.string.cameraSetting_SmartDetection_setting_title1);
                            } else {
                                mCameraSettingDesc.setText(R.string.cameraSetting_SmartDetection_setting_title2);
                            }

                            bcuvTag.setCurrentTag(mTags.indexOf(mCurrentSelectTag));
                        }
                    }
                }
            });
    }

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_camera_alarm_notify);
        setTitle(R.string.cameraSetting_alert1);


        uid = getIntent().getStringExtra("uid");
        needshow = getIntent().getBooleanExtra("needshow", false);
        isSupportAlarmSound = getIntent().getBooleanExtra("SUPPORT_ALARM_SOUND", true);
        mDevice = DevicesManager.getInstance().getDeviceByUid(uid);
        // An unknown uid closes the screen at once; returning keeps initView from using a null
        // device.
        if (mDevice == null) {
            finish();
            return;
        }
        mAntsCamera = AntsCameraManagerProxy.openCamera(mDevice.toP2PDevice());
        mAntsCamera.connect();
        initView();
        registerRx();
        StatisticHelper.reportYiEvent(this, YiEvent.Yiiot_Camerasetting_Alertsetting_Click);

    }


    /**
     * Sends 1 or 0 for face detection to the camera; the switch is not reverted on error.
     */
    private void setFace(final boolean enable) {
        mAntsCamera.getCommandHelper().setFaceDetectMode(enable ? 1 : 0, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
            @Override
            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
                dismissLoading();
                AntsLog.d(TAG, "setFaceDetectMode onResult, alarmMode:" + (result != null ? result.face_detect : "null"));
            }

            @Override
            public void onError(int error) {
                dismissLoading();
                AntsLog.d(TAG, "setFaceDetectMode onError" + error);
            }
        });
        StatisticHelper.reportStringBoolEvent(this, "FaceAlertSettingResult", swFaceDetect.isChecked());
    }

    /**
     * Reads the cloud face flag on an io thread and applies it on the main thread; faceFlag 1
     * checks the switch. A response that is not a JSON object is ignored, and AutoDispose ends the
     * subscription with the activity's scope.
     */
    private void getCloudFlag() {
        CloudManager.getInstance().getCloudFaceFlag(uid, UserManager.getInstance().getUser().geAccount()).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
            .as(AutoDispose.autoDisposable(getScopeProvider())).subscribe(new Consumer<JsonElement>() {
            @Override
            public void accept(JsonElement jsonElement) throws Exception {
                Log.d("getCloudFlag", "jsonElement.toString() = " + jsonElement.toString());
                if (jsonElement.isJsonObject()) {
                    JsonObject obj = (JsonObject) jsonElement;
                    int face_flag = obj.get("faceFlag").getAsInt();
                    swFaceDetect.setChecked(face_flag == 1);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Log.d("getCloudFlag", "throwable.toString() = " + throwable.getMessage());
            }
        });

    }

    /**
     * Writes the cloud face flag with the same threading as getCloudFlag; on failure the switch is
     * set back to the opposite of the requested state.
     */
    private void setCloudFaceFlag(boolean checked) {
        CloudManager.getInstance().setCloudFaceFlag(checked, uid, "0", UserManager.getInstance().getUser().geAccount()).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
            .as(AutoDispose.autoDisposable(getScopeProvider())).subscribe(new Consumer<String>() {
            @Override
            public void accept(String jsonElement) throws Exception {
                Log.d("getCloudFlag", "jsonElement.toString() = " + jsonElement.toString());

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Log.d("getCloudFlag", "throwable.toString() = " + throwable.getMessage());
                swFaceDetect.setChecked(!checked);
            }
        });

    }

    private void registerRx() {
        // Frequency changes from RxBus update alertSwitch, redraw the label and send the server
        // switch at once.
        subscription1 = RxBus.getInstance().toObservable(IntValueHolder.class).observeOn(AndroidSchedulers.mainThread())
            .as(AutoDispose.autoDisposable(getScopeProvider()))
            .subscribe(new Consumer<IntValueHolder>() {
                @Override
                public void accept(IntValueHolder event) throws Exception {
                    alertSwitch.pushinterval = event.getValue();
                    handleAlarmFrequency();
                    setAlertInfo();
                }
            });
        // Sound-sensitivity events arrive as a float level. Without cached device info the level
        // is always sent; with it, it is sent only when it differs from the camera's last reported
        // value.
        subscription2 = RxBus.getInstance().toObservable(FloatValueHolder.class).observeOn(AndroidSchedulers.mainThread())
            .as(AutoDispose.autoDisposable(getScopeProvider())).subscribe(new Consumer<FloatValueHolder>() {
            @Override
            public void accept(FloatValueHolder event) throws Exception {
                if (mAntsCamera.getCameraInfo() == null || mAntsCamera.getCameraInfo().deviceInfo == null) {
                    setSoundSensitivity((int) event.getLevel());
                    return;
                }
                int prevLevel = mAntsCamera.getCameraInfo().deviceInfo.v1_extend_abnormal_sound_sensitivity;

                // The cast truncates, so a level of 79.9 becomes 79.
                int id = (int) event.getLevel();
                if (id != prevLevel) {
                    setSoundSensitivity(id);
                }
            }
        });
    }

    /**
     * Disposes both RxBus subscriptions if still active; disposing twice is harmless because each
     * is checked first.
     */
    private void unregisterRx() {
        if (subscription1 != null && !subscription1.isDisposed()) {
            subscription1.dispose();
        }
        if (subscription2 != null && !subscription2.isDisposed()) {
            subscription2.dispose();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterRx();
    }

    /**
     * Copies the level into the preset, sends it to the camera and redraws the label from the
     * camera's reported value instead of the requested one.
     */
    private void setSoundSensitivity(int id) {
        showLoading();

        if (mCurrentSelectTag != null) {
            mCurrentSelectTag.audioDecibel = id;
        }
        mAntsCamera.getCommandHelper().adjustSoundSensitivity(id, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
            @Override
            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp info) {
                AntsLog.d(TAG, "soundSensitivity: " + info.v1_extend_abnormal_sound_sensitivity);
                dismissLoading();
                updateSoundSensitivity(info.v1_extend_abnormal_sound_sensitivity);
            }

            @Override
            public void onError(int error) {
                AntsLog.d(TAG, " onError: " + error);
                dismissLoading();
            }
        });
    }

    /**
     * Thresholds match the preset picker: 90 or more high, 70 to 89 medium, below 70 low. Example:
     * 70 shows medium and 69 shows low.
     */
    private void updateSoundSensitivity(int intLevel) {
        TextView tv = (TextView) llSoundSensitivity.getDescriptionView();
        if (intLevel >= 90) {
            tv.setText(R.string.system_high);
        } else if (intLevel >= 70) {
            tv.setText(R.string.cameraSetting_alert_frequency_may_update_Medium_yiiot);
        } else {
            tv.setText(R.string.system_low);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        doGetCameraInfoLogic();

        if (mDevice != null && mDevice.isSupportFaceDetect()) {
            llFaceDetect.setVisibility(View.VISIBLE);
            if (mDevice.isYihomeDevice()) {
                llFaceDetect.getSubtitleView().setText(R.string.cameraSetting_alert_Facedetection_hint8);
            } else {

                if (CloudManager.getInstance().getFaceServiceInfo(uid) != null) {
                    String text = getString(R.string.cameraSetting_alert_Facedetection_hint8);
                    llFaceDetect.getSubtitleView().setText(text);
                } else if (CloudManager.getInstance().getAvailableFaceService() != null) {
                    String face1 = getString(R.string.cameraSetting_alert_Facedetection_hint5);
                    String face2 = getString(R.string.cameraSetting_alert_Facedetection_hint6);
                    llFaceDetect.getSubtitleView().setText(Html.fromHtml(face1 + "  <font color='#FE6F0F'>" + face2 + "</font>"));
                } else {
                    String face1 = getString(R.string.cameraSetting_alert_Facedetection_hint1);
                    String face2 = getString(R.string.cameraSetting_alert_Facedetection_hint2);
                    llFaceDetect.getSubtitleView().setText(Html.fromHtml(face1 + "  <font color='#FE6F0F'>" + face2 + "</font>"));
                }

                getCloudFlag();
            }
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2012) {//报警区域设置结果
            if (resultCode == RESULT_OK) {
                // Missing extras become 0, which gives a zeroed rectangle.
                nTopLeftX = data.getIntExtra("alarm_region_crop_top_left_x", 0);
                nTopLeftY = data.getIntExtra("alarm_region_crop_top_left_y", 0);
                nBottomRightX = data.getIntExtra("alarm_region_crop_bottom_right_x", 0);
                nBottomRightY = data.getIntExtra("alarm_region_crop_bottom_right_y", 0);
                // A first successful edit opens the region in the UI without asking the camera
                // again.
                if (!isAlarmRegionOpen) {
                    isAlarmRegionOpen = true;
                    swRegion.setChecked(true);
                    llAlarmRegionSetting.setVisibility(View.VISIBLE);
                    if (isRoiSupport) {
                        llAlarmRegionRoiSetting.setVisibility(View.VISIBLE);
                    } else {
                        llAlarmRegionRoiSetting.setVisibility(View.GONE);
                    }
                }
                if (data != null && isRoiSupport) {
                    // The ROI switch is on only when the editor returned "success" for
                    // "roi_success" and "open_roi" for "close_open_roi".
                    if (data.getStringExtra("roi_success").equals("success") && data.getStringExtra("close_open_roi").equals("open_roi")) {
                        swRegionRoi.setChecked(true);
                    } else {
                        swRegionRoi.setChecked(false);
                    }
                }

            } else {
                // A canceled edit on a region that was not open leaves the region switch off.
                if (!isAlarmRegionOpen) {
                    swRegion.setChecked(false);
                }
                if (data != null && isRoiSupport) {
                    if (data.getStringExtra("roi_success").equals("success") && data.getStringExtra("close_open_roi").equals("open_roi")) {
                        swRegionRoi.setChecked(true);
                    } else {
                        swRegionRoi.setChecked(false);
                    }
                }
            }
        } else if (requestCode == 2013) {//报警灵敏度
            if (resultCode == RESULT_OK) {
                // An id of -1 means no sensitivity came back, and nothing is sent.
                int id = data.getIntExtra("AlarmSensitivityID", -1);
                alarmSensitivity = id;
                if (id == -1) {
                    return;
                }

                showLoading();
                mAntsCamera.getCommandHelper().setAlarmSensitivity(alarmSensitivity, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                    @Override
                    public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
                        dismissLoading();
                        handleAlarmSensitivity(result);
                    }

                    @Override
                    public void onError(int error) {
                        dismissLoading();
                    }
                });
            }
        }
        if (requestCode == 2014 || requestCode == 2015
            || requestCode == 2016) {

            if (resultCode == RESULT_OK) {
                if (requestCode == 2016) {
                    String alarmFlag = data.getStringExtra("alertFlag");
                    String timePeriods = data.getStringExtra("Timeperiods");
                    // Battery devices with battery alarm time support send the schedule to the
                    // camera first and update alertSwitch only after it accepts; all others update
                    // alertSwitch and send it to the server directly.
                    if (mDevice != null && mDevice.poweredByBattery() && mDevice.isSupportBatteryAlarmTime()) {
                        setBatteryPowerAlarmTime(alarmFlag, timePeriods);
                    } else {
                        alertSwitch.mFlag = alarmFlag;
                        alertSwitch.timePeriods = timePeriods;
                        setAlarmTime();
                        setAlertInfo();
                    }
                } else if (requestCode == 2015) {
                    alertSwitch.mFlag = data.getStringExtra("alertFlag");
                    // Missing extras fall back to an 8 to 18 range, the same defaults used
                    // elsewhere.
                    alertSwitch.mStart = data.getIntExtra("alertStartTime", 8);
                    alertSwitch.mEnd = data.getIntExtra("alertEndTime", 18);

                    setAlarmTime();
                    setAlertInfo();
                } else if (requestCode == 2014) {//提醒频率
                    // A missing extra falls back to 2, which handleAlarmFrequency shows as low.
                    alertSwitch.pushinterval = data.getIntExtra("AlarmFrequencyID", 2);
                    handleAlarmFrequency();
                    setAlertInfo();

                } else {
                    setAlertInfo();
                }
            }


        }

        if (requestCode == 2020) {
            if (resultCode == RESULT_OK) {
                // A missing extra falls back to 70; a level is sent only when there is no cached
                // value or it differs from the cached one.
                int id = data.getIntExtra("intent_alarm_sound_sensitivity", 70);
                if (mAntsCamera.getCameraInfo() == null || mAntsCamera.getCameraInfo().deviceInfo == null) {
                    setSoundSensitivity(id);
                } else {
                    if (id != mAntsCamera.getCameraInfo().deviceInfo.v1_extend_abnormal_sound_sensitivity) {
                        setSoundSensitivity(id);
                    }
                }
            }
        }
    }


    /**
     * Parses the time periods JSON array into record-time entries and sends them as a plan to the
     * camera. A parse failure is logged and an empty list is sent. On success the new flag and
     * periods are stored and the server switch is sent; on error only the spinner is cleared.
     */
    private void setBatteryPowerAlarmTime(final String alertFlag, final String timePeriods) {
        showLoading();
        AVIOCTRLDEFs.RecordPlan parsedPlan = new AVIOCTRLDEFs.RecordPlan();
        JSONArray timePeriodArray = null;
        try {
            timePeriodArray = new JSONArray(timePeriods);
        } catch (Exception e) {
            AntsLog.e("TAG", "parse repeat days error " + e.toString());
            e.printStackTrace();
        }
        if (timePeriodArray != null) {
            for (int i = 0; i < timePeriodArray.length(); i++) {
                JSONObject timePeriodsObject = timePeriodArray.optJSONObject(i);
                AVIOCTRLDEFs.RecordPlan.RecordTime recordTime = new AVIOCTRLDEFs.RecordPlan.RecordTime();
                // Missing fields fall back to the JSON defaults: 0 hours, disabled and an empty
                // repeat string. Hours are narrowed to a byte.
                recordTime.starttime = (byte) (timePeriodsObject.optInt("starttime"));
                recordTime.endtime = (byte) (timePeriodsObject.optInt("endtime"));
                recordTime.enable = (timePeriodsObject.optBoolean("enable"));
                recordTime.repeatday = (timePeriodsObject.optString("repeatday"));
                parsedPlan.recordTimeList.add(recordTime);
            }
        }

        final AVIOCTRLDEFs.RecordPlan recordPlan = new AVIOCTRLDEFs.RecordPlan();
        // The all-day value comes from alertSwitch.mFlag as it stands when this runs, 1 for "1"
        // and 0 for anything else; the new alertFlag is stored only in the success callback.
        recordPlan.isAllDayRecord = "1".equals(alertSwitch.mFlag) ? 1 : 0;
        recordPlan.recordTimeList.addAll(parsedPlan.recordTimeList);

        mAntsCamera.getCommandHelper().setBatteryPowerAlarmTime(recordPlan, new CameraCommandHelper.OnCommandResponse<Integer>() {
            @Override
            public void onResult(final Integer result) {
                AntsLog.i("TAG", "CameraSettingTimerVideoActivity-SET-obj===" + result);
                alertSwitch.mFlag = alertFlag;
                alertSwitch.timePeriods = timePeriods;
                setAlarmTime();
                setAlertInfo();
            }

            @Override
            public void onError(int error) {
                dismissLoading();
            }
        });
    }

    /**
     * Shows a long custom toast near the top, offset 540 pixels down, when the user confirms a
     * custom tag without a name.
     */
    private void showNoSelectUsesTip() {
        TextView content = new TextView(this);
        content.setText(R.string.pairing_connect_successful_cameraname_empty_hint);
        content.setTextColor(getResources().getColor(R.color.white));
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        content.setPadding(getResources().getDimensionPixelSize(R.dimen.layout_margin_20dp),
            getResources().getDimensionPixelSize(R.dimen.layout_margin_10dp),
            getResources().getDimensionPixelSize(R.dimen.layout_margin_20dp),
            getResources().getDimensionPixelSize(R.dimen.layout_margin_10dp));

        content.setBackgroundResource(R.drawable.bg_head_shake_prompt);
        Toast toast = new Toast(this);
        toast.setView(content);
        toast.setGravity(Gravity.TOP, 0, 540);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Opens the cloud welcome screen and closes this one.
     */
    public void jumpToCloudWelcome() {
        AntsLog.e("===", "==111=");
        Intent intent = new Intent(this, CloudWelcomeNewActivity.class);
        startActivity(intent);
        finish();
    }

    private void jumpTomain() {
        AntsLog.e("===", "==222=");
        Intent intent = new Intent(CameraAlarmNotifyActivity.this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP returns to an existing main screen instead of stacking a new
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.close_btn:
                // Records the dismissal for the entry that opened this screen, so getAlarmInfo
                // will not show that tip again.
                if (NOTIFY_SETTING_FROM_MOTION_AREA.equals(getIntent().getStringExtra("notify_setting_from"))) {
                    PreferenceHelper.getInstance().putBoolean("notify_show_from_motion_area", true);
                } else if (NOTIFY_SETTING_FROM_HUMAN_DETECT.equals(getIntent().getStringExtra("notify_setting_from"))) {
                    PreferenceHelper.getInstance().putBoolean("notify_show_from_human_detect", true);
                }
                mNotifyTipLayout.setVisibility(View.GONE);
                break;
            case R.id.llMovingDetect:
                onSwitchChanged(swMovingDetect, !swMovingDetect.isChecked());
                break;

            case R.id.llAlarmTime:
                // H18/M20 Mi devices use the simple start and end screen under 2015; other devices
                // use the screen that also edits time periods under 2016.
                if (mDevice.isH18OrM20Mi()) {
                    intent.setClass(this, CameraAlarmTimeSettingActivity.class);
                    intent.putExtra("alertFlag", alertSwitch.mFlag);
                    intent.putExtra("alertStartTime", alertSwitch.mStart);
                    intent.putExtra("alertEndTime", alertSwitch.mEnd);
                    startActivityForResult(intent, 2015);
                } else {
                    intent.setClass(this, CameraAlarmInternationalTimeSettingActiivty.class);
                    intent.putExtra("alertFlag", alertSwitch.mFlag);
                    intent.putExtra("alertStartTime", alertSwitch.mStart);
                    intent.putExtra("alertEndTime", alertSwitch.mEnd);
                    intent.putExtra("Timeperiods", alertSwitch.timePeriods);
                    AntsLog.d("TAG", "CameraAlarmNotifyActivity：" + alertSwitch);
                    AntsLog.d("TAG", "CameraAlarmNotifyActivity---alertSwitch.timePeriods：" + alertSwitch.timePeriods);
                    startActivityForResult(intent, 2016);
                }
                break;
            case R.id.rlDeviceTag:
                // Tapping the tag row or the name toggles the picker and its buttons, swapping the
                // arrow icon to match; a half-shown state counts as hidden and opens both.
                if (llBcuvTag.getVisibility() == View.GONE || llVisibleBottomBtn.getVisibility() == View.GONE) {
                    llBcuvTag.setVisibility(View.VISIBLE);
                    llVisibleBottomBtn.setVisibility(View.VISIBLE);
                    mIVEditCameraName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.alert_push_next, 0);
                } else {
                    llBcuvTag.setVisibility(View.GONE);
                    llVisibleBottomBtn.setVisibility(View.GONE);
                    mIVEditCameraName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.alert_pull_next, 0);
                }
                break;
            case R.id.mIVEditCameraName:
                if (llBcuvTag.getVisibility() == View.GONE || llVisibleBottomBtn.getVisibility() == View.GONE) {
                    llBcuvTag.setVisibility(View.VISIBLE);
                    llVisibleBottomBtn.setVisibility(View.VISIBLE);
                    mIVEditCameraName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.alert_push_next, 0);
                } else {
                    llBcuvTag.setVisibility(View.GONE);
                    llVisibleBottomBtn.setVisibility(View.GONE);
                    mIVEditCameraName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.alert_pull_next, 0);
                }
                break;
            case R.id.llAlarmSensitivity:
                intent.setClass(this, CameraAlarmSensitivityActivity.class);
                intent.putExtra("AlarmSensitivityID", alarmSensitivity);
                startActivityForResult(intent, 2013);
                break;
            case R.id.llAlarmFrequency:
                intent.setClass(this, CameraAlarmFrequencyActivity.class);
                intent.putExtra("uid", uid);
                intent.putExtra("AlarmFrequencyID", alertSwitch.pushinterval);
                startActivityForResult(intent, 2014);
                break;
            case R.id.llAlarmPerson:
                onSwitchChanged(swPerson, !swPerson.isChecked());
                break;
            case R.id.llAlarmRegion:
                onSwitchChanged(swRegion, !swRegion.isChecked());
                break;
            case R.id.llAlarmRegionSetting:
                setAlarmRegion(true, true);
                break;
            case R.id.llAlarmRegionRoiSetting:
                onSwitchChanged(swRegionRoi, !swRegionRoi.isChecked());
                break;
            case R.id.llBabyCry:
                onSwitchChanged(swBabyCry, !swBabyCry.isChecked());
                break;
            case R.id.llAbnormalSound:
                onSwitchChanged(swAbnormalSound, !swAbnormalSound.isChecked());
                break;

            case R.id.llFaceDetect:
                onSwitchChanged(swFaceDetect, !swFaceDetect.isChecked());
                break;

            case R.id.llSoundSensitivity:
                // Reuses this screen's own launch intent, so its extras such as uid reach the
                // child too. If the cached device info is missing, the exception is caught and the
                // sensitivity extra is simply not added.
                Intent sensitivityIntent = getIntent();
                try {
                    int intValue = (int) mAntsCamera.getCameraInfo().deviceInfo.v1_extend_abnormal_sound_sensitivity;
                    sensitivityIntent.putExtra("intent_alarm_sound_sensitivity", intValue);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sensitivityIntent.setClass(this, CameraSoundSensitivityActivity.class);
                startActivityForResult(sensitivityIntent, 2020);
                break;
            case R.id.detectTimeplan:
                intent.setClass(this, CameraSceneSettingActivity.class);
                intent.putExtra("uid", mDevice.getUid());
                startActivity(intent);

                break;
            case R.id.pirDetectArea:
                intent.setClass(this, CameraDetectAreaActivity.class);
                intent.putExtra("uid", mDevice.getUid());
                startActivityForResult(intent, 10002);
                break;
            case R.id.llAlarmVoice:
                intent.setClass(this, CameraAlarmVoiceActivity.class);
                intent.putExtra("uid", mDevice.getUid());
                startActivity(intent);
                break;
            case R.id.tv_learn_more:
                CameraAlarmNotifyGuideDialog guide = new CameraAlarmNotifyGuideDialog();
                guide.show(getSupportFragmentManager(), "TAG");
                break;
            case R.id.tv_confirm:
                // A custom tag needs a non-empty name: it is saved first and then reloaded and
                // applied. A built-in preset is applied at once through doChange.
                if (bcuvTag.isCustomTagSelected()) {//自定义列表
                    String customName = bcuvTag.getCustomName();
                    if (!TextUtils.isEmpty(customName)) {
                        showLoading();
                        saveCustomTag(customName);
                    } else {
                        showNoSelectUsesTip();
                    }

                } else {
                    showLoading();
                    doChange(needshow);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Saves the custom tag on the cloud. A response code of 20000 reloads all tags and selects the
     * new one; any other result just clears the spinner.
     */
    private void saveCustomTag(final String tag) {
        CloudApiClient client = new CloudApiClient(UserManager.getInstance().getUser().getUserToken(), UserManager.getInstance().getUser().getTokenSecret());
        client.saveIotTag(tag, new JsonResponseHandler() {
            @Override
            public void onResult(int statusCode, String error) {
                AntsLog.e("===", "==saveCustomTag=onYiFailure " + statusCode);
                AntsLog.e("===", "==saveCustomTag=onYiFailure " + error);
                dismissLoading();
            }

            @Override
            public void onJsonResult(int statusCode, JSONObject response) {
                AntsLog.e("===", "==saveCustomTag=$response");
                AntsLog.e("===", "==saveCustomTag=$statusCode");
                if (response != null && response.optInt("code") == 20000) {
                    requestCameraUsesData(tag);
                } else {
                    dismissLoading();
                }
            }
        });
    }

    /**
     * Reloads all tags, sorts them and hands them to the picker. It selects the tag whose name
     * equals the given one, the last match winning, then applies it through doChange. If none
     * matches, an already selected tag is kept, and the first tag is used only when nothing was
     * selected. Any exception while parsing clears the spinner.
     */
    public void requestCameraUsesData(final String tag) {
        CloudApiClient client = new CloudApiClient(UserManager.getInstance().getUser().getUserToken(), UserManager.getInstance().getUser().getTokenSecret());
        client.getIotTagAll(new JsonResponseHandler() {
            @Override
            public void onResult(int statusCode, String error) {
                AntsLog.e(TAG, "=error==" + error);
                dismissLoading();
            }

            @Override
            public void onJsonResult(int statusCode, JSONObject response) {
                AntsLog.e(TAG, "===" + response.toString() + statusCode);

                try {
                    if (response.optInt("code") == 20000) {
                        String data = response.optString("data");
                        AntsLog.e(TAG, data);
                        mTags = new Gson().fromJson(data, new TypeToken<ArrayList<CameraUsesTag>>() {
                        }.getType());

                        Collections.sort(mTags);

                        bcuvTag.setTags(mTags);
                        for (CameraUsesTag usesTag : mTags) {
                            if (tag.equals(usesTag.tagName)) {
                                mCurrentSelectTag = usesTag;
                            }
                        }
                        if (mCurrentSelectTag == null) {
                            mCurrentSelectTag = mTags.get(0);
                        }
                        mCameraSettingName.setText(mCurrentSelectTag.tagName);
                        bcuvTag.setCurrentTag(mTags.indexOf(mCurrentSelectTag));


                        doChange(needshow);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AntsLog.e(TAG, "requestCameraUsesData error ");
                    dismissLoading();
                }
            }
        });
    }

    /**
     * Tags shown in the picker; replaced wholesale on each load and searched by getDeviceBindTag
     * and both requestCameraUsesData methods.
     */
    private List<CameraUsesTag> mTags = new ArrayList<>();

    /**
     * Loads and sorts all tags for the picker without applying any. With isFirst true it then
     * looks up the device's bound tag, even when the response code was not 20000 or parsing
     * failed, because that call sits after the try block. A transport error only logs.
     */
    public void requestCameraUsesData(final boolean isFirst) {
        CloudApiClient client = new CloudApiClient(UserManager.getInstance().getUser().getUserToken(), UserManager.getInstance().getUser().getTokenSecret());
        client.getIotTagAll(new JsonResponseHandler() {
            @Override
            public void onResult(int statusCode, String error) {
                AntsLog.e(TAG, "=error==" + error);
            }

            @Override
            public void onJsonResult(int statusCode, JSONObject response) {
                AntsLog.e(TAG, "===" + response.toString());

                try {
                    if (response.optInt("code") == 20000) {
                        String data = response.optString("data");
                        AntsLog.e(TAG, data);
                        mTags = new Gson().fromJson(data, new TypeToken<ArrayList<CameraUsesTag>>() {
                        }.getType());

                        Collections.sort(mTags);

                        bcuvTag.setTags(mTags);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AntsLog.e(TAG, "requestCameraUsesData error ");
                }
                if (isFirst) {
                    AntsLog.d(TAG, "============getDeviceBindTag=========");
                    getDeviceBindTag();
                }
            }
        });
    }
}
