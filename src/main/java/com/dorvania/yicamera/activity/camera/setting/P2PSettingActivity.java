/*
 * Shows the settings screen for a P2P-connected camera, using one layout that holds a general
 * panel and a camera sub-panel, switched by mState. onCreate reads capability flags from the
 * launching Intent and looks up the device by uid. It then binds the rows and fills them from the
 * camera's cached device info and firmware version, asking the camera for the version when none is
 * cached. Switch rows send commands through the camera's command helper, while other rows open
 * child screens whose results come back through onActivityResult by request code. On API 27 and
 * above, changing Wi-Fi first checks the GPS provider and location permissions, and onResume
 * repeats that check after the user comes back from system settings.
 */
package com.dorvania.yicamera.activity.camera.setting;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.activity.ap.ApUpdateFirmwareActivity;
import com.dorvania.yicamera.activity.camera.connection.ConfigWifiActivity;
import com.dorvania.yicamera.activity.camera.connection.SetPasswordActivity;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.permission.PermissionCallback;
import com.dorvania.yicamera.permission.PermissionUtil;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.util.CameraUtil;
import com.dorvania.yicamera.util.FileUtils2;
import com.dorvania.yicamera.view.LabelLayout;
import com.dorvania.yicamera.view.zjSwitch;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraManage;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.log.AntsLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the switch listener so that a tap on a switch and a tap on its row both end up in
 * onSwitchChanged.
 */
public class P2PSettingActivity extends SimpleBarRootActivity implements com.dorvania.yicamera.view.OnSwitchChangedListener {
    private static final String TAG = "P2PSettingActivity";
    private static final int DELETE_DEVICE = 6;
    private static final int GET_DEVICEINFO_ID = 1;
    private static final int GET_SERVER_DEVICEINFO_ID = 8;
    /**
     * Key given to showLoading and dismissLoading so that the spinner for the firmware version
     * request is paired with its own dismiss call.
     */
    private static final int GET_VERSION_ID = 2;
    private static final int GET_ALARM_ID = 4;
    private static final int GET_PINCODE = 5;
    private static final int CLOUD_STATE = 7;
    /**
     * Values of mState: STATE_SETTING means the general panel is visible and STATE_CAMERA means
     * the camera sub-panel is visible; back() reads it to choose between finishing and returning
     * to the general panel.
     */
    public static final int STATE_SETTING = 0;
    public static final int STATE_CAMERA = 1;
    private String did;
    private DeviceInfo mDevice;
    private LinearLayout mSetting;
    private LinearLayout mCamera;
    private LabelLayout mSetPassword;
    private LabelLayout mUpdateFirmware;
    private TextView mTextPassword;
    private TextView mUpdateFirmwareDesc;
    private int mState;
    /**
     * Latest firmware file name known locally for this uid; checkNewVersion compares it with the
     * camera's reported version.
     */
    private String newVer;
    /**
     * Starts true and is then overwritten by the Intent extra, which has the same default; it
     * decides whether the voice warning row is shown.
     */
    private boolean isSupportAlarmSound = true;

    private LabelLayout llLive;
    private zjSwitch swLive;
    private LabelLayout llSdcardRecord;
    private TextView tvSdcardRecord;
    private LabelLayout llChangeWifi;
    private LabelLayout llCameraSetting;
    private LabelLayout llCameraCode;
    private LabelLayout llReverse;
    private zjSwitch swReverse;
    private LabelLayout llMicVolume;
    private zjSwitch swMicVolume;
    private LinearLayout llDeviceInfo;
    private LabelLayout llVoiceWarning;
    private zjSwitch swVoiceWarning;
    private LabelLayout llTrack;
    private zjSwitch swTrack;
    private LabelLayout llNightMode;
    private TextView tvNightMode;
    private LabelLayout llwhitelite;
    private TextView tvTriggerLightDuration;

    private AntsCamera mAntsCamera;
    /**
     * AP password taken from the getApMode reply and handed to SetPasswordActivity as "extra"; it
     * stays null until that reply arrives.
     */
    private String mPassword;

    /**
     * Index into R.array.array_light_switch; it comes from device info or from the camera's reply
     * after a change.
     */
    private int nightMode;
    /**
     * Raw trigger-light capability string from the Intent; the value "3" hides the light duration
     * row.
     */
    private String triggerLightValue;
    private boolean isSupportLight;
    private boolean isSupportPtz;
    private boolean isSupportLightLength;

