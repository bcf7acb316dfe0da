/*
 * Runs the settings screen for one camera, chosen by the "uid" intent extra. It reads each setting
 * from one of two sources and writes changes back the same way. Devices whose type is 3 are read
 * from and written to the DevicesManager setting store; all other devices go through AntsCamera
 * command calls on the opened camera connection. onCreate binds every row, then initView sets
 * which rows are visible, fills them from device info and starts the version chain: getVersion,
 * getFirmwareBranch, getUpdateInfo, handleNewVersion. Rows that need a sub-screen start it for a
 * result, and onActivityResult dispatches on the request code to send the chosen value.
 */
package com.dorvania.yicamera.activity.camera.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.activity.camera.setting.alarm.CameraVoicePackageActivity;
import com.dorvania.yicamera.base.AntsCameraManagerProxy;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.AlertSwitchInfo;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.DeviceServerInfo;
import com.dorvania.yicamera.bean.RestartInfo;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.constants.AppConstants;
import com.dorvania.yicamera.db.DevicesDbManager;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.fragment.DecodeTypeDialogFragment;
import com.dorvania.yicamera.fragment.TalkModeDialogFragment;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.dorvania.yicamera.http.CloudApiClient2;
import com.dorvania.yicamera.http.api.HttpClientFactory;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.region.RuntimeFlags;
import com.dorvania.yicamera.util.AppDateUtil;
import com.dorvania.yicamera.util.CameraUtil;
import com.dorvania.yicamera.view.LabelLayout;
import com.dorvania.yicamera.view.zjSwitch;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp;
import com.uber.autodispose.AutoDispose;
import com.syvolin.babycam.BabyInfo;
import com.syvolin.babycam.babyinfo.BabyInfoManager;
import com.syvolin.base.RxBus;
import com.syvolin.base.event.DeviceListEvent;
import com.syvolin.base.bean.BaseObserver;
import com.dorvania.yicamera.bean.DeviceUpdateInfo;
import com.syvolin.base.bean.SettingInfo;
import com.syvolin.base.http.RetrofitUtil;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.devicefunction.directionctrl.PTZControlFragment;
import com.syvolin.log.AntsLog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Each row and each switch reports to this one object, so onSwitchChanged and onClick are the
 * entry points for every user change. Rows that mirror a switch call onSwitchChanged themselves,
 * passing the value the switch is about to take, so a row tap and a switch tap reach the same
 * code.
 */
public class CameraSettingBaseActivity extends SimpleBarRootActivity implements com.dorvania.yicamera.view.OnSwitchChangedListener {
    private static final String TAG = "CameraSettingBaseActivity";

    private static final String CUSTOMIZED_ALERT_DATE_INDEX = "2,3,4,5,6";

    /**
     * These are the day/night values used by setDayNight, day_night_mode and the night_mode
     * setting. The H18 switch sends MODE_AUTO (1) when turned on and MODE_DAY (2) when turned off.
     * Only MODE_DAY leaves that switch unchecked. MODE_NIGHT (3) has its own infrared label in
     * setInferadModeDes but is never sent from this class.
     */
    private static final int MODE_AUTO = 1;
    private static final int MODE_DAY = 2;
    private static final int MODE_NIGHT = 3;

    /**
     * Set in handleNewVersion to true when the current firmware meets the version from
     * getLight_onoff_timerange and the device has that ability. It is passed to
     * CameraLightSwitchActivity and stays false until handleNewVersion has run without throwing
     * before this assignment.
     */
    private boolean light_onoff_timerange;
    private String uid;
    private AntsCamera mAntsCamera;
    private DeviceInfo mDevice;
    private LabelLayout llTrack;
    private TextView whiteLightText;
    private LabelLayout llLdcMode, llLdcModeH20, llDormancy, llLight, llyuntai, llwhitelite;
    private LabelLayout llYunTaiLeftAndRight;
    private LabelLayout llYunTaiTopAndBottom;
    private LabelLayout llLightSetting, llVolumeSetting;
    private LabelLayout llReverse;
    private LabelLayout llRestart2;  //重启和定时重启
    private LabelLayout llNightVisionH18, llNightVisionH21;
    private LabelLayout llMicVolume, llResolution, llTemperatureUnit;
    private LabelLayout llCameraRecordQuality;
    private LabelLayout llTimeZone, llTalkMode, llDecodeType, llLightSwitch;
    private zjSwitch swLight, swYunTai;
    private zjSwitch swYunTaiLeftAndRight;
    private zjSwitch swYunTaiTopAndBottom;
    private zjSwitch swLdcMode;
    private zjSwitch swMicVolume;
    private zjSwitch swTrack;
    private zjSwitch swReverse, swTemperatureUnit;
    private zjSwitch swNightVisionH18;
    private TextView timeZoneText, tvTalkMode, tvDecodeType, tvLightSwitch;
    private TextView resolutionText;
    /**
     * Restart schedule shared by three methods: getRestartInfo fills it from the cloud, the 9005
     * result replaces it from CameraRestartActivity, and updateScheduleTime renders it. It starts
     * as a default instance so the restart screen can open before the cloud reply arrives.
     */
    private RestartInfo restartInfo = new RestartInfo();
    /**
     * Last known white-light mode. setLightSwitch uses it as an index into array_light_switch, and
     * it is handed to CameraLightSwitchActivity. When a change sets it to 2, motion alerts are
     * turned on through enableMotionDetect.
     */
    private int lightSwitch;
    /**
     * Read from the SUPPORT_PTZ extra, defaulting to true. Its only use is to gate the
     * motion-tracking row in setViewVisible.
     */
    private boolean isSupportPtz = true;

    /**
     * Last day/night mode read in handleDayNight. Before a change is sent, onSwitchChanged resets
     * the H18 switch to this value, so the switch shows the device's state until the reply redraws
     * it.
     */
    private int dayNight;
    /**
     * Last encode type shown in the decode row: 1 shows the H.264 label and 2 the H.265 label. It
     * is preselected in DecodeTypeDialogFragment.
     */
    private byte decodeType;
    /**
     * Last v2_hd_resolution read from the camera, handed to CameraResolutionActivity as
     * ResolutionID.
     */
    private int resolution;
    /**
     * Server copy of the device record. It is loaded only in the time-zone branch of onCreate. The
     * 2006 result returns early while it is null, because a new zone is uploaded by changing and
     * resending this object.
     */
    private DeviceServerInfo mServerDeviceInfo;
    private View llLiveScreen;
    private View tvLiveScreen;
    private View tvOtherSetting;
    /**
     * Passed as ids to showLoading and dismissLoading, so each request's dismiss is paired with
     * its own show for the version, time-zone and previous-version requests.
     */
    private static final int GET_DEVICEINFO_ID = 1;
    private static final int GET_VERSION_ID = 2;
    private static final int GET_TIMEZONE_ID = 3;
    private static final int GET_PRE_VERSION_ID = 4;
    /**
     * Firmware version found by getVersion. It is copied into mDeviceUpdateInfo.currentVersion,
     * which is what the version row, the update check and isSupportVersion read.
     */
    private String currentVersion = "";
    /**
     * Baby linked to this device, filled by getBabyInfo. While it equals BABYID_NOTSET, the
     * temperature unit is stored only under the device key.
     */
    private long babyId = BabyInfo.getBABYID_NOTSET();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_base_setting);
        setTitle(R.string.cameraSetting_title1);
        uid = getIntent().getStringExtra("uid");
        isSupportPtz = getIntent().getBooleanExtra("SUPPORT_PTZ", true);
        // The device record looked up by uid drives everything below. The camera connection is
        // opened, and connected if it is not already, so the later command calls have a session.
        // When no record matches the uid, mAntsCamera stays null.
        mDevice = DevicesManager.getInstance().getDeviceByUid(uid);
        if (mDevice != null) {
            mAntsCamera = AntsCameraManagerProxy.openCamera(mDevice.toP2PDevice());
            if (!mAntsCamera.isConnected()) mAntsCamera.connect();
        }
        // When the caller passes update info in a bundle (the same key the llVersion click uses to
        // pass it on), that info is reused. getUpdateInfoSuccess then blocks a second update check
        // in getVersion. Otherwise only the branch is seeded from the sname extra. A non-empty
        // branch lets getFirmwareBranch skip its branch request.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            AntsLog.E("bundle not null");
            mDeviceUpdateInfo = bundle.getParcelable("CAMERA_UPDATE_INFO_PARCELABLE");
            getUpdateInfoSuccess = true;
        } else {
            mDeviceUpdateInfo.branch = getIntent().getStringExtra("sname");
            AntsLog.E("set sname = " + mDeviceUpdateInfo.branch);
        }
        llLiveScreen = findView(R.id.llLiveScreen);
        tvLiveScreen = findView(R.id.tvLiveScreen);
        tvOtherSetting = findView(R.id.tvOtherSetting);
        llYunTaiLeftAndRight = findView(R.id.llYunTaiLeftAndRight);
        swYunTaiLeftAndRight = (zjSwitch) llYunTaiLeftAndRight.getIndicatorView();
        // The two direction switches are phone-side preferences, keyed by the PTZControlFragment
        // key plus the uid. No camera command is sent for them here; onSwitchChanged only writes
        // the preference.
        swYunTaiLeftAndRight.setChecked(PreferenceHelper.getInstance().getBoolean(PTZControlFragment.Companion.getLeftAndRightKey() + uid));
        swYunTaiLeftAndRight.setOnSwitchChangedListener(this);
        llYunTaiLeftAndRight.setOnClickListener(this);
        llYunTaiTopAndBottom = findView(R.id.llYunTaiTopAndBottom);
        swYunTaiTopAndBottom = (zjSwitch) llYunTaiTopAndBottom.getIndicatorView();
        swYunTaiTopAndBottom.setChecked(PreferenceHelper.getInstance().getBoolean(PTZControlFragment.Companion.getTopAndBottomKey()  + uid));
        swYunTaiTopAndBottom.setOnSwitchChangedListener(this);
        llYunTaiTopAndBottom.setOnClickListener(this);
        llLight = findView(R.id.llLight);
        swLight = (zjSwitch) llLight.getIndicatorView();
        swLight.setOnSwitchChangedListener(this);
        llLight.setOnClickListener(this);
        llyuntai = findView(R.id.llyuntai);
        llyuntai.setOnClickListener(this);
        swYunTai = (zjSwitch) llyuntai.getIndicatorView();
        swYunTai.setOnSwitchChangedListener(this);
        llwhitelite = findView(R.id.llwhitelite);
        whiteLightText = (TextView) llwhitelite.getDescriptionView();
        llwhitelite.setOnClickListener(this);
        llTrack = findView(R.id.llTrack);
        swTrack = (zjSwitch) llTrack.getIndicatorView();
        swTrack.setOnSwitchChangedListener(this);
        llTrack.setOnClickListener(this);
        llReverse = findView(R.id.llReverse);
        swReverse = (zjSwitch) llReverse.getIndicatorView();
        swReverse.setOnSwitchChangedListener(this);
        llReverse.setOnClickListener(this);
        llRestart2 = findView(R.id.llRestart2);
        llRestart2.setOnClickListener(this);
        llLdcMode = findView(R.id.llLdcMode);
        swLdcMode = (zjSwitch) llLdcMode.getIndicatorView();
        swLdcMode.setOnSwitchChangedListener(this);
        llLdcMode.setOnClickListener(this);
        llLdcModeH20 = findView(R.id.llLdcModeH20);
        llLdcModeH20.setOnClickListener(this);
        llNightVisionH21 = findView(R.id.llNightVisionH21);
        llNightVisionH21.setOnClickListener(this);
        llNightVisionH18 = findView(R.id.llNightVisionH18);
        swNightVisionH18 = (zjSwitch) llNightVisionH18.getIndicatorView();
        swNightVisionH18.setOnSwitchChangedListener(this);
        llNightVisionH18.setOnClickListener(this);
        llResolution = findView(R.id.llResolution);
        resolutionText = (TextView) llResolution.getDescriptionView();
        llResolution.setOnClickListener(this);
        llDormancy = findView(R.id.llDormancy);
        llDormancy.setOnClickListener(this);
        llCameraRecordQuality = findView(R.id.llCameraRecordQuality);
        llCameraRecordQuality.setOnClickListener(this);
        llTimeZone = findView(R.id.llTimeZone);
        timeZoneText = llTimeZone.getSubtitleView();
        llTimeZone.setOnClickListener(this);
        llMicVolume = findView(R.id.llMicVolume);
        swMicVolume = (zjSwitch) llMicVolume.getIndicatorView();
        llMicVolume.setOnClickListener(this);
        swMicVolume.setOnSwitchChangedListener(this);
        llLightSetting = findView(R.id.llLightSetting);
        llLightSetting.setOnClickListener(this);
        llVolumeSetting = findView(R.id.llVolumeSetting);
        llVolumeSetting.setOnClickListener(this);

        llTemperatureUnit = findView(R.id.llTemperatureUnit);
        llTemperatureUnit.setOnClickListener(this);
        swTemperatureUnit = (zjSwitch) llTemperatureUnit.getIndicatorView();
        // Temperature-unit preference under UID + "_TEMP_UNIT": 1 (the default) checks the switch,
        // and any other stored value leaves it unchecked. updateTemperatureUnit maps the same
        // value to the row label.
        swTemperatureUnit.setChecked(PreferenceHelper.getInstance().getInt(mDevice.UID + "_TEMP_UNIT", 1) == 1);
        swTemperatureUnit.setOnSwitchChangedListener(this);
        // The temperature row, and the baby lookup at the end of onCreate, apply only to devices
        // reporting babyCamSupport.
        if (mDevice.babyCamSupport()) {
            llTemperatureUnit.setVisibility(View.VISIBLE);
            updateTemperatureUnit();
        } else {
            llTemperatureUnit.setVisibility(View.GONE);
        }


        llTalkMode = findView(R.id.llTalkMode);
        llTalkMode.setOnClickListener(this);
        tvTalkMode = (TextView) llTalkMode.getDescriptionView();

        llDecodeType = findView(R.id.llDecodeType);
        llDecodeType.setOnClickListener(this);
        tvDecodeType = (TextView) llDecodeType.getDescriptionView();

        llLightSwitch = findView(R.id.llLightSwitch);
        llLightSwitch.setOnClickListener(this);
        tvLightSwitch = (TextView) llLightSwitch.getDescriptionView();
        if (mDevice.isSupportVoicePackage()) {
            LabelLayout llVoicePackage = findView(R.id.llVoicePackage);
            llVoicePackage.setVisibility(View.VISIBLE);
            llVoicePackage.setOnClickListener(this);
            String[] language = getResources().getStringArray(R.array.voice_language);
            TextView descriptionView = (TextView) llVoicePackage.getDescriptionView();
            // voice_package is 1-based: a value of 1 selects language[0]. Zero, or a value past
            // the array length, leaves the label unset.
            if (mDevice.voice_package > 0 && mDevice.voice_package <= language.length) {
                descriptionView.setText(language[mDevice.voice_package - 1]);
            }
        }

        // isTalkMode true shows the phone label and false the talkback label.
        // showTalkModeChangeDialog keeps the same mapping when the mode changes.
        if (mDevice != null && mDevice.isTalkMode) {
            tvTalkMode.setText(R.string.cameraSetting_basic_audioMode_phone);
        } else {
            tvTalkMode.setText(R.string.cameraSetting_basic_audioMode_talkback);
        }

        // initView runs only after every row is bound, because setViewVisible and both
        // handleDeviceInfo variants write to these views.
        initView();
        // Time-zone row: hidden in China. Elsewhere it is shown only when
        // RuntimeFlags.mockModeEnabled is set and the device supports time zones. In that case the
        // server record is fetched, so the label and later uploads have data. On failure the
        // loader is dismissed and mServerDeviceInfo stays null, so a zone chosen later is ignored.
        if (RegionConfig.isChinaCountry()) {
            llTimeZone.setVisibility(View.GONE);
        } else if (RuntimeFlags.mockModeEnabled) {
            if (isShowTimeZone()) {
                llTimeZone.setVisibility(View.VISIBLE);
                showLoading(GET_TIMEZONE_ID);
                DevicesManager.getInstance().getServerDeviceInfo(uid, new ResultCallback<DeviceServerInfo>() {
                    @Override
                    public void onResult(int code, Bundle extras) {
                        dismissLoading(GET_TIMEZONE_ID);
                    }

                    @Override
                    public void onResult(int code, DeviceServerInfo info) {
                        dismissLoading(GET_TIMEZONE_ID);
                        CameraSettingBaseActivity.this.mServerDeviceInfo = info;
                        handleDeviceTimeZone(mServerDeviceInfo.timezone);
                    }
                });
            }
        }

        // The restart schedule is fetched for devices that support either scheduled restart or
        // immediate restart. updateScheduleTime then picks the row label from the reply.
        if (mDevice != null && mDevice.isSupportDeviceRestart(mDevice.firmwareVersion)) {
            getRestartInfo();
        } else {
            if (mDevice != null && mDevice.isSupportDeviceRestartNow(mDevice.firmwareVersion)) {
                getRestartInfo();
            }

        }
        if (mDevice.babyCamSupport()) {
            getBabyInfo();
        }
    }

    private void getBabyInfo() {
        User user = UserManager.getInstance().getUser();
        // Finds the baby linked to this uid. If there is one, the device-keyed temperature unit is
        // copied onto the baby key, so both keys start out equal; later switch changes write both.
        // AutoDispose ties the subscription to this screen's scope provider.
        new BabyInfoManager(user.getUserAccount()).getBabyInfoByDeviceId(uid).observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(getScopeProvider())).subscribe(new Consumer<BabyInfo>() {
            @Override
            public void accept(BabyInfo info) throws Exception {
                babyId = info == null ? BabyInfo.getBABYID_NOTSET() : info.getBabyId();

                if (babyId != BabyInfo.getBABYID_NOTSET()) {
                    PreferenceHelper.getInstance().put(babyId + "_TEMP_UNIT", PreferenceHelper.getInstance().getInt(mDevice.UID + "_TEMP_UNIT", 1));
                }
            }
        });
    }

    /**
     * Linear search of the timezone_id array that returns the index of the exact match, or -1. For
     * example, with entries [A, B, C], id B returns 1, and id Z runs the index to 3, which equals
     * the length, so -1 is returned. The index is reused on timezone_name and timezone_utc_offset,
     * so those arrays must line up entry for entry.
     */
    private int getDefinedTimeZoneOffset(String deviceTimeZoneID) {
        String[] timeZoneList = getResources().getStringArray(R.array.timezone_id);
        int nTimeZonePos = 0;
        while (nTimeZonePos < timeZoneList.length) {
            if (deviceTimeZoneID.equals(timeZoneList[nTimeZonePos])) {
                break;
            }
            nTimeZonePos++;
        }
        if (nTimeZonePos >= timeZoneList.length) {
            nTimeZonePos = -1;
        }
        return nTimeZonePos;
    }

    private boolean isShowTimeZone() {
        return mDevice != null && mDevice.isSupportTimezone();
    }

    /**
     * The zone string is first normalised through TimeZone.getTimeZone, which in Java returns GMT
     * for an unknown id. Listed zones are shown as "offset,name" from the resource arrays.
     * Unlisted ones fall back to AppDateUtil.formatUtcOffsetLabel. A null or empty zone leaves the
     * label unchanged.
     */
    private void handleDeviceTimeZone(String timeZone) {
        if (!TextUtils.isEmpty(timeZone)) {
            TimeZone deviceTimeZone = TimeZone.getTimeZone(timeZone);
            AntsLog.d(TAG, "handleDeviceTimeZone, mDevice.timeZone=" + timeZone);
            int nTimeZonePos = getDefinedTimeZoneOffset(deviceTimeZone.getID());
            AntsLog.d(TAG, "handleDeviceTimeZone, deviceTimeZone.getID()=" + deviceTimeZone.getID() + ", nTimeZonePos=" + nTimeZonePos);
            String showTimeZoneText;
            if (nTimeZonePos < 0) {
                showTimeZoneText = AppDateUtil.formatUtcOffsetLabel(deviceTimeZone.getID());
                AntsLog.d(TAG, "nTimeZonePos < 0, showTimeZoneText=" + showTimeZoneText);
            } else {
                String[] timeZoneNameList = getResources().getStringArray(R.array.timezone_name);
                String[] timeZoneUTCOffsetList = getResources().getStringArray(R.array.timezone_utc_offset);
                showTimeZoneText = timeZoneUTCOffsetList[nTimeZonePos] + "," + timeZoneNameList[nTimeZonePos];
                AntsLog.d(TAG, "nTimeZonePos >= 0, showTimeZoneText=" + showTimeZoneText);
            }
            timeZoneText.setText(showTimeZoneText);
        }
    }

    public void initView() {
        if (mDevice != null) {
            setViewVisible(mDevice);
        }
        // Type 3 devices take their state from the stored settings. Other devices use the device
        // info cached on the camera connection, and this step is skipped when none has arrived
        // yet.
        if (mDevice.type == 3) {
            handleDeviceInfo();
        } else {
            if (mAntsCamera != null && mAntsCamera.getCameraInfo().deviceInfo != null) {
                handleDeviceInfo(mAntsCamera.getCameraInfo().deviceInfo);
            }
        }

        // handleDeviceVersion and handleNewVersion first render whatever mDeviceUpdateInfo holds,
        // which may be an empty version. getVersion redraws both once the real version is known,
        // and may start the update check.
        handleDeviceVersion();
        handleNewVersion();
        getVersion();
    }

    /**
     * Shows the PTZ reset length in the swYunTai switch, where any non-zero value means on. Type 3
     * devices read the direction_reset setting. Camera errors are only logged and leave the switch
     * as it was.
     */
    private void getYunTai() {
        AntsLog.e("===", "getYunTai");
        if (mDevice.type == 3) {
            swYunTai.setChecked(mDevice.getIntSetting(SettingInfo.direction_reset) != 0);

        } else {
            mAntsCamera.getCommandHelper().getPtzResetLength(new CameraCommandHelper.OnCommandResponse<Integer>() {
                @Override
                public void onResult(Integer integer) {
                    AntsLog.e("===", "getYunTai：" + integer);
                    swYunTai.setChecked(integer != 0);
                }

                @Override
                public void onError(int error) {
                    AntsLog.e("===", "=getPtzResetLength=onError=" + error);
                }
            });
        }
    }

    /**
     * Opens CameraYunTaiSettingActivity at position 1 with the current light duration, under
     * request code 9004; the result is sent on by setWhiteLight. For camera devices the duration
     * is queried first and also written to the row label in seconds. On error no screen opens.
     */
    private void getWhiteLight() {
        AntsLog.e("===", "getWhiteLight");
        if (mDevice.type == 3) {
            Intent intent = new Intent(this, CameraYunTaiSettingActivity.class);
            intent.putExtra("result", mDevice.getIntSetting(SettingInfo.light_time_duration));
            intent.putExtra("position", 1);
            startActivityForResult(intent, 9004);
        } else {
            showLoading();
            mAntsCamera.getCommandHelper().getLightTimeLength(new CameraCommandHelper.OnCommandResponse<Integer>() {
                @Override
                public void onResult(Integer result) {
                    dismissLoading();
                    AntsLog.e("===", "=setLightTimeLength=onResult=" + result);
                    whiteLightText.setText(result + getResources().getString(R.string.system_time_second));
                    Intent intent = new Intent(CameraSettingBaseActivity.this, CameraYunTaiSettingActivity.class);
                    intent.putExtra("result", result);
                    intent.putExtra("position", 1);
                    startActivityForResult(intent, 9004);
                }

                @Override
                public void onError(int error) {
                    dismissLoading();
                    AntsLog.e("===", "=setLightTimeLength=onError=" + error);
                }
            });
        }

    }

    /**
     * Only refreshes the duration label. It is called after setWhiteLight succeeds and each time
     * judgeIsVisible shows llwhitelite.
     */
    private void getWhiteLightNew() {
        AntsLog.e("===", "getWhiteLightNew");
        showLoading();
        mAntsCamera.getCommandHelper().getLightTimeLength(new CameraCommandHelper.OnCommandResponse<Integer>() {
            @Override
            public void onResult(Integer result) {
                dismissLoading();
                AntsLog.e("===", "=setLightTimeLength=onResultNew=" + result);
                whiteLightText.setText(result + getResources().getString(R.string.system_time_second));
            }

            @Override
            public void onError(int error) {
                dismissLoading();
                AntsLog.e("===", "=setLightTimeLengthNew=onError=" + error);
            }
        });
    }

    /**
     * Update state shared by the version chain and CameraUpgradeActivity. onCreate replaces the
     * whole object when a bundle arrives; otherwise getVersion and getUpdateInfo fill it field by
     * field.
     */
    private DeviceUpdateInfo mDeviceUpdateInfo = new DeviceUpdateInfo();
    /**
     * Becomes true when update info arrives in the bundle or an update check returns code 20000.
     * getVersion checks it before calling getFirmwareBranch.
     */
    private boolean getUpdateInfoSuccess = false;//防止多次获取

    /**
     * Copies the state reported by the camera into the switches, and mirrors the light and reverse
     * flags onto mDevice. Encodings: close_light 1 means the light is off, non-zero reverse_mode
     * and ldc_mode mean on, and mic_mode 101 means the mic is off. H21 devices also get the
     * resolution and volume rows and day/night handling. Other devices get day/night only when
     * interface_version is 5 or more.
     */
    private void handleDeviceInfo(SMsgAVIoctrlDeviceInfoResp deviceInfo) {
        if (deviceInfo == null) {
            return;
        }
        if (deviceInfo.pizInfo != null) {
            changeTrackStatus(deviceInfo.pizInfo.motionTrackState == 1);
        }
        swLight.setChecked(deviceInfo.close_light != 1);
        mDevice.isLightOn = swLight.isChecked();
        swReverse.setChecked(deviceInfo.reverse_mode != 0);
        mDevice.isReverse = swReverse.isChecked();
        swLdcMode.setChecked(deviceInfo.ldc_mode != 0);
        if (deviceInfo.mic_mode > 0) {
            swMicVolume.setChecked(deviceInfo.mic_mode != 101);
        }
        AntsLog.d(TAG, "device interface_version:" + deviceInfo.interface_version + ", isDeviceH21:" + mDevice.isDeviceH21());
        if (mDevice.isDeviceH21()) {
            llResolution.setVisibility(View.VISIBLE);
            llVolumeSetting.setVisibility(View.VISIBLE);
            AntsLog.d(TAG, "deviceInfo.v2_extend_video_talkmode=" + deviceInfo.v2_extend_video_talkmode);
            handleResolution(deviceInfo);
            handleDayNight(deviceInfo);
            // A positive rollback flag marks rollback as supported and fetches the previous
            // version, which the upgrade screen later receives in mDeviceUpdateInfo.
            if (deviceInfo.v2_extend_version_rollback > 0) {
                mDeviceUpdateInfo.rollbackSupported = true;
                getPreVersion();
            }
        } else {
            if (!RegionConfig.isChinaCountry()) {
                byte interfaceVersion = deviceInfo.interface_version;
            }
            if (deviceInfo.interface_version >= 5) {
                handleDayNight(deviceInfo);
            }
            if (mDevice.isDeviceH20() || mDevice.isDeviceY20() || mDevice.isDeviceY10()|| mDevice.isDeviceH30()|| mDevice.isDeviceY19() || mDevice.isDeviceCM()) {
                swMicVolume.setChecked(deviceInfo.mic_mode != 101);
            }
            llResolution.setVisibility(View.GONE);
            llVolumeSetting.setVisibility(View.GONE);
        }
        // The decode row is managed only on the China server, for Yihome devices that support both
        // H.264 and H.265. Elsewhere its visibility stays as the layout set it. An encode type of
        // 1 or 2 picks a label; other positive values are stored in decodeType but leave the label
        // unchanged.
        if (RegionConfig.isChinaServer() && mDevice.isYihomeDevice() && mDevice.isSupportH264() && mDevice.isSupportH265()) {
            if (deviceInfo.v1_encode_type > 0) {
                llDecodeType.setVisibility(View.VISIBLE);
                decodeType = deviceInfo.v1_encode_type;
                switch (deviceInfo.v1_encode_type) {
                    case 1:
                        tvDecodeType.setText(R.string.camera_setting_video_decode_h264);
                        break;
                    case 2:
                        tvDecodeType.setText(R.string.camera_setting_video_decode_h265);
                        break;
                    default:
                        break;
                }
            } else {
                llDecodeType.setVisibility(View.GONE);
            }
        }
        // This last assignment sets the mic switch for every device, so any mic_mode other than
        // 101, including 0, ends checked.
        swMicVolume.setChecked(deviceInfo.mic_mode != 101);
        // lightSwitch is stored before it is rendered, so the light-switch screen later opens with
        // the value the device reported.
        setLightSwitch(lightSwitch = deviceInfo.switch_light);
    }

    /**
     * A stored 0 selects adjust_value1 and 1 (the default) selects adjust_value2. Any other value
     * clears the label.
     */
    private void updateTemperatureUnit() {
        int type = PreferenceHelper.getInstance().getInt(mDevice.UID + "_TEMP_UNIT", 1);
        AntsLog.d(TAG, "updateTemperatureUnit : type = " + type);
        String adjustTempInitValue;
        if (type == 0) {
            adjustTempInitValue = getResources().getString(R.string.baby_camerasetting_temperatureunit_adjust_value1);
        } else if (type == 1) {
            adjustTempInitValue = getResources().getString(R.string.baby_camerasetting_temperatureunit_adjust_value2);
        } else {
            adjustTempInitValue = "";
        }
        ((TextView) llTemperatureUnit.getDescriptionView()).setText(adjustTempInitValue);
    }

    /**
     * Type 3 counterpart of handleDeviceInfo(resp). It reads the stored settings, where 1 means on
     * for the LED, mirror-flip and mic. The resolution and volume rows are always hidden for these
     * devices.
     */
    private void handleDeviceInfo() {
        changeTrackStatus(mDevice.getIntSetting(SettingInfo.ptz_motion_track) == 1);
        swLight.setChecked(mDevice.getIntSetting(SettingInfo.cam_led) == 1);
        mDevice.isLightOn = swLight.isChecked();
        swReverse.setChecked(mDevice.getIntSetting(SettingInfo.cam_mirrorflip) == 1);
        mDevice.isReverse = swReverse.isChecked();
        swMicVolume.setChecked(mDevice.getIntSetting(SettingInfo.cam_mic) == 1);
        llResolution.setVisibility(View.GONE);
        llVolumeSetting.setVisibility(View.GONE);
        setLightSwitch(lightSwitch = mDevice.getIntSetting(SettingInfo.white_light));
    }

    /**
     * Makes sure a branch is known before the update check. If none is known, it is requested with
     * the current version. The update check runs after both success and failure, so a failed
     * branch request still checks, using an empty branch.
     */
    private void getFirmwareBranch() {
        if (TextUtils.isEmpty(mDeviceUpdateInfo.branch)) {
            showLoading();
            HttpClientFactory.getClient(mDevice.isM20Mi()).getDeviceSecret(mDevice.showDid, UserManager.getInstance().getUser().getUserAccount(), mDeviceUpdateInfo.currentVersion, new ResultCallback<String>() {
                @Override
                public void onResult(int error, Bundle extras) {
                    dismissLoading();
                    getUpdateInfo();
                }

                @Override
                public void onResult(int code, String branch) {
                    dismissLoading();
                    mDeviceUpdateInfo.branch = branch;
                    getUpdateInfo();
                }
            });
        } else {
            getUpdateInfo();
        }
    }

    private void getUpdateInfo() {
        if (mDevice != null) {
            showLoading();
            // Only code 20000 with a non-null body counts as success. The listed fields are copied
            // into mDeviceUpdateInfo, which keeps its branch, currentVersion, preVersion and
            // rollback flag, and then the version row is redrawn. Other codes and failures only
            // dismiss the loader.
            HttpClientFactory.getClient(mDevice.isM20Mi()).checkDeviceUpdate(mDevice.model, mDevice.showDid, mDevice.productId, mDeviceUpdateInfo.branch, mDeviceUpdateInfo.channel, mDevice.UID, mDeviceUpdateInfo.currentVersion, new ResultCallback<DeviceUpdateInfo>() {
                @Override
                public void onResult(int error, Bundle extras) {
                    dismissLoading();
                    AntsLog.d(TAG, "getNewestVersion-onFailure:" + error);
                }

                @Override
                public void onResult(int code, DeviceUpdateInfo deviceUpdateInfo) {
                    dismissLoading();
                    AntsLog.d(TAG, "getNewestVersion-onSuccess:" + code);
                    if (code == 20000 && deviceUpdateInfo != null) {
                        getUpdateInfoSuccess = true;
                        mDeviceUpdateInfo.hasNewVersion = deviceUpdateInfo.hasNewVersion;
                        mDeviceUpdateInfo.hasUpdate = deviceUpdateInfo.hasUpdate;
                        mDeviceUpdateInfo.firmwareUrl = deviceUpdateInfo.firmwareUrl;
                        mDeviceUpdateInfo.memo = deviceUpdateInfo.memo;
                        mDeviceUpdateInfo.newVersion = deviceUpdateInfo.newVersion;
                        mDeviceUpdateInfo.downloadUrl = deviceUpdateInfo.downloadUrl;
                        mDeviceUpdateInfo.md5 = deviceUpdateInfo.md5;
                        mDeviceUpdateInfo.fileSize = deviceUpdateInfo.fileSize;
                        mDeviceUpdateInfo.upgradeType = deviceUpdateInfo.upgradeType;
                        handleNewVersion();
                    }
                }
            });
        }
    }

    /**
     * The GET_PRE_VERSION_ID loader is dismissed on both success and error.
     */
    private void getPreVersion() {
        showLoading(GET_PRE_VERSION_ID);
        AntsLog.i(TAG, "getPreVersion IN:");
        mAntsCamera.getCommandHelper().getPreVersion(new CameraCommandHelper.OnCommandResponse<String>() {
            @Override
            public void onResult(String preVersion) {
                AntsLog.i(TAG, "getPreVersion-onResult:" + preVersion);
                mDeviceUpdateInfo.preVersion = preVersion;
                dismissLoading(GET_PRE_VERSION_ID);
            }

            @Override
            public void onError(int errorCode) {
                AntsLog.i(TAG, "getPreVersion-onError =" + errorCode);
                dismissLoading(GET_PRE_VERSION_ID);
            }
        });
    }

    /**
     * Binds the version row's click and shows the current version through the
     * update_currentVersion02 format. It runs again each time getVersion learns the version.
     */
    private void handleDeviceVersion() {
        LabelLayout llVersion = (LabelLayout) findView(R.id.llVersion);
        TextView tvVersion = llVersion.getSubtitleView();
        llVersion.setOnClickListener(this);
        tvVersion.setText(String.format(getString(R.string.update_currentVersion02), mDeviceUpdateInfo.currentVersion));

        RegionConfig.isChinaCountry();
    }

    /**
     * Redraws the version badge and recomputes settings that depend on the firmware. The badge
     * shows when hasNewVersion is set. It is cleared again when the current version is already
     * past newVersion, or when upgradeType is 1 and the camera reports no storage (total or free
     * at most 0).
     */
    private void handleNewVersion() {
        AntsLog.d(TAG, "handleNewVersion " + mDeviceUpdateInfo);
        LabelLayout llVersion = (LabelLayout) findView(R.id.llVersion);
        TextView tvNewVerHint = (TextView) llVersion.getDescriptionView();
        if (mDeviceUpdateInfo.hasNewVersion) {
            tvNewVerHint.setText("");
            tvNewVerHint.setBackgroundResource(R.drawable.ic_version_new);
        } else {
            tvNewVerHint.setText(R.string.update_version_hint_latestAlready);
        }
        try {
            String curVersionName = mDeviceUpdateInfo.currentVersion;
            // Versions are compared by numeric segment, as on the upgrade screen. If the current
            // version is after the latest one, the new-version badge is cleared. A null
            // newVersion skips this compare.
            if (mDeviceUpdateInfo.newVersion != null && (CameraUtil.compareVersion(curVersionName, mDeviceUpdateInfo.newVersion) > 0)) {
                tvNewVerHint.setText(R.string.update_version_hint_latestAlready);
                tvNewVerHint.setBackground(null);
            }
            AntsLog.e("===", "==curVersion=" + curVersionName);
            AntsLog.e("===", "+==mDevice.getSupportLight_trancking_recovery()=" + mDevice.getSupportLight_trancking_recovery());
            AntsLog.e("===", "==mDevice.isSupporttrancking_recovery()=" + mDevice.isSupporttrancking_recovery());
            AntsLog.e("===", "===" + mDevice.abilityMap.containsKey("trancking_recovery"));
            // The PTZ-reset row needs tracking to be on and both the firmware and the ability
            // checks to pass. getYunTai then loads its switch state. An exception in this block is
            // logged and skips the remaining steps, but the storage check below still runs.
            judgeIsVisible(llyuntai, swTrack.isChecked() && isSupportVersion(curVersionName, mDevice.getSupportLight_trancking_recovery()) && mDevice.isSupporttrancking_recovery());
            light_onoff_timerange = isSupportVersion(curVersionName, mDevice.getLight_onoff_timerange()) && mDevice.isSupportonoff_timerange();
            getYunTai();
            AntsLog.e("===", "=mDevice.getLight_onoff_timerange()==" + mDevice.getLight_onoff_timerange());
            AntsLog.e("===", "+==" + mDevice.isSupportonoff_timerange());
        } catch (Exception e) {
            AntsLog.E("handle new version error " + e.toString());
        }
        if (mDeviceUpdateInfo.upgradeType == 1 && mAntsCamera != null) {
            SMsgAVIoctrlDeviceInfoResp deviceInfo = mAntsCamera.getCameraInfo().deviceInfo;
            if (deviceInfo != null && (deviceInfo.total <= 0 || deviceInfo.free <= 0)) {
                tvNewVerHint.setText(R.string.update_version_hint_latestAlready);
                tvNewVerHint.setBackground(null);
            }
        }
    }

    /**
     * v2_hd_resolution 1, 2 and 3 map to the high, super and super-1080 labels. Other values are
     * still stored in resolution but leave the label unchanged.
     */
    private void handleResolution(SMsgAVIoctrlDeviceInfoResp deviceInfo) {
        resolution = deviceInfo.v2_hd_resolution;
        switch (deviceInfo.v2_hd_resolution) {
            case 1:
                resolutionText.setText(R.string.resolution_high_title);
                break;
            case 2:
                resolutionText.setText(R.string.resolution_super_title);
                break;
            case 3:
                resolutionText.setText(R.string.resolution_super1080_title);
                break;
            default:
                break;
        }
    }

    /**
     * Type 3 devices read night_mode from the settings, so deviceInfo may be null for them, as in
     * the night-vision success path. Other devices take day_night_mode from the response. When the
     * device can close night mode, the light-switch row is hidden. Otherwise the H21 infrared
     * label is updated, but only if that row is showing.
     */
    private void handleDayNight(SMsgAVIoctrlDeviceInfoResp deviceInfo) {
        if (mDevice.type == 3) {
            dayNight = mDevice.getIntSetting(SettingInfo.night_mode);

        } else {
            dayNight = deviceInfo.day_night_mode;
        }

        setDayNightSwitchState(dayNight);
        AntsLog.d(TAG, "handleDayNight = " + dayNight);
        if (mDevice.isSupportCloseNightMode()) {
            llLightSwitch.setVisibility(View.GONE);
        } else if (llNightVisionH21.getVisibility() == View.VISIBLE) {
            setInferadModeDes(dayNight);
        }
    }

    /**
     * 1, 2 and 3 map to the auto, close and open infrared labels. Any other value, such as the -1
     * default from a result with no InfraredID, leaves the label unchanged.
     */
    private void setInferadModeDes(int mode) {
        TextView descriptionView = (TextView) llNightVisionH21.getDescriptionView();
        switch (mode) {
            case MODE_AUTO:
                descriptionView.setText(getString(R.string.camera_setting_infrared_des_auto));
                break;
            case MODE_DAY:
                descriptionView.setText(getString(R.string.camera_setting_infrared_des_close));
                break;
            case MODE_NIGHT:
                descriptionView.setText(getString(R.string.camera_setting_infrared_des_open));
                break;
        }
    }

    /**
     * Sets the tracking switch. The PTZ-reset row is shown only when tracking is on and the
     * version and ability checks pass, so turning tracking off also hides that row.
     */
    private void changeTrackStatus(boolean picValue) {
        swTrack.setChecked(picValue);
        judgeIsVisible(llyuntai, picValue && isSupportVersion(mDeviceUpdateInfo.currentVersion, mDevice.getSupportLight_trancking_recovery()) && mDevice.isSupporttrancking_recovery());

    }

    /**
     * Only MODE_DAY unchecks the H18 switch; auto, night or any unknown value checks it. For
     * example, dayNight 2 gives unchecked, while 1 or 3 gives checked.
     */
    private void setDayNightSwitchState(int nDayNight) {
        if (nDayNight == MODE_DAY) {
            swNightVisionH18.setChecked(false);
        } else {
            swNightVisionH18.setChecked(true);
        }

        AntsLog.d(TAG, "setDayNightSwitchState nDayNight=" + nDayNight);
    }

    /**
     * Compares only the segment after the first underscore of each version, as strings. For
     * example, current "a_202105" against required "b_202103" compares "202105" with "202103" and
     * returns true. A version with no underscore, or an empty one, returns false. String order
     * matches numeric order only when both segments have the same length.
     */
    private boolean isSupportVersion(String curVersionName, String systemVersion32) {
        if (TextUtils.isEmpty(curVersionName) || TextUtils.isEmpty(systemVersion32)) {
            return false;
        }
        String[] version = curVersionName.split("_");
        String[] system32 = systemVersion32.split("_");
        if (version != null && version.length > 1 && system32 != null && system32.length > 1) {
            if (version[1].compareTo(system32[1]) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the mode as an index into array_light_switch. Negative or too-large values leave the
     * label unchanged.
     */
    private void setLightSwitch(int type) {
        String[] language = getResources().getStringArray(R.array.array_light_switch);
        if (type >= 0 && type < language.length) {
            tvLightSwitch.setText(language[type]);
        }
    }

    /**
     * The caller has already flipped the switch and shown the loader. For camera devices, success
     * also updates the cached pizInfo so later reads of deviceInfo agree. Failure flips the switch
     * back through changeTrackStatus and shows a toast. The type 3 path only dismisses the loader
     * on error.
     */
    private void switchTrack(boolean checked) {
        if (mDevice.type == 3) {
            DevicesManager.getInstance().setDeviceSettingInt(uid, SettingInfo.ptz_motion_track, checked ? 1 : 0).observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(getScopeProvider())).subscribe(new BaseObserver() {
                public void handleResult(JSONObject response) {
                    dismissLoading();
                }


                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    dismissLoading();
                }

                @Override
                public void onNext(Object o) {
                    handleResult((JSONObject) o);
                }
            });
        } else {
            mAntsCamera.getCommandHelper().setMotionTrackState(checked, new CameraCommandHelper.OnCommandResponse<byte[]>() {
                @Override
                public void onResult(byte[] result) {
                    if (mAntsCamera != null && mAntsCamera.getCameraInfo() != null && mAntsCamera.getCameraInfo().deviceInfo != null) {
                        mAntsCamera.getCameraInfo().deviceInfo.pizInfo.motionTrackState = (byte) (checked ? 1 : 0);
                    }
                    dismissLoading();
                }

                @Override
                public void onError(int errorCode) {
                    changeTrackStatus(!checked);
                    getHelper().showToast(R.string.set_failed);
                    dismissLoading();
                }
            });
        }
    }

    /**
     * Used for H21 devices, where the switch is flipped before the dialog opens. The text
     * describes the new state, Cancel flips the switch back, and OK sends the change. On success
     * the app goes back to MainActivity instead of staying on this screen.
     */
    private void doShowReverseDialog() {
        int des;
        if (swReverse.isChecked()) {
            des = R.string.camera_setting_reverse_open_des;
        } else {
            des = R.string.camera_setting_reverse_close_des;
        }
        getHelper().showConfirmDialog(des, R.string.cancel, R.string.ok, new DialogButtonListener() {
            @Override
            public void onNegativeButtonClick(SimpleDialogFragment dialog) {
                swReverse.setChecked(!swReverse.isChecked());
            }

            @Override
            public void onPositiveButtonClick(SimpleDialogFragment dialog) {
                swReverse.setChecked(swReverse.isChecked());
                showLoading();
                if (mDevice.type == 3) {
                    DevicesManager.getInstance().setDeviceSettingInt(uid, SettingInfo.cam_mirrorflip, swReverse.isChecked() ? 1 : 0).observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(getScopeProvider())).subscribe(new BaseObserver() {
                        public void handleResult(JSONObject result) {
                            dismissLoading();
                            gotoMainActivity();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            dismissLoading();
                        }

                        @Override
                        public void onNext(Object o) {
                            handleResult((JSONObject) o);
                        }
                    });

                } else {
                    mAntsCamera.getCommandHelper().setReverse(swReverse.isChecked(), new CameraCommandHelper.OnCommandResponse<SMsgAVIoctrlDeviceInfoResp>() {
                        @Override
                        public void onResult(SMsgAVIoctrlDeviceInfoResp result) {
                            dismissLoading();
                            gotoMainActivity();
                        }

                        @Override
                        public void onError(int errorCode) {
                            dismissLoading();
                        }
                    });
                }
            }
        });
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP with SINGLE_TOP reuses a running MainActivity and removes the
     * activities above it. finish also closes this screen.
     */
    private void gotoMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AntsLog.e("===", "==onActivityResult=requestCode=" + requestCode + "==resultCode=" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9004 && resultCode == RESULT_OK) {
            // The default of 0 means a result without the extra sends a duration of 0.
            int result = data.getIntExtra("result", 0);
            AntsLog.e("===", "= setWhiteLight(result) =" + result);
            setWhiteLight(result);
        } else if (requestCode == 9003 && resultCode == RESULT_OK) {
            int result = data.getIntExtra("result", 0);
            AntsLog.e("===", "= setYunTai(result) =" + result);
        } else if (requestCode == 2006 && resultCode == RESULT_OK) {
            if (mServerDeviceInfo == null) {
                return;
            }
            showLoading();
            final String timeZoneID = data.getStringExtra("TimeZoneID");
            final String timeZoneOffset = data.getStringExtra("TimeZoneOffset");
            final String timeZoneName = data.getStringExtra("TimeZoneName");
            // The chosen zone and the device's language are written into the server record before
            // it is uploaded. The local device record and the label change only after the upload
            // succeeds, and then a sync for this uid is triggered.
            mServerDeviceInfo.timezone = timeZoneID;
            mServerDeviceInfo.language = mDevice.language;
            DevicesManager.getInstance().uploadServerDeviceInfo(mServerDeviceInfo, new ResultCallback() {
                @Override
                public void onResult(int error, Bundle extras) {
                    dismissLoading();
                    getHelper().showToast(R.string.timezone_setting_failure);
                }

                @Override
                public void onResult(int code, Object object) {
                    dismissLoading();
                    timeZoneText.setText(timeZoneOffset + "," + timeZoneName);
                    mDevice.timeZone = timeZoneID;
                    DevicesDbManager.getInstance().saveDevice(mDevice);
                    getHelper().showToast(R.string.timezone_setting_success);
                    DevicesManager.getInstance().triggerSyncByUid(uid);
                }
            });
        } else if (requestCode == 2008 && resultCode == RESULT_OK) {
            // -1 marks a missing ResolutionID. A valid id is reported and sent, and the label is
            // redrawn from the camera's reply rather than from the chosen id.
            int nResolutionID = data.getIntExtra("ResolutionID", -1);
            if (nResolutionID != -1) {
                StatisticHelper.reportHDSettingResult(this, nResolutionID);
                showLoading();
                mAntsCamera.getCommandHelper().setResolutionHigh(nResolutionID, new CameraCommandHelper.OnCommandResponse<SMsgAVIoctrlDeviceInfoResp>() {
                    @Override
                    public void onResult(SMsgAVIoctrlDeviceInfoResp result) {
                        dismissLoading();
                        handleResolution(result);
                    }

                    @Override
                    public void onError(int errorCode) {
                        dismissLoading();
                    }
                });
            }
        } else if (requestCode == 2009 && resultCode == RESULT_OK) {
            // Only the label and the statistics change here; this screen sends no infrared
            // command.
            int nInraredID = data.getIntExtra("InfraredID", -1);
            setInferadModeDes(nInraredID);
            if (nInraredID > 0) {
                StatisticHelper.reportEventResultInt(this, "IRLightSettingResult", nInraredID);
            }
        } else if (requestCode == 9001 && resultCode == RESULT_OK) {
            // The label shows the chosen mode at once and is then confirmed. Type 3 devices keep
            // the chosen value, while camera devices take switch_light from the reply. Mode 2 also
            // turns on motion alerts. On error the label keeps the chosen mode, but lightSwitch
            // keeps the old one.
            final int nLightSwitch = data.getIntExtra("LightSwitch", -1);
            if (nLightSwitch == -1) {
                return;
            }
            setLightSwitch(nLightSwitch);
            showLoading();

            if (mDevice.type == 3) {
                DevicesManager.getInstance().setDeviceSettingInt(uid, SettingInfo.white_light, nLightSwitch).observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(getScopeProvider())).subscribe(new BaseObserver() {
                    public void handleResult(JSONObject result) {
                        dismissLoading();
                        lightSwitch = nLightSwitch;
                        setLightSwitch(lightSwitch);
                        if (lightSwitch == 2) {
                            enableMotionDetect();
                        }
                    }


                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        dismissLoading();
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((JSONObject) o);
                    }
                });
            } else {
                mAntsCamera.getCommandHelper().setSwitchLight(nLightSwitch, new CameraCommandHelper.OnCommandResponse<SMsgAVIoctrlDeviceInfoResp>() {
                    @Override
                    public void onResult(SMsgAVIoctrlDeviceInfoResp result) {
                        dismissLoading();
                        lightSwitch = result.switch_light;
                        setLightSwitch(lightSwitch);
                        if (lightSwitch == 2) {
                            enableMotionDetect();
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        dismissLoading();
                    }
                });
            }
        } else if (requestCode == 9005 && resultCode == RESULT_OK) {
            if (data != null) {
                // restartInfo is replaced only when the restart screen returns one.
                // updateScheduleTime then redraws the row from it.
                if (data.hasExtra("RESTART_INFO")) {
                    restartInfo = (RestartInfo) data.getSerializableExtra("RESTART_INFO");
                    updateScheduleTime();
                }
            }
        } else if (requestCode == 10003 && resultCode == RESULT_OK) {
            try {
                // The label is rebuilt from mDevice.voice_package with the same 1-based index as
                // onCreate. An out-of-range value throws, and the catch leaves the label
                // unchanged.
                LabelLayout llVoicePackage = findView(R.id.llVoicePackage);
                String[] language = getResources().getStringArray(R.array.voice_language);
                TextView descriptionView = (TextView) llVoicePackage.getDescriptionView();
                descriptionView.setText(language[mDevice.voice_package - 1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called when the white-light mode becomes 2. It switches on video alert pushes for this
     * device. Type 3 devices set ei_push_video to "1". Camera devices also open the alarm on the
     * camera and send the alert settings to the server.
     */
    private void enableMotionDetect() {
        if (mDevice.type == 3) {
            DevicesManager.getInstance().setDeviceSettingString(uid, SettingInfo.ei_push_video, "1").as(AutoDispose.autoDisposable(getScopeProvider())).subscribe(new BaseObserver() {
                public void handleResult(JSONObject result) {
                }

                @Override
                public void onNext(Object o) {
                    handleResult((JSONObject) o);
                }
            });
        } else {
            String pushFlagVideo = "1";
            mAntsCamera.getCommandHelper().doOpenOrCloseAlarm(true, null);
            final AlertSwitchInfo alertSwitchInfo = new AlertSwitchInfo();
            alertSwitchInfo.pushFlagVideo = pushFlagVideo;
            // The existing alert preferences are resent unchanged, with the video flag forced to
            // "1". Defaults when nothing is stored: flag "1", window 8 to 18, interval 2. Each key
            // is the device UID plus a region-suffixed name.
            alertSwitchInfo.mFlag = PreferenceHelper.getInstance().getString(mDevice.UID + AppConstants.appendRegionSuffix("ALARM_FLAG"), "1");
            alertSwitchInfo.mStart = PreferenceHelper.getInstance().getInt(mDevice.UID + AppConstants.appendRegionSuffix("ALARM_START_TIME"), 8);
            alertSwitchInfo.mEnd = PreferenceHelper.getInstance().getInt(mDevice.UID + AppConstants.appendRegionSuffix("ALARM_END_TIME"), 18);
            alertSwitchInfo.pushinterval = PreferenceHelper.getInstance().getInt(mDevice.UID + AppConstants.appendRegionSuffix("ALARM_FREQUENCY"), 2);
            HttpClientFactory.getClient(mDevice.isH18OrM20Mi()).setAlertSwitch(mDevice.DID, UserManager.getInstance().getUser().getUserAccount(), alertSwitchInfo, !mDevice.isH18OrM20Mi(), new ResultCallback<Void>() {
                @Override
                public void onResult(int error, Bundle extras) {
                    AntsLog.e(TAG, "set push flag failed " + error);
                }

                @Override
                public void onResult(int code, Void result) {
                    // videoAlertFlag and the preferences change only after the server accepts, so
                    // a failed request leaves local state as it was.
                    mDevice.videoAlertFlag = "1".equals(alertSwitchInfo.pushFlagVideo);
                    PreferenceHelper.getInstance().put(mDevice.UID + AppConstants.appendRegionSuffix("ALARM_FLAG"), alertSwitchInfo.mFlag);
                    PreferenceHelper.getInstance().put(mDevice.UID + AppConstants.appendRegionSuffix("ALARM_VIDEO_FLAG"), alertSwitchInfo.pushFlagVideo);
                    PreferenceHelper.getInstance().put(mDevice.UID + AppConstants.appendRegionSuffix("ALARM_START_TIME"), alertSwitchInfo.mStart);
                    PreferenceHelper.getInstance().put(mDevice.UID + AppConstants.appendRegionSuffix("ALARM_END_TIME"), alertSwitchInfo.mEnd);
                    PreferenceHelper.getInstance().put(mDevice.UID + AppConstants.appendRegionSuffix("ALARM_FREQUENCY"), alertSwitchInfo.pushinterval);
                }
            });
        }
    }

    /**
     * Sends the duration chosen on the 9004 screen. Type 3 devices store it as a string setting.
     * Camera devices re-read it through getWhiteLightNew on success, so the label shows what the
     * camera reports rather than the value sent.
     */
    private void setWhiteLight(int nTimeLength) {
        showLoading();
        AntsLog.e("===", "=setWhiteLight==" + nTimeLength);
        if (mDevice.type == 3) {
            DevicesManager.getInstance().setDeviceSettingString(uid, SettingInfo.light_time_duration, String.valueOf(nTimeLength)).observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(getScopeProvider())).subscribe(new BaseObserver() {
                public void handleResult(JSONObject result) {
                    dismissLoading();
                }


                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    dismissLoading();
                }

                @Override
                public void onNext(Object o) {
                    handleResult((JSONObject) o);
                }
            });

        } else {
            mAntsCamera.getCommandHelper().setLightTimeLength(nTimeLength, new CameraCommandHelper.OnCommandResponse<Integer>() {
                @Override
                public void onResult(Integer result) {
                    dismissLoading();
                    AntsLog.e("===", "=setLightTimeLength==" + result);
                    getWhiteLightNew();
                }

                @Override
                public void onError(int errorCode) {
                    dismissLoading();
                    AntsLog.e("===", "=setLightTimeLength=onError=" + errorCode);
                }
            });
        }


    }

    /**
     * Sends a reset length of 20 when swYunTai is on and 0 when it is off, which getYunTai reads
     * back as on for any non-zero value. A failure is only logged and does not revert the switch.
     */
    private void setYunTai() {
        showLoading();
        AntsLog.e("===", "=setYunTai==" + swYunTai.isChecked());
        if (mDevice.type == 3) {
            DevicesManager.getInstance().setDeviceSettingString(uid, SettingInfo.direction_reset, "" + (swYunTai.isChecked() ? 20 : 0)).observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(getScopeProvider())).subscribe(new BaseObserver() {
                public void handleResult(JSONObject response) {
                    dismissLoading();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    dismissLoading();
                }

                @Override
                public void onNext(Object o) {
                    handleResult((JSONObject) o);
                }
            });

        } else {
            mAntsCamera.getCommandHelper().setPtzResetLength(swYunTai.isChecked() ? 20 : 0, new CameraCommandHelper.OnCommandResponse<Integer>() {
                @Override
                public void onResult(Integer result) {
                    dismissLoading();
                    AntsLog.e("===", "=setPtzResetLength==" + result);
                }

                @Override
                public void onError(int errorCode) {
                    dismissLoading();
                    AntsLog.e("===", "=setPtzResetLength=onError=" + errorCode);
                }
            });
        }


    }


    @Override
    public void onSwitchChanged(zjSwitch switchButton, boolean isSwitchOn) {
        // This check is not part of the else-if chain below; it is safe because swYunTai matches
        // none of the later branches.
        if (switchButton == swYunTai) {
            setYunTai();
        }
        if (switchButton == swLight) {
            // The LED change is sent with no result handling, then reported to statistics whatever
            // the outcome.
            if (mDevice.type == 3) {
                DevicesManager.getInstance().setDeviceSettingInt(uid, SettingInfo.cam_led, isSwitchOn ? 1 : 0).as(AutoDispose.autoDisposable(getScopeProvider())).subscribe(new BaseObserver() {
                    public void handleResult(JSONObject result) {
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((JSONObject) o);
                    }
                });

            } else {
                mAntsCamera.getCommandHelper().doOpenOrCloseLight(isSwitchOn, null);
            }
            StatisticHelper.reportLightOnOff(this, isSwitchOn);
        } else if (switchButton == swReverse) {
            // H21 devices confirm through a dialog and return to the main screen afterwards. Other
            // devices send the new mirror state at once, without a reply handler.
            if (mDevice.isDeviceH21()) {
                doShowReverseDialog();
            } else {
                if (mDevice.type == 3) {
                    DevicesManager.getInstance().setDeviceSettingInt(uid, SettingInfo.cam_mirrorflip, isSwitchOn ? 1 : 0).as(AutoDispose.autoDisposable(getScopeProvider())).subscribe(new BaseObserver() {
                        public void handleResult(JSONObject result) {
                        }

                        @Override
                        public void onNext(Object o) {
                            handleResult((JSONObject) o);
                        }
                    });

                } else {
                    mAntsCamera.getCommandHelper().setReverse(isSwitchOn, null);
                }
            }
            StatisticHelper.reportCameraReverse(this, isSwitchOn);
        } else if (switchButton == swLdcMode) {
            // LDC mode is sent as 100 for on and 0 for off.
            int nLdcMode = 0;
            if (isSwitchOn) {
                nLdcMode = 100;
            }
            mAntsCamera.getCommandHelper().setLdcMode(nLdcMode, null);
            StatisticHelper.reportStringBoolEvent(this, "DistortionSettingResult", isSwitchOn);
        } else if (switchButton == swMicVolume) {
            if (mDevice.type == 3) {
                DevicesManager.getInstance().setDeviceSettingInt(uid, SettingInfo.cam_mic, isSwitchOn ? 1 : 0).as(AutoDispose.autoDisposable(getScopeProvider())).subscribe(new BaseObserver() {
                    public void handleResult(JSONObject result) {
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((JSONObject) o);
                    }
                });

            } else {
                // 101 turns the mic off and 100 turns it on, the same encoding handleDeviceInfo
                // reads back from mic_mode.
                mAntsCamera.getCommandHelper().setMicVolume(isSwitchOn ? 100 : 101, null);
            }
        } else if (switchButton == swNightVisionH18) {
            // The switch is reset to the last known mode before the request, and the reply redraws
            // it. For example, with dayNight 1, turning the switch off first shows it checked
            // again, then sends 2. A reply with day_night_mode 2 leaves it unchecked; an error
            // leaves it checked.
            setDayNightSwitchState(dayNight);
            showLoading();
            if (mDevice.type == 3) {
                DevicesManager.getInstance().setDeviceSettingInt(uid, SettingInfo.night_mode, isSwitchOn ? 1 : 2).observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(getScopeProvider())).subscribe(new BaseObserver() {
                    public void handleResult(JSONObject response) {
                        dismissLoading();
                        handleDayNight(null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        dismissLoading();
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((JSONObject) o);
                    }
                });

            } else {
                mAntsCamera.getCommandHelper().setDayNight(isSwitchOn ? 1 : 2, new CameraCommandHelper.OnCommandResponse<SMsgAVIoctrlDeviceInfoResp>() {
                    @Override
                    public void onResult(SMsgAVIoctrlDeviceInfoResp result) {
                        dismissLoading();
                        handleDayNight(result);
                    }

                    @Override
                    public void onError(int errorCode) {
                        dismissLoading();
                    }
                });
            }

            StatisticHelper.reportCameraNightVersion(this, isSwitchOn);
        } else if (switchButton == swTrack) {
            // Optimistic update: the switch and the PTZ-reset row change first, and switchTrack
            // reverts them if the camera call fails.
            changeTrackStatus(isSwitchOn);
            showLoading();
            switchTrack(isSwitchOn);
        } else if (switchButton == swTemperatureUnit) {
            // On writes 1 and off writes 0 under the device key, and under the baby key when a
            // baby is known. The label is then redrawn from the device key.
            if (isSwitchOn) {
                PreferenceHelper.getInstance().put(mDevice.UID + "_TEMP_UNIT", 1);
                if (babyId != BabyInfo.getBABYID_NOTSET()) {
                    PreferenceHelper.getInstance().put(babyId + "_TEMP_UNIT", 1);
                }
            } else {
                PreferenceHelper.getInstance().put(mDevice.UID + "_TEMP_UNIT", 0);
                if (babyId != BabyInfo.getBABYID_NOTSET()) {
                    PreferenceHelper.getInstance().put(babyId + "_TEMP_UNIT", 0);
                }
            }
            updateTemperatureUnit();
        } else if (switchButton == swYunTaiLeftAndRight) {
            PreferenceHelper.getInstance().put(PTZControlFragment.Companion.getLeftAndRightKey() + uid, isSwitchOn);
        } else if (switchButton == swYunTaiTopAndBottom) {
            PreferenceHelper.getInstance().put(PTZControlFragment.Companion.getTopAndBottomKey() + uid, isSwitchOn);
        }
    }

    @Override
    public void onClick(View v) {
        // The activity's own launch Intent is reused, so its extras, such as uid and SUPPORT_PTZ,
        // go with every screen started through it. Because it is the same object, extras added by
        // one case (RESTART_INFO, bundle) stay on it for later clicks and for later reads of
        // getIntent.
        Intent intent = getIntent();
        switch (v.getId()) {
            case R.id.llLight:
                // For mirrored rows the handler gets the negated state first, and then the switch
                // is flipped to match. llReverse flips first, because the H21 dialog reads
                // swReverse.
                onSwitchChanged(swLight, !swLight.isChecked());
                swLight.setChecked(!swLight.isChecked());
                break;
            case R.id.llwhitelite:
                getWhiteLight();
                break;
            case R.id.llTrack:
                onSwitchChanged(swTrack, !swTrack.isChecked());
                break;
            case R.id.llReverse:
                swReverse.setChecked(!swReverse.isChecked());
                onSwitchChanged(swReverse, swReverse.isChecked());
                break;
            case R.id.llRestart2: {
                // Devices that can restart right away are rebooted directly
                if (mDevice != null && mDevice.isSupportDeviceRestartNow(mDevice.firmwareVersion)) {
                    showLoading(R.string.cameraSetting_device_restart_hint1, getString(R.string.cameraSetting_device_restart_hint1));
                    mAntsCamera.getCommandHelper().rebootDevice(new CameraCommandHelper.OnCommandResponse<Integer>() {
                        @Override
                        public void onResult(Integer result) {
                            dismissLoading(R.string.cameraSetting_device_restart_hint1);
                            RxBus.getInstance().post(new DeviceListEvent());
                            finish();
                        }

                        @Override
                        public void onError(int error) {
                            dismissLoading(R.string.cameraSetting_device_restart_hint1);
                            getHelper().showToast(R.string.request_failed);
                        }
                    });
                    break;
                }
                // Devices without immediate restart open the schedule screen with the current
                // restartInfo. The 9005 result brings back the edited schedule.
                intent.setClass(this, CameraRestartActivity.class);
                intent.putExtra("RESTART_INFO", restartInfo);
                startActivityForResult(intent, 9005);
                break;
            }
            case R.id.llYunTaiLeftAndRight:
                onSwitchChanged(swYunTaiLeftAndRight, !swYunTaiLeftAndRight.isChecked());
                swYunTaiLeftAndRight.setChecked(!swYunTaiLeftAndRight.isChecked());
                break;
            case R.id.llYunTaiTopAndBottom:
                onSwitchChanged(swYunTaiTopAndBottom, !swYunTaiTopAndBottom.isChecked());
                swYunTaiTopAndBottom.setChecked(!swYunTaiTopAndBottom.isChecked());
                break;
            case R.id.llLdcMode:
                onSwitchChanged(swLdcMode, !swLdcMode.isChecked());
                swLdcMode.setChecked(!swLdcMode.isChecked());
                break;
            case R.id.llLdcModeH20:
                intent.setClass(this, CameraLdcPercentActivity.class);
                startActivity(intent);
                break;
            case R.id.llNightVisionH21:
                intent.setClass(this, CameraInfraredSettingActivity.class);
                startActivityForResult(intent, 2009);
                break;
            case R.id.llNightVisionH18:
                onSwitchChanged(swNightVisionH18, !swNightVisionH18.isChecked());
                swNightVisionH18.setChecked(!swNightVisionH18.isChecked());
                break;
            case R.id.llResolution:
                intent.setClass(this, CameraResolutionActivity.class);
                intent.putExtra("ResolutionID", resolution);
                startActivityForResult(intent, 2008);
                break;
            case R.id.llDormancy:
                intent.setClass(this, CameraDormancyActivity.class);
                startActivity(intent);
                break;
            case R.id.llCameraRecordQuality:
                intent.putExtra("uid", uid);
                intent.setClass(this, CameraRecordQualitySettingActivity.class);
                startActivityForResult(intent, 2031);
                break;
            case R.id.llTimeZone:
                intent.setClass(this, CameraTimeZoneActivity.class);
                startActivityForResult(intent, 2006);
                break;
            case R.id.llMicVolume:
                onSwitchChanged(swMicVolume, !swMicVolume.isChecked());
                swMicVolume.setChecked(!swMicVolume.isChecked());
                // Reported after the flip, so this records the new mic state.
                StatisticHelper.reportMicrophone(this, mDevice.model, swMicVolume.isChecked());
                break;
            case R.id.llLightSetting:
                intent.setClass(this, LightSettingActivity.class);
                startActivityForResult(intent, 2033);
                break;
            case R.id.llTalkMode:
                showTalkModeChangeDialog();
                break;
            case R.id.llDecodeType:
                showVideoDecodeTypeChangeDialog();
                break;
            case R.id.llVersion:
                // CM devices without OTA support stop here with a toast. Otherwise the latest
                // silent-upgrade flag is copied from the camera and the whole update state goes to
                // CameraUpgradeActivity as a parcelable.
                if (mDevice.isDeviceCM() && !mDevice.isSupportOTA_update()) {
                    getHelper().showToast(R.string.cloud_deviceNotSupport);
                    return;
                }
                if (mAntsCamera != null && mAntsCamera.getCameraInfo().deviceInfo != null) {
                    mDeviceUpdateInfo.silentUpgrade = mAntsCamera.getCameraInfo().deviceInfo.v2_silent_upgrade;
                }
                intent.setClass(this, CameraUpgradeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("CAMERA_UPDATE_INFO_PARCELABLE", mDeviceUpdateInfo);
                intent.putExtra("bundle", bundle);
                startActivity(intent);
                break;
            case R.id.llLightSwitch:
                Intent lightIntent = new Intent();
                lightIntent.setClass(this, CameraLightSwitchActivity.class);
                lightIntent.putExtra("LightSwitch", lightSwitch);
                // A fresh Intent is used, so none of this activity's extras go with it. The
                // time-range flag is forced off for control-panel devices.
                lightIntent.putExtra("light_onoff_timerange", light_onoff_timerange && this.mDevice != null && !this.mDevice.controlPanelSupport());
                startActivityForResult(lightIntent, 9001);
                break;
            case R.id.llVoicePackage:
                intent.setClass(this, CameraVoicePackageActivity.class);
                startActivityForResult(intent, 10003);
                break;
            case R.id.llVolumeSetting:
                intent.setClass(this, CameraVolumeSettingActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void showTalkModeChangeDialog() {
        // The dialog opens on 1 for talk mode and 0 otherwise. On confirm, the choice is saved to
        // the local record and the label before the device is told: talk mode sends audio mode 2,
        // and talkback sends 1. No reply is awaited, so the saved mode is not rolled back if the
        // device call fails.
        TalkModeDialogFragment.newInstance(mDevice.isTalkMode ? 1 : 0, new TalkModeDialogFragment.ModeChangeListener() {
            @Override
            public void onModeConfirmed(boolean isTwoWayCall) {
                AntsLog.e("czc", "onDialogOkBtnClick---isConversation=" + isTwoWayCall);
                mDevice.isTalkMode = isTwoWayCall;
                DevicesDbManager.getInstance().saveDevice(mDevice);
                int nAudioMode;
                if (mDevice.isTalkMode) {
                    nAudioMode = 2;
                    tvTalkMode.setText(R.string.cameraSetting_basic_audioMode_phone);
                } else {
                    nAudioMode = 1;
                    tvTalkMode.setText(R.string.cameraSetting_basic_audioMode_talkback);
                }
                if (mDevice.type == 3) {
                    DevicesManager.getInstance().setDeviceSettingInt(uid, SettingInfo.cam_speak_mode, nAudioMode).subscribe(new BaseObserver() {
                        public void handleResult(JSONObject result) {
                        }

                        @Override
                        public void onNext(Object o) {
                            handleResult((JSONObject) o);
                        }
                    });

                } else {
                    mAntsCamera.getCommandHelper().setAudioMode(nAudioMode);
                }
                StatisticHelper.reportCallMode(CameraSettingBaseActivity.this, mDevice.isTalkMode);
            }
        }, true).show(getSupportFragmentManager());
    }

    private void showVideoDecodeTypeChangeDialog() {
        // Sends the selected encode type. Type 3 devices show and store the selected value on
        // success. Camera devices use v1_encode_type from the reply, so the label follows what the
        // camera accepted. Errors only dismiss the loader.
        DecodeTypeDialogFragment.newInstance(decodeType, new DecodeTypeDialogFragment.DecodeTypeListener() {
            @Override
            public void onDecodeTypeSelected(byte encodeType) {
                showLoading();
                if (mDevice.type == 3) {
                    DevicesManager.getInstance().setDeviceSettingInt(uid, SettingInfo.cam_encode, encodeType).observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(getScopeProvider())).subscribe(new BaseObserver() {
                        public void handleResult(JSONObject response) {
                            dismissLoading();

                            switch (encodeType) {
                                case 1:
                                    tvDecodeType.setText(R.string.camera_setting_video_decode_h264);
                                    break;
                                case 2:
                                    tvDecodeType.setText(R.string.camera_setting_video_decode_h265);
                                    break;
                                default:
                                    break;
                            }
                            decodeType = encodeType;
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            dismissLoading();
                        }

                        @Override
                        public void onNext(Object o) {
                            handleResult((JSONObject) o);
                        }
                    });

                } else {
                    mAntsCamera.getCommandHelper().setEncodeType(encodeType, new CameraCommandHelper.OnCommandResponse<SMsgAVIoctrlDeviceInfoResp>() {
                        @Override
                        public void onResult(SMsgAVIoctrlDeviceInfoResp result) {
                            dismissLoading();

                            switch (result.v1_encode_type) {
                                case 1:
                                    tvDecodeType.setText(R.string.camera_setting_video_decode_h264);
                                    break;
                                case 2:
                                    tvDecodeType.setText(R.string.camera_setting_video_decode_h265);
                                    break;
                                default:
                                    break;
                            }
                            decodeType = result.v1_encode_type;
                        }

                        @Override
                        public void onError(int errorCode) {
                            dismissLoading();
                        }
                    });
                }
            }
        }, true).show(getSupportFragmentManager());
    }

    private void getRestartInfo() {
        // Wraps the callback-based cloud call in an Observable subscribed on the io scheduler.
        // JSON replies are emitted, and any other reply becomes an APIException error. The map
        // step fills restartInfo before observeOn, and the label is then redrawn on the main
        // thread.
        Observable.create(new ObservableOnSubscribe<JSONObject>() {
            @Override
            public void subscribe(final ObservableEmitter<JSONObject> emitter) throws Exception {
                User user = UserManager.getInstance().getUser();
                CloudApiClient2 cloudApiClient2 = new CloudApiClient2(user.getUserToken(), user.getUserTokenSecret());
                cloudApiClient2.restartDevice(mDevice.showDid, new JsonResponseHandler() {
                    @Override
                    public void onJsonResult(int statusCode, JSONObject response) {
                        emitter.onNext(response);
                    }

                    @Override
                    public void onResult(int statusCode, String responseString) {
                        emitter.onError(new RetrofitUtil.APIException(statusCode, responseString));
                    }
                });

            }
        }).subscribeOn(Schedulers.io()).map(new Function<Object, Object>() {
            @Override
            public Object apply(Object o) throws Exception {
                JSONObject response = (JSONObject) o;
                JSONObject jsonObject = response.getJSONObject("data");
                // type defaults to 1 when the server omits it. A reply with no data object makes
                // getJSONObject throw, so the stream ends in onError and the label is not redrawn.
                restartInfo.type = jsonObject.optInt("type", 1);
                restartInfo.repeatCycle = jsonObject.optString("repeatCycle");
                restartInfo.restartTime = jsonObject.optString("restartTime");
                return response;
            }
        }).observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(getScopeProvider())).subscribe(new BaseObserver<Object>() {
            @Override
            public void onNext(Object o) {
                updateScheduleTime();
            }
        });
    }

    private void updateScheduleTime() {
        // Type 3 shows the off label, type 1 the AI-restart label and type 2 the scheduled label,
        // each with the indicator arrow. Devices with immediate restart show no label and no arrow
        // for any of these types. Devices with neither ability are cleared. Any other type leaves
        // the row unchanged.
        if (restartInfo.type == 3) {
            if (mDevice != null && mDevice.isSupportDeviceRestartNow(mDevice.firmwareVersion)) {
                ((TextView) llRestart2.getDescriptionView()).setText("");
                ((ImageView) llRestart2.getIndicatorView()).setVisibility(View.GONE);
                return;
            }
            if (mDevice != null && mDevice.isSupportDeviceRestart(mDevice.firmwareVersion)) {
                ((TextView) llRestart2.getDescriptionView()).setText(R.string.system_off);
                ((ImageView) llRestart2.getIndicatorView()).setVisibility(View.VISIBLE);
            } else {
                ((TextView) llRestart2.getDescriptionView()).setText("");
                ((ImageView) llRestart2.getIndicatorView()).setVisibility(View.GONE);
            }
        } else if (restartInfo.type == 1) {
            if (mDevice != null && mDevice.isSupportDeviceRestartNow(mDevice.firmwareVersion)) {
                ((TextView) llRestart2.getDescriptionView()).setText("");
                ((ImageView) llRestart2.getIndicatorView()).setVisibility(View.GONE);
                return;
            }
            if (mDevice != null && mDevice.isSupportDeviceRestart(mDevice.firmwareVersion)) {
                ((TextView) llRestart2.getDescriptionView()).setText(R.string.cameraSetting_device_restart_AIrestart);
                ((ImageView) llRestart2.getIndicatorView()).setVisibility(View.VISIBLE);
            } else {
                ((TextView) llRestart2.getDescriptionView()).setText("");
                ((ImageView) llRestart2.getIndicatorView()).setVisibility(View.GONE);
            }
        } else if (restartInfo.type == 2) {
            if (mDevice != null && mDevice.isSupportDeviceRestartNow(mDevice.firmwareVersion)) {
                ((TextView) llRestart2.getDescriptionView()).setText("");
                ((ImageView) llRestart2.getIndicatorView()).setVisibility(View.GONE);
                return;
            }
            if (mDevice != null && mDevice.isSupportDeviceRestart(mDevice.firmwareVersion)) {
                ((TextView) llRestart2.getDescriptionView()).setText(R.string.cameraSetting_device_restart_Scheduled);
                ((ImageView) llRestart2.getIndicatorView()).setVisibility(View.VISIBLE);
            } else {
                ((TextView) llRestart2.getDescriptionView()).setText("");
                ((ImageView) llRestart2.getIndicatorView()).setVisibility(View.GONE);
            }
        }
    }

    private void getVersion() {
        // Finds the current version from one of three sources: the stored firmwareVersion for type
        // 3 devices, the version cached on the camera connection, or a camera query. Each path
        // redraws the version row and starts getFirmwareBranch unless an update check has already
        // succeeded. A failed query leaves the version empty and skips the update check.
        if (mDevice.type == 3) {

            currentVersion = mDevice.firmwareVersion;
            mDeviceUpdateInfo.currentVersion = currentVersion;
            handleDeviceVersion();
            if (!getUpdateInfoSuccess) {
                getFirmwareBranch();
            }

        } else {
            if (mAntsCamera != null) {
                if (!TextUtils.isEmpty(mAntsCamera.getCameraInfo().firmwareVersion)) {
                    currentVersion = mAntsCamera.getCameraInfo().firmwareVersion;
                    mDeviceUpdateInfo.currentVersion = currentVersion;
                    handleDeviceVersion();
                    if (!getUpdateInfoSuccess) {
                        getFirmwareBranch();
                    }
                } else {
                    showLoading(GET_VERSION_ID);
                    mAntsCamera.getCommandHelper().doGetCameraVersion(new CameraCommandHelper.OnCommandResponse<String>() {
                        @Override
                        public void onResult(String version) {
                            AntsLog.i(TAG, "doGetCameraVersion-onResult:" + version);
                            dismissLoading(GET_VERSION_ID);
                            currentVersion = version;
                            mDeviceUpdateInfo.currentVersion = currentVersion;
                            handleDeviceVersion();
                            if (!getUpdateInfoSuccess) {
                                getFirmwareBranch();
                            }
                        }

                        @Override
                        public void onError(int errorCode) {
                            AntsLog.i(TAG, "doGetCameraVersion-onError:" + errorCode);
                            dismissLoading(GET_VERSION_ID);
                        }
                    });
                }
            }
        }
    }

    /**
     * Any row can be shown or hidden through here. Showing llwhitelite also starts a duration
     * query, so its label is filled each time it becomes visible.
     */
    public void judgeIsVisible(View view, boolean isVisible) {
        if (view == llwhitelite && isVisible) {
            getWhiteLightNew();
        }
        if (isVisible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    public void setViewVisible(DeviceInfo deviceInfo) {
        // Each row's visibility follows one ability flag or a simple combination of flags from the
        // device record.
        judgeIsVisible(llRestart2, !deviceInfo.isYihomeDevice());
        judgeIsVisible(llTalkMode, deviceInfo.isSupportTalk_single() && deviceInfo.isSupportTalk_two());
        judgeIsVisible(llLight, deviceInfo.isSupportStatus_led());
        judgeIsVisible(llLdcMode, deviceInfo.isSupportLDC());
        judgeIsVisible(llMicVolume, deviceInfo.isSupportMic());
        judgeIsVisible(llLightSetting, deviceInfo.isSupportLightPlan() || deviceInfo.isSupportPirSetting() || deviceInfo.isSupportLightTime());
        judgeIsVisible(llNightVisionH18, deviceInfo.isSupportNight_led());
        judgeIsVisible(llNightVisionH21, deviceInfo.isSupportNight_ledNew());
        judgeIsVisible(llCameraRecordQuality, deviceInfo.isSupportSDRecordingQuality());
        judgeIsVisible(llDormancy, deviceInfo.isSupport4GDormancy());
        // This second call for llRestart2 sets its final visibility, replacing the isYihomeDevice
        // result above.
        judgeIsVisible(llRestart2, deviceInfo.isSupportDeviceRestartNow(deviceInfo.firmwareVersion) || deviceInfo.isSupportDeviceRestart(deviceInfo.firmwareVersion));
        // Newer firmware decides light-switch support from the camera's white-light status, which
        // is cached, or queried when the cache holds -1. Status 0 defers to the device flag, 3
        // hides the row, and any other value shows it. llwhitelite also needs the time-range
        // version and ability. If the query fails, both rows stay as they were.
        if (CameraUtil.isVersionNewer(deviceInfo.firmwareVersion, "9.0.41.00_202103231000")) {
            // -1: status not cached yet, ask the camera for it
            if (mAntsCamera.getCameraInfo().whiteLightStatus == -1) {
                mAntsCamera.getCommandHelper().getLightTimeStatus(new CameraCommandHelper.OnCommandResponse<Integer>() {
                    @Override
                    public void onResult(Integer status) {
                        boolean isSupportLightSwitch = true;
                        switch (status) {
                            case 0:
                                isSupportLightSwitch = mDevice.isSupportLightSwitch();
                                break;
                            case 3:
                                isSupportLightSwitch = false;
                                break;
                        }
                        judgeIsVisible(llLightSwitch, isSupportLightSwitch);
                        judgeIsVisible(llwhitelite, isSupportLightSwitch && isSupportVersion(mDevice.firmwareVersion, mDevice.getLight_onoff_timerange()) && mDevice.isSupportonoff_timerange());

                    }

                    @Override
                    public void onError(int errorCode) {
                    }
                });
            } else {
                int whiteLightStatus = mAntsCamera.getCameraInfo().whiteLightStatus;
                boolean isSupportLightSwitch = true;
                switch (whiteLightStatus) {
                    case 0:
                        isSupportLightSwitch = mDevice.isSupportLightSwitch();
                        break;
                    case 3:
                        isSupportLightSwitch = false;
                        break;
                }
                judgeIsVisible(llLightSwitch, isSupportLightSwitch);
                judgeIsVisible(llwhitelite, isSupportLightSwitch && isSupportVersion(mDevice.firmwareVersion, mDevice.getLight_onoff_timerange()) && mDevice.isSupportonoff_timerange());

            }
        } else {
            boolean isSupportLightSwitch = deviceInfo.isSupportLightSwitch();
            judgeIsVisible(llLightSwitch, isSupportLightSwitch);
            judgeIsVisible(llwhitelite, isSupportLightSwitch && isSupportVersion(mDevice.firmwareVersion, mDevice.getLight_onoff_timerange()) && mDevice.isSupportonoff_timerange());
        }
        // Motion tracking needs a CM device with the motion_track ability and PTZ support from the
        // SUPPORT_PTZ extra.
        boolean isSupportMotionTrack = deviceInfo.isDeviceCM() && deviceInfo.isSupportMotion_track() && isSupportPtz;
        judgeIsVisible(llTrack, isSupportMotionTrack);
        boolean isSupportFlip = deviceInfo.isSupportImage_rotation();
        judgeIsVisible(llReverse, isSupportFlip);
        boolean isSupportMoveControl = deviceInfo.isSupportMove_control();
        judgeIsVisible(llYunTaiLeftAndRight, isSupportMoveControl);
        judgeIsVisible(llYunTaiTopAndBottom, isSupportMoveControl);
        // The live-screen section, its title and the other-settings title show only when direction
        // or flip controls exist.
        judgeIsVisible(llLiveScreen, isSupportMoveControl || isSupportFlip);
        judgeIsVisible(tvLiveScreen, isSupportMoveControl || isSupportFlip);
        judgeIsVisible(tvOtherSetting, isSupportMoveControl || isSupportFlip);
    }


}