    private String uid;
    private int sdTotalSize;
    private int sdFreeSize;
    /**
     * JSON array text of the recording periods, or an empty string when there are none; it is
     * passed to and returned by the record-mode screen.
     */
    private String repeatDays;
    private boolean sdUmoutSupport;

    /**
     * locationFlag and permissionFlag are recomputed on every check; goToSettings marks that the
     * user was sent to settings or to a permission prompt, so that onResume runs validLocation
     * once.
     */
    private boolean locationFlag;
    private boolean permissionFlag;
    private boolean goToSettings;
    private final String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * isAllDayRecord is filled by getTimerVideoDataNew and by the "alertFlag" result, and
     * isTimeAllDay by getTimerVidioData and the "timerVideo" result; both go to the record-mode
     * screen. The default 1 means the all-time text is shown.
     */
    private int isAllDayRecord = 1;
    private int isTimeAllDay = 1;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AntsLog.e("===","==onActivityResult=requestCode="+requestCode+"==resultCode="+resultCode);

        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the device from DevicesManager so that its sdStatus is current, then
        // re-evaluates whether the SD row is enabled.
        if (requestCode == 2001 && resultCode == RESULT_OK) {
            mDevice = DevicesManager.getInstance().getDeviceByUid(uid);
            setSDstatus();
        }else if(requestCode == 9003 && resultCode == RESULT_OK) {
            final int result = data.getIntExtra("result", 0);
            AntsLog.e("P2PSettingActivity", "= setYunTai(result) ="+result);
        }else if(requestCode == 9004 && resultCode == RESULT_OK) {
            final int result = data.getIntExtra("result", 0);
            AntsLog.e("P2PSettingActivity", "setWhiteLight(result) ="+result);
            // The chosen light duration is sent to the camera; setWhiteLight then reads the value
            // back to refresh the row text.
            setWhiteLight(result);
        }else if(requestCode == 9001 && resultCode == RESULT_OK){
            int lightSwitch = data.getIntExtra("LightSwitch", -1);
            AntsLog.d("P2PSettingActivity", "returnLightSwitch:" + lightSwitch);
            // -1 is the getIntExtra default, meaning no value was returned, so no command is sent.
            if(lightSwitch == -1){
                return;
            }
            // Shows the chosen mode at once; the camera's reply then replaces it with the
            // switch_light value the device actually reports.
            setLightSwitch(lightSwitch);
            showLoading();
            mAntsCamera.getCommandHelper().setSwitchLight(lightSwitch, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                @Override
                public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp data) {
                    dismissLoading();
                    nightMode = data.switch_light;
                    setLightSwitch(nightMode);
                }

                @Override
                public void onError(int reason) {
                    dismissLoading();
                }
            });
        }
        else if(requestCode == 2030 && resultCode == RESULT_OK){
            // Stores the edited periods and flags so that the next launch of the record-mode
            // screen starts from them; only alertFlag drives the row text here.
            repeatDays = data.getStringExtra("Timeperiods");
            isAllDayRecord = data.getIntExtra("alertFlag", 1);
            AntsLog.i("P2PSettingActivity","getTimerVideoDataNew  onActivityResult: isAllDay："+isAllDayRecord);
            setTimerVideoText(isAllDayRecord);
            isTimeAllDay = data.getIntExtra("timerVideo", 1);
        }

    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    public void onNavigationIconClick(View v) {
        back();
    }

    /**
     * In the camera sub-panel, back returns to the general panel instead of leaving the Activity.
     */
    private void back() {
        if (mState == STATE_SETTING) {
            finish();
        } else {
            // 返回设置页面
            setTitle(R.string.camera_setting);
            mCamera.setVisibility(View.GONE);
            mSetting.setVisibility(View.VISIBLE);
            mState = STATE_SETTING;
        }
    }

    @Override
    public void onClick(View v) {
        // Shared click handler for rows registered with this. The switch rows compute the toggled
        // value themselves, hand it to onSwitchChanged, and then set the switch to it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.setPassword:
                intent = new Intent(this, SetPasswordActivity.class);
                intent.putExtra("uid", uid);
                intent.putExtra("extra", mPassword);
                startActivity(intent);
                break;
            case R.id.updateFirmware:
                intent = new Intent(this, ApUpdateFirmwareActivity.class);
                intent.putExtra("did", did);
                startActivity(intent);
                break;
            case R.id.llLive:
                onSwitchChanged(swLive, !swLive.isChecked());
                swLive.setChecked(!swLive.isChecked());
                break;
            case R.id.llChangeWifi:
                // On API 27 and above, reconfiguring Wi-Fi is gated by the location checks; older
                // versions go straight to ConfigWifiActivity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    checkLocation();
                } else {
                    next();
                }
                break;
            case R.id.llCameraSetting:
                // Swaps panels inside this Activity instead of starting a new one; back() reverses
                // this swap.
                setTitle(R.string.camera_setting_title);
                mSetting.setVisibility(View.GONE);
                mCamera.setVisibility(View.VISIBLE);
                mState = STATE_CAMERA;
                break;
            case R.id.llCameraCode:
                intent.setClass(P2PSettingActivity.this, CameraApCodeActivity.class);
                intent.putExtra("did", did);
                startActivity(intent);
                break;
            case R.id.llReverse:
                onSwitchChanged(swReverse, !swReverse.isChecked());
                swReverse.setChecked(!swReverse.isChecked());
                break;
            case R.id.llMicVolume:
                onSwitchChanged(swMicVolume, !swMicVolume.isChecked());
                swMicVolume.setChecked(!swMicVolume.isChecked());
                break;
            case R.id.llVoiceWarning:
                onSwitchChanged(swVoiceWarning, !swVoiceWarning.isChecked());
                swVoiceWarning.setChecked(!swVoiceWarning.isChecked());
                break;
            case R.id.llTrack:
                // The new value is computed once, so the command and the switch state use the same
                // value.
                boolean track = !swTrack.isChecked();
                onSwitchChanged(swTrack, track);
                swTrack.setChecked(track);
                break;
            case R.id.llNightMode:
                Intent i = new Intent();
                i.setClass(P2PSettingActivity.this, CameraLightSwitchActivity.class);
                // Passes the current mode index; the choice comes back with request code 9001.
                i.putExtra("LightSwitch", nightMode);
                startActivityForResult(i, 9001);
                break;
            case R.id.llwhiteliteNew:
                // Asks the camera for the current duration first; the editing screen opens only
                // after the camera answers.
                getWhiteLight();
                break;
            default:
                break;
        }
    }

    private void changeTrackStatus(boolean open) {
        swTrack.setChecked(open);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p2p_camera_setting);
        setTitle(R.string.camera_setting);
        did = getIntent().getStringExtra("did");
        uid = getIntent().getStringExtra("uid");
        isSupportAlarmSound = getIntent().getBooleanExtra("SUPPORT_ALARM_SOUND", true);
        triggerLightValue = getIntent().getStringExtra("SUPPORT_TRIGGER_LIGHT");
        isSupportLight = getIntent().getBooleanExtra("SUPPORT_LIGHT", false);
        isSupportPtz = getIntent().getBooleanExtra("SUPPORT_PTZ", false);
        // True for every value except "3", including null when the extra is missing.
        isSupportLightLength = !"3".equals(triggerLightValue);
        AntsLog.d(TAG, "triggerLightValue:" + triggerLightValue);
        mAntsCamera = AntsCameraManage.getAntsCamera(DeviceInfo.getP2PDevice(uid));

        if (!TextUtils.isEmpty(uid)) {
            mDevice = DevicesManager.getInstance().getDeviceByUid(uid);
        }
        if (mDevice == null) {
            finish();
            return;
        }

        mSetting = (LinearLayout) findView(R.id.setting);
        mCamera = (LinearLayout) findView(R.id.camera);

        mSetPassword = (LabelLayout) findView(R.id.setPassword);
        mSetPassword.setOnClickListener(this);
        mUpdateFirmware = (LabelLayout) findView(R.id.updateFirmware);
        mUpdateFirmware.setOnClickListener(this);

        mTextPassword = (TextView) mSetPassword.getDescriptionView();

        // camera setting
        llLive = (LabelLayout) findView(R.id.llLive);
        swLive = (zjSwitch) llLive.getIndicatorView();
        swLive.setOnSwitchChangedListener(this);
        llLive.setOnClickListener(this);
        llChangeWifi = (LabelLayout) findView(R.id.llChangeWifi);
        llChangeWifi.setOnClickListener(this);
        llCameraSetting = (LabelLayout) findView(R.id.llCameraSetting);
        llCameraSetting.setOnClickListener(this);
        llCameraCode = (LabelLayout) findView(R.id.llCameraCode);
        llCameraCode.setOnClickListener(this);
        // The camera code row is made visible only for a did that starts with "A"; otherwise it
        // keeps the visibility set in the layout.
        if (did != null && did.startsWith("A")) {
            llCameraCode.setVisibility(View.VISIBLE);
        }

        llReverse = (LabelLayout) findView(R.id.llReverse);
        swReverse = (zjSwitch) llReverse.getIndicatorView();
        swReverse.setOnSwitchChangedListener(this);
        llReverse.setOnClickListener(this);

        llMicVolume = (LabelLayout) findView(R.id.llMicVolume);
        swMicVolume = (zjSwitch) llMicVolume.getIndicatorView();
        llMicVolume.setOnClickListener(this);
        swMicVolume.setOnSwitchChangedListener(this);

        llDeviceInfo = (LinearLayout) findView(R.id.llDeviceInfo);
        llVoiceWarning = (LabelLayout) findView(R.id.llVoiceWarning);
        llVoiceWarning.setOnClickListener(this);
        // Only the title text changes by region; the switch behaves the same everywhere.
        if (RegionConfig.isChinaServer()) {
            llVoiceWarning.getTitleView().setText(R.string.yiiot_camera_alarm_sound);
        }
        swVoiceWarning = (zjSwitch) llVoiceWarning.getIndicatorView();
        swVoiceWarning.setOnSwitchChangedListener(this);
        llTrack = (LabelLayout)findView(R.id.llTrack);
        swTrack = (zjSwitch) llTrack.getIndicatorView();
        swTrack.setOnSwitchChangedListener(this);
        llTrack.setOnClickListener(this);
        llNightMode = (LabelLayout) findView(R.id.llNightMode);
        llNightMode.setOnClickListener(this);
        tvNightMode = (TextView) llNightMode.getDescriptionView();

        llSdcardRecord = (LabelLayout) findView(R.id.llSdcardRecord);
        // Opens the record-mode screen with the current SD sizes, schedule and flags; its result
        // returns as request code 2030.
        llSdcardRecord.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent timerVideoIntent = new Intent(P2PSettingActivity.this, CameraSdcardNewRecordWayActivity.class);
                timerVideoIntent.putExtra("uid", mDevice.UID);
                timerVideoIntent.putExtra("sdTotalSize", sdTotalSize);
                timerVideoIntent.putExtra("sdFreeSize", sdFreeSize);
                timerVideoIntent.putExtra("Timeperiods", repeatDays);
                timerVideoIntent.putExtra("alertFlag", isAllDayRecord);
                AntsLog.i("P2PSettingActivity","getTimerVideoDataNew  setOnClickListener: isAllDayRecord："+isAllDayRecord);
                AntsLog.i("P2PSettingActivity","getTimerVideoDataNew  setOnClickListener: isTimeAllDay："+isTimeAllDay);
                timerVideoIntent.putExtra("sdUmoutSupport", sdUmoutSupport);
                timerVideoIntent.putExtra("timerVideo", isTimeAllDay);
                startActivityForResult(timerVideoIntent, 2030);
                
            }
        });
        tvSdcardRecord = (TextView) llSdcardRecord.getDescriptionView();

        // Uses the device info cached on the camera object, and no request is made when it is
        // absent. This runs after every view that handleDeviceInfo touches has been bound.
        if (mAntsCamera.getCameraInfo().deviceInfo != null) {
            handleDeviceInfo(mAntsCamera.getCameraInfo().deviceInfo);
        }

        llwhitelite = (LabelLayout)findView(R.id.llwhiteliteNew);
        tvTriggerLightDuration = (TextView) llwhitelite.getDescriptionView();
        llwhitelite.setOnClickListener(this);
        mUpdateFirmwareDesc = (TextView) mUpdateFirmware.getDescriptionView();
        // Read before either version path so that checkNewVersion always has the latest name to
        // compare against.
        newVer = FileUtils2.getLatestFileName(this, uid);
        // A cached firmware version avoids a round trip; otherwise the version is requested and
        // cached on the camera info for later screens.
        if (!TextUtils.isEmpty(mAntsCamera.getCameraInfo().firmwareVersion)) {
            mUpdateFirmware.getSubtitleView().setText(mAntsCamera.getCameraInfo().firmwareVersion);
            checkNewVersion();
        } else {
            showLoading(GET_VERSION_ID);
            mAntsCamera.getCommandHelper().doGetCameraVersion(new CameraCommandHelper.OnCommandResponse<String>() {
                @Override
                public void onResult(String data) {
                    AntsLog.i("P2PSettingActivity", "doGetCameraVersion-onResult:" + data);
                    dismissLoading(GET_VERSION_ID);
                    mAntsCamera.getCameraInfo().firmwareVersion = data;
                    mUpdateFirmware.getSubtitleView().setText(mAntsCamera.getCameraInfo().firmwareVersion);
                    checkNewVersion();
                }

                @Override
                public void onError(int reason) {
                    AntsLog.i("P2PSettingActivity", "doGetCameraVersion-onError:" + reason);
                    dismissLoading(GET_VERSION_ID);
                }
            });
        }
    }

    private void checkNewVersion() {
        // The "NEW" badge shows when the firmware version is below the latest file name by
        // numeric segment order, so "9.0.0" is below "10.0.0". An empty or missing latest name
        // always gives the "already latest" text and a disabled row.
        if (!TextUtils.isEmpty(newVer) && CameraUtil.compareVersion(mAntsCamera.getCameraInfo().firmwareVersion, newVer) < 0) {
            mUpdateFirmwareDesc.setText("NEW");
            Drawable drawable = getResources().getDrawable(R.drawable.ic_user_msg_red_point);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mUpdateFirmwareDesc.setCompoundDrawables(null, null, drawable, null);
            mUpdateFirmware.setEnabled(true);
        } else {
            mUpdateFirmwareDesc.setText(getString(R.string.update_version_hint_latestAlready));
            mUpdateFirmware.setEnabled(false);
        }

        // These capability rows are updated only when the firmware suffix passes the version gate;
        // otherwise they keep the visibility set in the layout. The light duration is fetched only
        // when its row is shown.
        if(isSupportVersion(mAntsCamera.getCameraInfo().firmwareVersion,"202008190000")){
            llTrack.setVisibility(isSupportPtz?View.VISIBLE:View.GONE);
            llVoiceWarning.setVisibility(isSupportAlarmSound?View.VISIBLE:View.GONE);
            llNightMode.setVisibility(isSupportLight ? View.VISIBLE : View.GONE);
            llwhitelite.setVisibility(isSupportLightLength ? View.VISIBLE : View.GONE);
            if(isSupportLightLength){
                getWhiteLightNew();
            }


        }
    }
    /**
     * Splits the version on "_" and compares only the second piece with dest as a plain string.
     * For example, "v_20" against "19" gives true because "2" sorts after "1". A version with no
     * "_", or a null argument, gives false.
     */
    private boolean isSupportVersion(String version,String dest){
        if(version==null){
            return false;
        }
        if(dest==null){
            return false;
        }
        String[] vers=version.split("_");
        if(vers!=null&&vers.length>1){
            if(vers[1].compareTo(dest)>=0){
                return true;
            }
        }
        return false;
    }

    /**
     * Copies one device-info reply into the screen state and widgets. It also starts the schedule
     * query that matches the SD status and, when the camera is on, the AP password query.
     */
    private void handleDeviceInfo(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
        if (result == null) {
            return;
        }

        if (result.v2_extend_safe_remove_sd > 0) {
            sdUmoutSupport = true;
        }
        mDevice.sdStatus = result.tfstat;
        sdTotalSize = result.total;
        sdFreeSize = result.free;
        setSDstatus();
        AntsLog.d("P2PSettingActivity", "sd status value:" + result.tfstat);
        // Both branches show the row; an SD status of 5 selects the newer schedule query and any
        // other value selects the older one.
        if(result.tfstat != 5){
            llSdcardRecord.setVisibility(View.VISIBLE);
            getTimerVidioData();
        }else{
            llSdcardRecord.setVisibility(View.VISIBLE);
            getTimerVideoDataNew();
        }

        // Only close_camera == 1 counts as closed, and that also disables the SD row and hides the
        // device-info block.
        boolean openCamera = result.close_camera != 1;
        swLive.setChecked(openCamera);
        showOrDismissSDCardLayout(openCamera);

        swReverse.setChecked(result.reverse_mode != 0);
        // 101 shows the microphone switch as off; onSwitchChanged sends 100 for on and 101 for
        // off, so this matches.
        swMicVolume.setChecked(result.mic_mode != 101);
        llDeviceInfo.setVisibility(openCamera ? View.VISIBLE : View.GONE);
        swVoiceWarning.setChecked(result.double_bip_playback == 1);
        if (result.pizInfo != null) {
            changeTrackStatus(result.pizInfo.motionTrackState == 1);
        }
        nightMode = result.switch_light;
        setLightSwitch(nightMode);
        // The AP password is requested only when the camera is on; a failure shows a connection
        // toast and leaves the password text empty.
        if (openCamera) {
            showLoading();
            mAntsCamera.getCommandHelper().getApMode(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.ApInfo>() {
                @Override
                public void onResult(AVIOCTRLDEFs.ApInfo data) {
                    dismissLoading();
                    mPassword = data.apPwd;
                    mTextPassword.setText(mPassword);
                }

                @Override
                public void onError(int reason) {
                    dismissLoading();
                    getHelper().showToast(R.string.connection_failed);
                }
            });
        }
    }

    /**
     * A position outside the array, such as a negative mode, leaves the current text unchanged.
     */
    private void setLightSwitch(final int pos) {
        String[] lightSwitchArray = getResources().getStringArray(R.array.array_light_switch);
        if (pos>=0&&pos < lightSwitchArray.length) {
            tvNightMode.setText(lightSwitchArray[pos]);
        }
    }

    @Override
    public void onSwitchChanged(zjSwitch v, boolean isChecked) {
        if (v == swLive) {
            resolveCameraSwitch(isChecked);
        } else if (v == swReverse) {
            mAntsCamera.getCommandHelper().setReverse(isChecked, null);
        } else if (v == swMicVolume) {
            mAntsCamera.getCommandHelper().setMicVolume(isChecked ? 100 : 101, null);
        } else if (v == swVoiceWarning) {
            mAntsCamera.getCommandHelper().setDoubleBipPlayback(isChecked ? 1 : 0, null);
        }else if(v == swTrack){
            AntsLog.d(TAG, "onSwitchChanged mSwitchTrack");
            changeTrackStatus(isChecked);
            switchTrack(isChecked);
        }
    }

    /**
     * Shows a spinner while the command is in flight. On error the live switch is set back to the
     * opposite of the requested state and a toast is shown; on success only the device-info block
     * is shown or hidden.
     */
    private void resolveCameraSwitch(final boolean open) {
        showLoading();
        mAntsCamera.getCommandHelper().doOpenOrCloseVideo(open, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
            @Override
            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
                dismissLoading();
                onCameraOpenChange(open);
            }

            @Override
            public void onError(int reason) {
                dismissLoading();
                swLive.setChecked(!open);
                getHelper().showToast(R.string.set_failed);
            }
        });
    }

    private void onCameraOpenChange(boolean open) {
        llDeviceInfo.setVisibility(open ? View.VISIBLE : View.GONE);
    }

    private void next() {
        // INTENT_WIFI_BIND tells the Wi-Fi screen that it is rebinding an existing device,
        // identified by both uid and did.
        Intent intent = new Intent(P2PSettingActivity.this, ConfigWifiActivity.class);
        intent.putExtra("INTENT_WIFI_BIND", true);
        intent.putExtra("uid", uid);
        intent.putExtra("did", did);
        startActivity(intent);
    }

    /**
     * Assumes the camera is on, so only an SD status of 5 can disable the row.
     */
    private void setSDstatus() {
        showOrDismissSDCardLayout(true);
    }

    private void showOrDismissSDCardLayout(boolean cameraOpen) {
        // Disabled when the camera is off or the SD status is 5. The enable branch does not
        // restore the title colour, so a row disabled once keeps the subtitle colour.
        if (!cameraOpen || mDevice.sdStatus == 5) {
            llSdcardRecord.setLayoutEnable(false);
            llSdcardRecord.getTitleView().setTextColor(getResources().getColor(R.color.label_subtitle_color));
        } else {
            llSdcardRecord.setLayoutEnable(true);
        }
    }

    public void getTimerVidioData() {
        // Older schedule query; its all-day flag goes into isTimeAllDay, and errors are ignored,
        // leaving the previous text and periods.
        mAntsCamera.getCommandHelper().getAlertMessageTimerVideo(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.RecordPlan>() {
                                                                     @Override
                                                                     public void onResult(AVIOCTRLDEFs.RecordPlan data) {
                                                                         isTimeAllDay = data.isAllDayRecord;
                                                                         setTimerVideoText(isTimeAllDay);
                                                                         generateRepeatDays(data.recordTimeList);
                                                                         AntsLog.i("TAG", "getTimerVidioData isAllDay："+isTimeAllDay);
                                                                     }

                                                                     @Override
                                                                     public void onError(int reason) {

                                                                     }
                                                                 }
        );
    }

    public void getTimerVideoDataNew() {
        // Newer schedule query used when the SD status is 5; its flag goes into isAllDayRecord,
        // and errors are only logged.
        mAntsCamera.getCommandHelper().getAlertMessageTimerVideoNew(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.RecordPlan>() {
            @Override
            public void onResult(AVIOCTRLDEFs.RecordPlan data) {
                 isAllDayRecord = data.isAllDayRecord;
                 AntsLog.i("P2PSettingActivity","getTimerVideoDataNew  1: isAllDay："+isAllDayRecord);
                 setTimerVideoText(isAllDayRecord);
                 generateRepeatDays(data.recordTimeList);
                 AntsLog.i("P2PSettingActivity","getTimerVideoDataNew  2: isAllDay："+isAllDayRecord);
             }

            @Override
            public void onError(int reason) {
                AntsLog.i("P2PSettingActivity","getTimerVideoDataNew  3: errorCode："+reason);
            }
        }
        );
    }


    /**
     * Serialises each period into a JSON object with starttime, endtime, enable and repeatday. A
     * null or empty list gives "". If a JSONException is thrown, repeatDays keeps its previous
     * value.
     */
    private void generateRepeatDays(List<AVIOCTRLDEFs.RecordPlan.RecordTime> timePlans) {
        JSONArray jsonArray = new JSONArray();
        try {
            if (timePlans != null) {
                for (AVIOCTRLDEFs.RecordPlan.RecordTime timePlan : timePlans) {
                    JSONObject obj = new JSONObject();
                    obj.put("starttime", timePlan.starttime);
                    obj.put("endtime", timePlan.endtime);
                    obj.put("enable", timePlan.enable);
                    obj.put("repeatday", timePlan.repeatday);
                    jsonArray.put(obj);
                }
            } else {
                AntsLog.d("P2PSettingActivity", " generateRepeatDays: timePlans == null");
            }
            if (jsonArray.length() > 0) {
                repeatDays = jsonArray.toString();
            } else {
                repeatDays = "";
            }
            AntsLog.d("P2PSettingActivity", " generateRepeatDays: " + repeatDays);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setTimerVideoText(final int allDay) {
        AntsLog.d(TAG, "当前录像值:" + allDay);
        // Posted to the UI thread so that it can be called from command callbacks as well as from
        // onActivityResult.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tvSdcardRecord == null) {
                    return;
                }
                // With an SD status of 5 the text is left untouched; otherwise 1 shows the
                // all-time recording text and any other value shows event recording.
                if (mDevice.sdStatus != 5){
                    if (allDay != 1) {
                        tvSdcardRecord.setText(R.string.storage_SDcard_record_event);
                    }else {
                        tvSdcardRecord.setText(R.string.yiiot_cameraSetting_recording_alltime1);

                    }
                }

            }
        });
    }

    private void switchTrack(final boolean isTrack) {
        // Success needs no action because the switch was already set. On error the switch is
        // flipped back and a failure toast is shown.
        mAntsCamera.getCommandHelper().setMotionTrackState(isTrack, new CameraCommandHelper.OnCommandResponse<byte[]>() {
            @Override
            public void onResult(byte[] data) {
            }

            @Override
            public void onError(int reason) {
                changeTrackStatus(!isTrack);
                getHelper().showToast(R.string.set_failed);
                dismissLoading();
            }
        });
    }


    /**
     * Shows the duration the camera reports in seconds, then opens the editing screen at position
     * 1 with that value; the new value returns as request code 9004.
     */
    private void getWhiteLight() {


        AntsLog.e("P2PSettingActivity","getWhiteLight");

        showLoading();
        mAntsCamera.getCommandHelper().getLightTimeLength(new CameraCommandHelper.OnCommandResponse<Integer>() {
            @Override
            public void onResult(Integer result) {

                P2PSettingActivity.this.dismissLoading();
                AntsLog.e("P2PSettingActivity","=setLightTimeLength=onResult="+result);
                tvTriggerLightDuration.setText(result+getResources().getString(R.string.system_time_second));
                Intent intent = new Intent(P2PSettingActivity.this,     CameraYunTaiNewSettingActivity.class);
                intent.putExtra("result",result);
                intent.putExtra("position", 1);
                startActivityForResult(intent, 9004);
            }

            @Override
            public void onError(int reason) {
                P2PSettingActivity.this.dismissLoading();
                AntsLog.e("P2PSettingActivity","=setLightTimeLength=onError="+reason);
            }
        });
    }

    /**
     * Refreshes the duration text only, without opening any screen; it is used by the capability
     * check and after a successful write.
     */
    private void getWhiteLightNew() {


        AntsLog.e("===","getWhiteLightNew");

        showLoading();
        mAntsCamera.getCommandHelper().getLightTimeLength(new CameraCommandHelper.OnCommandResponse<Integer>() {
            @Override
            public void onResult(Integer result) {

                P2PSettingActivity.this.dismissLoading();
                AntsLog.e("===","=setLightTimeLength=onResultNew="+result);
                tvTriggerLightDuration.setText(result+getResources().getString(R.string.system_time_second));

            }

            @Override
            public void onError(int reason) {
                P2PSettingActivity.this.dismissLoading();
                AntsLog.e("===","=setLightTimeLengthNew=onError="+reason);
            }
        });
    }

    /**
     * After a successful write, the value is read back from the camera so that the row shows what
     * the device stored, not the value that was requested.
     */
    private  void setWhiteLight(final int length){
        showLoading();

        AntsLog.e("P2PSettingActivity","=setWhiteLight=="+length);

        mAntsCamera.getCommandHelper().setLightTimeLength(length,new CameraCommandHelper.OnCommandResponse<Integer>() {

            @Override
            public void onResult(Integer result) {
                P2PSettingActivity.this.dismissLoading();
                AntsLog.e("P2PSettingActivity","=setLightTimeLength=="+result);
                getWhiteLightNew();
            }

            @Override
            public void onError(int reason) {
                P2PSettingActivity.this.dismissLoading();
                AntsLog.e("P2PSettingActivity","=setLightTimeLength=onError="+reason);
            }
        });
    }



    /**
     * Has three outcomes. With GPS off and the permission granted, a dialog offers the location
     * settings. With GPS off and no permission, the same settings page is offered with a different
     * message. With GPS on, the flow either warns and asks for the permission or goes straight to
     * next().
     */
    private void checkLocation() {
        locationFlag = false;
        permissionFlag = PermissionUtil.newInstance(P2PSettingActivity.this).hasPermissions(locationPermissions);
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            AntsLog.D("location service enabled");
            locationFlag = true;
        } else {
            locationFlag = false;
        }
        if (!locationFlag && permissionFlag) {
            getHelper().showConfirmDialog(R.string.open_location_message, R.string.cancel, R.string.permission_to_set, new DialogButtonListener() {
                @Override
                public void onNegativeClick(SimpleDialogFragment dialog) {
                }

                @Override
                public void onPositiveClick(SimpleDialogFragment dialog) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                    // Setting goToSettings lets onResume re-run the check once the user comes back
                    // from the system page.
                    goToSettings = true;
                }
            });
        } else if (!locationFlag && !permissionFlag) {
            getHelper().showConfirmDialog(R.string.open_location_permission_message, R.string.cancel, R.string.permission_to_set,new DialogButtonListener() {
                @Override
                public void onNegativeClick(SimpleDialogFragment dialog) {
                }

                @Override
                public void onPositiveClick(SimpleDialogFragment dialog) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                    goToSettings = true;
                }
            });
        } else {
            if (!permissionFlag) {
                showPermissionWarnDialog();
            } else {
                next();
            }
        }
    }

    /**
     * 权限请求回调监听
     */
    private PermissionCallback permissionRequestListener = new PermissionCallback() {
        @Override
        public void onPermissionGranted(int requestCode) {
            if (requestCode == 110) {
                next();
            }
        }

        @Override
        public void onPermissionDenied(int requestCode, List<String> grantedPermissions) {
        }
    };

    private void showPermissionWarnDialog() {
        getHelper().showConfirmDialog(R.string.bind_location_warn, R.string.cancel, R.string.area_select_continue_button,new DialogButtonListener() {
            @Override
            public void onNegativeClick(SimpleDialogFragment dialog) {
                dialog.dismiss();
            }

            @Override
            public void onPositiveClick(SimpleDialogFragment dialog) {
                dialog.dismiss();
                // The permission request is made only after the user agrees to the warning.
                // goToSettings is also set, so onResume validates again after the prompt closes.
                PermissionUtil.newInstance(P2PSettingActivity.this).requestPermissions(null, 110, permissionRequestListener, locationPermissions);
                goToSettings = true;
            }
        });
    }

    /**
     * Re-check run from onResume. If GPS is still off it stops without a prompt; otherwise it
     * requests the missing permission or continues to next().
     */
    private void validLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            AntsLog.D("location service enabled");
            locationFlag = true;
        } else {
            locationFlag = false;
        }

        if (!locationFlag) {
            AntsLog.D("location service disabled");
            return;
        }

        permissionFlag = PermissionUtil.newInstance(this).hasPermissions(locationPermissions);
        if (!permissionFlag) {
            PermissionUtil.newInstance(this).requestPermissions(null, 110, permissionRequestListener, locationPermissions);
        } else {
            next();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // goToSettings is cleared right after validLocation, so each trip to settings or to a
        // permission prompt causes at most one re-check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            if (goToSettings) {
                validLocation();
                goToSettings = false;
            }
        }
    }
}
