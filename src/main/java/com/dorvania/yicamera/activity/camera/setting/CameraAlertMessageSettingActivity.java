/*
 * Shows and edits one camera's notification settings, chosen by the "uid" intent extra. It covers
 * four switches: alarm video or photo upload, app push, Weixin push and device-offline push. Each
 * switch is read from a cloud request or a device setting when the screen opens, and written back
 * when it is toggled; the reply then confirms or reverts the switch. onCreate resolves the device
 * and opens a camera connection, stopping with a toast if the region or connection checks fail,
 * and routes both row taps and switch toggles into onSwitchChanged. On the China server it also
 * gets device info over the camera connection and chains to the firmware version, the firmware
 * branch and an update check, all filling mDeviceUpdateInfo, with a shared counter that bounds
 * retries. Loading indicators come in showLoading/dismissLoading pairs keyed by integer ids, and
 * opening the Weixin QR page sets a flag that onResume uses to re-read the Weixin state.
 */
package com.dorvania.yicamera.activity.camera.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.activity.camera.setting.alarm.CameraAlarmWeixinPublicActivity;
import com.dorvania.yicamera.base.AntsCameraManagerProxy;
import com.dorvania.yicamera.base.NotificationManager2;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.AlertSwitchInfo;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.bean.YiEvent;
import com.dorvania.yicamera.constants.AppConstants;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.http.CloudApiClient;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.dorvania.yicamera.http.api.HttpClientFactory;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.util.CameraUtil;
import com.dorvania.yicamera.view.LabelLayout;
import com.dorvania.yicamera.view.zjSwitch;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.uber.autodispose.AutoDispose;
import com.syvolin.base.bean.BaseObserver;
import com.dorvania.yicamera.bean.DeviceUpdateInfo;
import com.syvolin.base.bean.SettingInfo;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.log.AntsLog;

import java.util.HashMap;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.json.JSONObject;

/**
 * Serves as the listener for every row click (onClick) and every switch change (onSwitchChanged).
 * A row click is turned into a switch change with the switch's current state inverted, so both
 * kinds of input share one path.
 */
public class CameraAlertMessageSettingActivity extends SimpleBarRootActivity implements com.dorvania.yicamera.view.OnSwitchChangedListener {


    /**
     * Device uid from the intent. It is the lookup key in DevicesManager and the device id sent
     * with the Weixin, app-push and offline-push requests.
     */
    private String uid;
    /**
     * Set once the Weixin QR page has been launched, and consumed by the next onResume.
     */
    private boolean toWeixin;
    private AntsCamera mAntsCamera;
    /**
     * From the "NeedConnect" extra, default true. On the China server it decides whether device
     * info is fetched live from the camera or read from the cached camera info.
     */
    private boolean isNeedConnect;
    private String currentVersion;
    /**
     * Built in onCreate from the user's token pair. getAppPush, getWeixinPush and the Weixin set
     * and QR calls use it, so they must not run before it exists.
     */
    private CloudApiClient httpClient;
    private String userid;

    /**
     * Filled from "bind_openid" in getWeixinPush. It decides whether turning Weixin push on must
     * go through QR binding first.
     */
    private boolean isBindWeixin;
    private boolean goToSettings;
    private boolean locationFlag;
    /**
     * Local alarm-switch record that setAlertInfo sends in full. getAlertInfo replaces it with the
     * server's copy, and this class edits only mIsVideo, plus mFlag once from preferences.
     */
    private AlertSwitchInfo alertSwitch = new AlertSwitchInfo();
    private String repeatDays;
    /**
     * Collects firmwareVersion, regionBranch and firmwareBranch step by step, then the fields of a
     * successful update check.
     */
    private DeviceUpdateInfo mDeviceUpdateInfo = new DeviceUpdateInfo();
    /**
     * Created with the activity, so checkConnectRunnable runs on the activity's thread.
     */
    private Handler mHandler = new Handler();
    private DeviceInfo mDevice;
    private boolean isSupportPtz = true;
    private boolean isSupportAlarmSound = true;
    /**
     * Becomes true only as the last step of onCreate. An onCreate that returned early leaves it
     * false, and onResume then does nothing.
     */
    private boolean isCreated = false;
    private LabelLayout llWeixin;
    private LabelLayout llWeixinPublic;
    private LabelLayout llAlarmVideo;
    private LabelLayout llAPPNotify;
    private LabelLayout llDevOfflineNotify;
    private zjSwitch swWeixin;
    private zjSwitch swVideo;
    private zjSwitch swAppNotify;
    private zjSwitch swDevOfflineNotify;

    private static final String TAG = "CameraAlertMessageSettingActivity";
    private static final int BIND_WEIXIN_CODE = 1;

    /**
     * checkConnect reposts itself at most 4 times, 500 ms apart, so it gives up after about 2
     * seconds and proceeds anyway.
     */
    private final int MAX_CHECKCONNECT_TIMES = 4;
    private int checkConnectTimes;
    /**
     * Retry bound shared by getYiCameraInfo and getDeviceCMInfo. With getDeviceInfoTimes starting
     * at 0, failures at 0 and 1 retry and the third failure gives up, so the fetch runs up to
     * three times before hideCameraLayout.
     */
    private final int MAX_GET_DEVICEINFO_TIMES = 2;
    private int getDeviceInfoTimes;
    /**
     * Becomes true only when the update check replies with code 20000 and a body.
     */
    private boolean getUpdateInfoSuccess = false;

    /**
     * Ids passed to showLoading/dismissLoading so that each request's callback dismisses its own
     * indicator.
     */
    private static final int GET_DEVICEINFO_ID = 1;
    private static final int GET_VERSION_ID = 2;
    private static final int GET_WEIXIN_PUSH_CODE = 2;
    private static final int GET_APP_PUSH_CODE = 3;
    private static final int SET_WEIXIN_PUSH_CODE = 5;
    private static final int SET_APP_PUSH_CODE = 6;
    private static final int SET_APP_PUSH_SWITCH_CODE = 7;
    private static final int GET_SERVER_DEVICEINFO_ID = 8;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_alert_message_setting);
        setTitle(R.string.cameraSetting_Notificationsetting_title);
        Intent intent = getIntent();
        // Without a uid no device is looked up, mDevice stays null and the activity finishes
        // below.
        uid = intent.getStringExtra("uid");
        isNeedConnect = intent.getBooleanExtra("NeedConnect", true);
        isSupportPtz = intent.getBooleanExtra("SUPPORT_PTZ", true);
        isSupportAlarmSound = intent.getBooleanExtra("SUPPORT_ALARM_SOUND", true);
        if (!TextUtils.isEmpty(uid)) {
            mDevice = DevicesManager.getInstance().getDeviceByUid(uid);
        }
        // Finishing and returning here keeps every line below from using a null device.
        if (mDevice == null) {
            finish();
            return;
        }
        // Opens and connects the camera before any check, because the China-server check and the
        // later device-info commands read its connection and cached info.
        mAntsCamera = AntsCameraManagerProxy.openCamera(mDevice.toP2PDevice());
        mAntsCamera.connect();
        // On the China server the screen continues if the caller asked for a fresh connect, or if
        // the device is online, already connected and has cached device info. Elsewhere only the
        // online flag matters. Returning early leaves every row unbound and isCreated false.
        if (RegionConfig.isChinaServer()) {
            if (isNeedConnect || (mDevice.online && mAntsCamera.isConnected() && mAntsCamera.getCameraInfo().deviceInfo != null)) {
            } else {
                hideCameraLayout();
                return;
            }
        } else {
            if (!mDevice.online) {
                hideCameraLayout();
                return;
            }
        }
        // The key is the device UID plus the region-suffixed "ALARM_FLAG", with "1" when nothing
        // is stored. getAlertInfo may later replace the whole alertSwitch, including this value.
        alertSwitch.mFlag = PreferenceHelper.getInstance().getString(mDevice.UID + AppConstants.appendRegionSuffix("ALARM_FLAG"), "1");

        llAlarmVideo = (LabelLayout) findView(R.id.llAlarmVideo);
        // Devices that support 4G video relabel the row to photos; the confirm text in
        // onSwitchChanged follows the same check.
        if (mDevice.isSupport4GVideo()) {
            llAlarmVideo.getTitleView().setText(R.string.cameraSetting_notiication_title_Photos);
            llAlarmVideo.getSubtitleView().setText(R.string.cameraSetting_notiication_title_Photos_tips);
        }
        llAlarmVideo.setOnClickListener(this);
        swVideo = (zjSwitch) llAlarmVideo.getIndicatorView();
        swVideo.setOnSwitchChangedListener(this);

        // 设备离线提醒
        llDevOfflineNotify = (LabelLayout)findView(R.id.llDevOfflineNotify);
        llDevOfflineNotify.setOnClickListener(this);
        swDevOfflineNotify = (zjSwitch)llDevOfflineNotify.getIndicatorView();
        swDevOfflineNotify.setOnSwitchChangedListener(this);
        // The offline row is shown only on the China server, for camera type 2 and non-CM devices.
        // Only then is its state fetched, so in every other case the switch is never read.
        if (RegionConfig.isChinaServer() && mAntsCamera.getCameraType() == 2 && !mDevice.isDeviceCM()) {
            llDevOfflineNotify.setVisibility(View.VISIBLE);
            getDevOfflinePush();
        } else {
            llDevOfflineNotify.setVisibility(View.GONE);
        }

        llAPPNotify = (LabelLayout) findView(R.id.llAPPNotify);
        llAPPNotify.setOnClickListener(this);
        llAPPNotify.setVisibility(View.VISIBLE);
        swAppNotify = (zjSwitch) llAPPNotify.getIndicatorView();
        swAppNotify.setOnSwitchChangedListener(this);

        llWeixin = (LabelLayout) findView(R.id.llWeixin);
        llWeixin.setOnClickListener(this);
        swWeixin = (zjSwitch) llWeixin.getIndicatorView();
        swWeixin.setOnSwitchChangedListener(this);

        llWeixinPublic = (LabelLayout) findView(R.id.llWeixinPublic);
        llWeixinPublic.setOnClickListener(this);

        // Runs before httpClient exists, which is fine because it goes through HttpClientFactory
        // instead.
        getAlertInfo();
        User user = UserManager.getInstance().getUser();
        httpClient = new CloudApiClient(user.getUserToken(), user.getUserTokenSecret());
        userid = UserManager.getInstance().getUser().getUserAccount();
        //初始化APP Push
        getAppPush();

        // In China, Weixin state is always fetched, but this code only makes the row visible for
        // devices that are neither CM nor MstarAudioAEC. In other cases the row keeps its layout
        // visibility.
        if (RegionConfig.isChinaCountry()) {
            getWeixinPush();
            if (!mDevice.isDeviceCM() && !mDevice.isMstarAudioAECSupport()){
                llWeixin.setVisibility(View.VISIBLE);
            }
        } else {
            llWeixin.setVisibility(View.GONE);
        }
        getAppPush();
        initView();
        // With isNeedConnect the camera is asked for device info, which starts the version and
        // update chain. Otherwise the cached info is only logged and no update check runs.
        if (RegionConfig.isChinaServer()) {
            if (isNeedConnect) {
                getYiCameraInfo();
            } else {
                handleDeviceInfo(mAntsCamera.getCameraInfo().deviceInfo);
            }
        }
        isCreated = true;
        StatisticHelper.reportYiEvent(this, YiEvent.Yiiot_Camerasetting_Click);
    }

    /**
     * Polls the connection every 500 ms. A success, or the fifth call once four waits have passed
     * (checkConnectTimes reaches 4), both lead to doConnectSuccessLogic, so the next step runs
     * either way.
     */
    private void checkConnect() {
        if (mAntsCamera.isConnected()) {
            AntsLog.d(TAG, "连接成功");
            doConnectSuccessLogic();
        } else if (checkConnectTimes < MAX_CHECKCONNECT_TIMES) {
            AntsLog.d(TAG, "继续等待");
            mHandler.postDelayed(checkConnectRunnable, 500);
            checkConnectTimes++;
        } else {
            AntsLog.d(TAG, "等待超时");
            doConnectSuccessLogic();
        }
    }

    private void doConnectSuccessLogic() {
        // Removes any pending poll so checkConnect cannot trigger the device-info fetch a second
        // time. This method is also the retry entry point used by both fetch callbacks.
        mHandler.removeCallbacks(checkConnectRunnable);
        if (mDevice.isDeviceCM()) {
            getDeviceCMInfo();
        } else {
            getYiCameraInfo();
        }
    }

    /**
     * Devices of type 3 read the upload flag from the local device setting ei_upload, where 1
     * means on. Other devices ask the server, and a failed request turns the switch off.
     */
    private void getAlertInfo() {
        if (mDevice.type == 3) {
            swVideo.setChecked(mDevice.getIntSetting(SettingInfo.ei_upload) == 1);
        } else {
            HttpClientFactory.getClient(mDevice.isH18OrM20Mi()).getAlertSwitch(mDevice.DID, UserManager.getInstance().getUser().getUserAccount(), new ResultCallback<AlertSwitchInfo>() {
                @Override
                public void onResult(int code, Bundle bundle) {
                    swVideo.setChecked(false);
                }

                @Override
                public void onResult(int code, AlertSwitchInfo alertSwitchInfo) {
                    // Keeps the server's full record so a later setAlertInfo sends back its other
                    // fields, such as timePeriods, with only mIsVideo changed. The string "1"
                    // means on.
                    alertSwitch = alertSwitchInfo;
                    boolean isVideo = alertSwitchInfo.mIsVideo.equals("1");
                    swVideo.setChecked(isVideo);
                    AntsLog.d("TAG", "result：" + alertSwitchInfo);
                    AntsLog.d("TAG", "result.timePeriods：" + alertSwitchInfo.timePeriods);
                }
            });
        }
    }

    public void initView() {

    }

    /**
     * 获取设备端版本信息
     */
    public void getCameraVersionInfo() {
        // When device info is cached it is logged and the region branch is set. Only this branch
        // sets regionBranch, so without cached info the update check is sent with whatever that
        // field already holds.
        if (mAntsCamera.getCameraInfo().deviceInfo != null) {
            handleDeviceInfo(mAntsCamera.getCameraInfo().deviceInfo);
            getNewVersion();
        }
        // Takes the version from the cache when present, and otherwise asks the camera. Both paths
        // go on to getFirmwareBranch, while a command error ends the chain with no update check.
        if (!TextUtils.isEmpty(mAntsCamera.getCameraInfo().firmwareVersion)) {
            currentVersion = mAntsCamera.getCameraInfo().firmwareVersion;
            mDeviceUpdateInfo.firmwareVersion = currentVersion;
            getFirmwareBranch();
        } else {
            mAntsCamera.getCommandHelper().doGetCameraVersion(new CameraCommandHelper.OnCommandResponse<String>() {
                @Override
                public void onResult(String version) {
                    AntsLog.i(TAG, "doGetCameraVersion-onResult:" + version);
                    // Writes the version back into the camera's cached info so later reads can
                    // skip this command.
                    mAntsCamera.getCameraInfo().firmwareVersion = version;
                    currentVersion = version;
                    mDeviceUpdateInfo.firmwareVersion = currentVersion;
                    getFirmwareBranch();
                }

                @Override
                public void onError(int errorCode) {
                    AntsLog.i(TAG, "doGetCameraVersion-onError:" + errorCode);
                }
            });
        }
    }

    /**
     * 获取设备端固件分支
     */
    private void getFirmwareBranch() {
        // This client is chosen by isM20Mi, whereas the alarm-switch calls use isH18OrM20Mi.
        // Failure still goes on to getUpdateInfo, leaving firmwareBranch unset.
        HttpClientFactory.getClient(mDevice.isM20Mi()).getDeviceSecret(mDevice.showDid, UserManager.getInstance().getUser().getUserAccount(), mDeviceUpdateInfo.firmwareVersion, new ResultCallback<String>() {

            @Override
            public void onResult(int code, Bundle bundle) {
                getUpdateInfo();
            }

            @Override
            public void onResult(int code, String firmwareBranch) {
                mDeviceUpdateInfo.firmwareBranch = firmwareBranch;
                getUpdateInfo();
            }
        });
    }

    /**
     * 获取设备端地区信息
     */
    private void getNewVersion() {
        // Only fills the region branch from CameraUtil; no request is made despite the method
        // name.
        mDeviceUpdateInfo.regionBranch = CameraUtil.getRegionBranch();
    }

    /**
     * 获取升级信息
     */
    private void getUpdateInfo() {

        // Sends the device identity together with whatever version and branch fields the earlier
        // steps filled.
        HttpClientFactory.getClient(mDevice.isM20Mi()).checkDeviceUpdate(mDevice.model, mDevice.showDid, mDevice.productId, mDeviceUpdateInfo.firmwareBranch, mDeviceUpdateInfo.regionBranch, mDevice.UID, mDeviceUpdateInfo.firmwareVersion, new ResultCallback<DeviceUpdateInfo>() {
            @Override
            public void onResult(int code, Bundle bundle) {
                dismissLoading(GET_VERSION_ID);
                AntsLog.d(TAG, "getNewestVersion-onFailure:" + code);
            }

            @Override
            public void onResult(int code, DeviceUpdateInfo updateInfo) {
                dismissLoading(GET_VERSION_ID);
                AntsLog.d(TAG, "getNewestVersion-onSuccess:" + code);
                // Only code 20000 with a body counts as success. Fields are copied one by one so
                // that the firmwareVersion and branch values already collected are kept.
                if (code == 20000 && updateInfo != null) {
                    getUpdateInfoSuccess = true;
                    mDeviceUpdateInfo.newVersion = updateInfo.newVersion;
                    mDeviceUpdateInfo.downloadUrl = updateInfo.downloadUrl;
                    mDeviceUpdateInfo.md5 = updateInfo.md5;
                    mDeviceUpdateInfo.fileSize = updateInfo.fileSize;
                    mDeviceUpdateInfo.releaseNote = updateInfo.releaseNote;
                    mDeviceUpdateInfo.forceUpdate = updateInfo.forceUpdate;
                    mDeviceUpdateInfo.upgradeType = updateInfo.upgradeType;
                }
            }
        });
    }

    /**
     * Asks the camera to open or close video. The loading indicator is dismissed on both result
     * and error.
     */
    private void resolveCameraSwitch(boolean open) {
        showLoading();
        AntsLog.e(TAG, "start do open close " + System.currentTimeMillis());
        mAntsCamera.getCommandHelper().doOpenOrCloseVideo(open, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
            @Override
            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
                AntsLog.e(TAG, "end do open close " + System.currentTimeMillis());
                dismissLoading();
            }

            @Override
            public void onError(int errCode) {
                AntsLog.e(TAG, "fail do open close " + System.currentTimeMillis());
                dismissLoading();
            }
        });
        // Reported as soon as the command is sent, not after the camera answers.
        StatisticHelper.reportCameraOnOff(this, open ? true : false);
    }


    private void handleDeviceInfo(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp deviceInfoResp) {
        // A null response, which the not-connected path in onCreate can pass in, is ignored.
        // Otherwise only the interface version is logged.
        if (deviceInfoResp == null) return;
        AntsLog.d(TAG, "device interface version:" + deviceInfoResp.interface_version);
    }

    /**
     * 获取微信推送开关状态
     */
    private void getWeixinPush() {
        // A failed request, a code other than 20000 or missing data all turn the switch off and
        // hide the public row. A bound account shows the row and uses push_flag, which defaults to
        // 1: {"code":20000,"data":{"bind_openid":true}} turns the switch on.
        httpClient.getWeixinDeviceStatus(userid, uid, new JsonResponseHandler() {
            @Override
            public void onResult(int statusCode, String responseString) {
                swWeixin.setChecked(false);
                llWeixinPublic.setVisibility(View.GONE);
            }

            @Override
            public void onJsonResult(int statusCode, JSONObject response) {
                int code = response.optInt("code");
                JSONObject json = response.optJSONObject("data");
                if (code == 20000 && json != null) {
                    int pushFlag = json.optInt("push_flag", 1);
                    isBindWeixin = json.optBoolean("bind_openid");
                    if(isBindWeixin){
                        swWeixin.setChecked(pushFlag == 1);
                        llWeixinPublic.setVisibility(View.VISIBLE);
                    }else{
                        swWeixin.setChecked(false);
                        llWeixinPublic.setVisibility(View.GONE);
                    }
                } else {
                    swWeixin.setChecked(false);
                    llWeixinPublic.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 设置微信推送开关状态
     */
    private void setWeixinPush(final boolean openPush) {
        // The switch has already been moved by onSwitchChanged. A failed request or a code other
        // than 20000 sets it back to !openPush.
        showLoading(SET_WEIXIN_PUSH_CODE);
        String flag = openPush ? "1" : "0";
        httpClient.setWeixinDeviceStatus(userid, uid, flag, new JsonResponseHandler() {
            @Override
            public void onResult(int statusCode, String responseString) {
                dismissLoading(SET_WEIXIN_PUSH_CODE);
                AntsLog.d(TAG, "weixin set_weixin_push_fail");
                swWeixin.setChecked(!openPush);
            }

            @Override
            public void onJsonResult(int statusCode, JSONObject response) {
                dismissLoading(SET_WEIXIN_PUSH_CODE);
                AntsLog.d(TAG, "weixin set_weixin_push_success:" + response);
                if (response.optInt("code") == 20000) {
                    return;
                }
                swWeixin.setChecked(!openPush);
            }
        });
    }

    /**
     * 获取APP推送开关状态
     */
    private void getAppPush() {
        // App push is treated as on by default. A failed request, a code other than 20000 or
        // missing data leave the switch on, and a missing app_push_flag counts as 1.
        httpClient.getAppPushProp(userid, uid, new JsonResponseHandler() {
            @Override
            public void onResult(int statusCode, String result) {
                AntsLog.d("weixin", "get_app_push_fail");
                swAppNotify.setChecked(true);
            }

            @Override
            public void onJsonResult(int statusCode, JSONObject response) {
                try {
                    AntsLog.d("weixin", "get_app_push_success:" + response);
                    int code = response.optInt("code");
                    JSONObject data = response.optJSONObject("data");
                    if (code == 20000 && data != null) {
                        int flag = data.optInt("app_push_flag", 1);
                        swAppNotify.setChecked(flag == 1);
                    } else {
                        swAppNotify.setChecked(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setAppPush(boolean isOpen) {
        // Same as the two-argument form with nothing to run afterwards.
        setAppPush(isOpen, null);
    }

    /**
     * 设置APP推送开关状态
     */
    private void setAppPush(final boolean isOpen, final Runnable openedRunnable) {
        // The switch is set to isOpen only after a 20000 reply, and only then does openedRunnable
        // run. The offline-push flow relies on this, so that it enables offline push only once app
        // push is confirmed on. Failures show a toast and leave the switch as it is.
        showLoading(SET_APP_PUSH_CODE);
        String flag = isOpen ? "1" : "0";
        httpClient.setAppPushProp(userid, uid, flag, new JsonResponseHandler() {
            @Override
            public void onResult(int statusCode, String result) {
                dismissLoading(SET_APP_PUSH_CODE);
                getHelper().showToast(R.string.save_alert_failed);
                AntsLog.d("weixin", "set_app_push_fail");
            }

            @Override
            public void onJsonResult(int statusCode, JSONObject response) {
                dismissLoading(SET_APP_PUSH_CODE);
                try {
                    AntsLog.d("weixin", "set_app_push_success:" + response);
                    if (response.optInt("code") != 20000) {
                        getHelper().showToast(R.string.save_alert_failed);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                swAppNotify.setChecked(isOpen);
                if (openedRunnable != null) {
                    openedRunnable.run();
                }
            }
        });
    }

    /**
     * 获取设备离线推送状态
     */
    private void getDevOfflinePush() {
        // Returns before showing a loading indicator, so no dismiss is needed.
        if (!RegionConfig.isChinaServer()) {
            return;
        }
        showLoading();
        // A result of 1 means on. On failure the switch keeps its state.
        NotificationManager2.getInstance().getDevOnlineStatePushProp(uid, new NotificationManager2.ResultCallback<Integer>() {
            @Override
            public void onResult(boolean success, int code, Integer result) {
                dismissLoading();
                if (success) {
                    swDevOfflineNotify.setChecked(result == 1);
                }
            }
        });
    }

    /**
     * 设置设备离线推送开关
     */
    private void setDevOfflinePush(final boolean open) {
        showLoading();
        // open is sent as 1 or 0, and the switch follows it only when the request succeeds.
        NotificationManager2.getInstance().setDevOnlineStatePushProp(uid, open ? 1 : 0, new NotificationManager2.ResultCallback<Integer>() {
            @Override
            public void onResult(boolean success, int code, Integer result) {
                dismissLoading();
                if (success) {
                    swDevOfflineNotify.setChecked(open);
                } else {
                    getHelper().showToast(R.string.save_alert_failed);
                }
            }
        });
    }

    /**
     * 设置图片推送开关状态或者视频追踪
     */
    private void setAlertInfo(final String isOpen) {
        // Type 3 devices write ei_upload as a device setting. The result is observed on the main
        // thread and auto-disposed with the activity's scope, and an error only dismisses the
        // loading indicator.
        showLoading();
        if (mDevice.type == 3) {
            DevicesManager.getInstance().setDeviceSettingString(uid, SettingInfo.ei_upload, isOpen).observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(getScopeProvider())).subscribe(new BaseObserver<JSONObject>() {
                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    dismissLoading();
                }

                @Override
                public void onNext(JSONObject jsonObject) {
                    dismissLoading();
                    boolean isVideo = isOpen.equals("1");
                    swVideo.setChecked(isVideo);
                }
            });
        } else {
            // Other devices send the whole alertSwitch. The last argument is true unless
            // isH18OrM20Mi. On success the switch mirrors alertSwitch.mIsVideo; on failure a toast
            // is shown.
            HttpClientFactory.getClient(mDevice.isH18OrM20Mi()).setAlertSwitch(mDevice.DID, UserManager.getInstance().getUser().getUserAccount(), alertSwitch, !mDevice.isH18OrM20Mi(), new ResultCallback<Void>() {
                @Override
                public void onResult(int code, Bundle bundle) {
                    dismissLoading();
                    getHelper().showToast(R.string.save_alert_failed);
                }

                @Override
                public void onResult(int code, Void unused) {
                    dismissLoading();
                    boolean isVideo = alertSwitch.mIsVideo.equals("1");
                    swVideo.setChecked(isVideo);
                }
            });
        }
    }

    /**
     * 跳转到微信二维码页面
     */
    private void jumpToWeixin() {
        // On a 20000 reply the "qrCode" string is passed as the "extra" for CameraBarcodeActivity
        // and toWeixin is set. Any other outcome turns the Weixin switch off.
        showLoading(BIND_WEIXIN_CODE);
        httpClient.getWeixinQrcode(userid, uid, new JsonResponseHandler() {
            @Override
            public void onResult(int statusCode, String responseString) {
                dismissLoading(BIND_WEIXIN_CODE);
                AntsLog.d(TAG, "weixin get_qrcode_fail");
                swWeixin.setChecked(false);

            }

            @Override
            public void onJsonResult(int statusCode, JSONObject response) {
                dismissLoading(BIND_WEIXIN_CODE);
                AntsLog.d(TAG, "weixin get_qrcode_success:" + response);
                if (response != null && response.has("code") && 20000 == response.optInt("code")) {
                    String qrCode = response.optString("qrCode");
                    Intent weixin_intent = new Intent(CameraAlertMessageSettingActivity.this, CameraBarcodeActivity.class);
                    weixin_intent.putExtra("extra", qrCode);
                    startActivity(weixin_intent);
                    toWeixin = true;
                } else {
                    swWeixin.setChecked(false);
                }
            }
        });
    }

    /**
     * Shows the connection-failed toast and dismisses every loading indicator; no view is hidden.
     */
    private void hideCameraLayout() {
        getHelper().showToast(R.string.failed_to_connect_camera);
        dismissAllLoading();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onClick(View v) {
        // The event map is filled only for the video row; uid goes into the intent for every case,
        // though only the public-row case starts it.
        HashMap<String, String> event = new HashMap<>();
        Intent it = new Intent();
        it.putExtra("uid", uid);
        switch (v.getId()) {
            case R.id.llWeixinPublic:
                it.setClass(this, CameraAlarmWeixinPublicActivity.class);
                startActivity(it);
                break;
            case R.id.llAlarmVideo:
                event.put("YiPage_SettingList_Video&Alert _click", "success");
                StatisticHelper.reportEvent(this, "YiPage_SettingList_click", event);
                // Passes the inverted state so a row tap acts exactly like tapping its switch.
                onSwitchChanged(swVideo, !swVideo.isChecked());
                break;
            case R.id.llDevOfflineNotify:
                onSwitchChanged(swDevOfflineNotify, !swDevOfflineNotify.isChecked());
                break;
            case R.id.llWeixin:
                onSwitchChanged(swWeixin, !swWeixin.isChecked());
                break;
            case R.id.llAPPNotify:
                onSwitchChanged(swAppNotify, !swAppNotify.isChecked());
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isCreated) return;
        // Runs once per QR visit. After 5 seconds Weixin binding and push state are read again, so
        // the switch and public row reflect any binding done on the QR page.
        if (toWeixin) {
            toWeixin = false;
            doInUI(new Runnable() {
                @Override
                public void run() {
                    getWeixinPush();
                    dismissLoading();
                }
            }, 5 * 1000);
        }
    }

    @Override
    public void onSwitchChanged(zjSwitch switchView, boolean isChecked) {
        // Branches by comparing switchView by reference with the four switch fields; any other
        // switch is ignored.
        if (switchView == swAppNotify) {
            setAppPush(isChecked);
        } else if (switchView == swWeixin) {
            getHelper().isWeixinInstalled();
            AntsLog.d(TAG, "isBindWeixin=" + isBindWeixin + " status=" + isChecked);
            // Without Weixin installed, a toast is shown and the switch is reverted. If the
            // account is unbound and the switch is turned on, the bind dialog opens; if bound and
            // turned on, the flag is set; turning it off opens the close dialog. The switch takes
            // the new state at once, and each dialog's negative button reverts it.
            if (getHelper().isWeixinInstalled()) {
                if (!isBindWeixin && isChecked) {
                    showOpenWeixinPush();
                } else if (isChecked) {
                    setWeixinPush(true);
                } else {
                    showCloseWeixinPush();
                }
            } else {
                getHelper().showToast(R.string.camera_alarm_notify_weixin_not_exist);
                isChecked = !isChecked;
            }
            switchView.setChecked(isChecked);
            // Reads swWeixin after the setChecked above, so the reported value is the state just
            // shown, not a confirmed server state.
            StatisticHelper.reportStringBoolEvent(CameraAlertMessageSettingActivity.this, "WechatAlertSettingResult", swWeixin.isChecked());
        } else if (switchView == swVideo) {
            // mIsVideo is set before the request because setAlertInfo sends it. Turning the switch
            // off sends the request first and confirms afterwards: cancel calls this method with
            // true, sending a second request that turns it back on, while confirm does nothing
            // more.
            alertSwitch.mIsVideo = isChecked ? "1" : "0";
            setAlertInfo(alertSwitch.mIsVideo);
            StatisticHelper.reportStringBoolEvent(CameraAlertMessageSettingActivity.this, "VideoAlertSettingResult", isChecked);
            if (!isChecked) {
                int message = mDevice.isSupport4GVideo() ? R.string.cameraSetting_notificion_photos_close_confirm : R.string.cameraSetting_notificion_videos_close_confirm;
                getHelper().showConfirmDialog(R.string.camera_ap_upgrade_note, message, R.string.system_cancel, R.string.system_confirm, new DialogButtonListener() {
                    @Override
                    public void onPositiveClick(SimpleDialogFragment dialog) {

                    }

                    @Override
                    public void onNegativeClick(SimpleDialogFragment dialog) {
                        onSwitchChanged(swVideo, true);
                    }
                });
            }
        } else if (switchView == swDevOfflineNotify) {
            // Enabling offline push while both app and Weixin push are off asks to enable app push
            // first. Confirming chains setAppPush(true) and then setDevOfflinePush(true), which
            // runs only after app push succeeds; cancelling turns the offline switch off.
            if(isChecked && !swAppNotify.isChecked() && !swWeixin.isChecked()) {
                getHelper().showConfirmDialog(R.string.camera_setting_offline_notify_msg, R.string.cancel, R.string.camera_setting_enable_notify, new DialogButtonListener() {
                    @Override
                    public void onPositiveClick(SimpleDialogFragment dialog) {
                        setAppPush(true, new Runnable() {
                            @Override
                            public void run() {
                                setDevOfflinePush(true);
                            }
                        });
                    }

                    @Override
                    public void onNegativeClick(SimpleDialogFragment dialog) {
                        swDevOfflineNotify.setChecked(false);
                    }
                });
            } else {
                // In every other case, including turning the switch off, the flag is written
                // directly.
                setDevOfflinePush(isChecked);
            }
        }
    }

    /**
     * Confirming starts QR binding through jumpToWeixin; going back turns the switch off again.
     */
    private void showOpenWeixinPush() {
        getHelper().showConfirmDialog(R.string.weixin_alarm_open, R.string.my_return, R.string.camera_add_hint44, new DialogButtonListener() {
            @Override
            public void onNegativeClick(SimpleDialogFragment dialog) {
                swWeixin.setChecked(false);
            }

            @Override
            public void onPositiveClick(SimpleDialogFragment dialog) {
                jumpToWeixin();
            }
        });
    }

    /**
     * Confirming writes the off flag; going back puts the switch on again.
     */
    private void showCloseWeixinPush() {
        getHelper().showConfirmDialog(R.string.weixin_alarm_close, R.string.my_return, R.string.ok_close, new DialogButtonListener() {
            @Override
            public void onNegativeClick(SimpleDialogFragment dialog) {
                swWeixin.setChecked(true);
            }

            @Override
            public void onPositiveClick(SimpleDialogFragment dialog) {
                setWeixinPush(false);
            }
        });
    }

    private void getDeviceCMInfo(){
        // With no camera there is nothing to query and the chain stops silently.
        if(mAntsCamera == null){
            return;
        }
        DevicesManager.getInstance().fetchDeviceInfoFromCamera(mAntsCamera, new DevicesManager.DeviceCallback() {
            @Override
            public void onFailure(int errorCode, String msg) {
                // Uses the same counter as getYiCameraInfo, so the retry bound applies across both
                // paths.
                if (getDeviceInfoTimes < MAX_GET_DEVICEINFO_TIMES) {
                    doConnectSuccessLogic();
                    getDeviceInfoTimes++;
                } else {
                    hideCameraLayout();
                }
                AntsLog.i(TAG, msg);
            }

            @Override
            public void onSuccess(DeviceInfo deviceInfo) {
                dismissLoading(GET_SERVER_DEVICEINFO_ID);
                // Replaces the device record with the freshly fetched one before the version step
                // reads it.
                mDevice = deviceInfo;
                getCameraVersionInfo();
            }
        });
    }
    private void getYiCameraInfo() {
        // Queries the camera for device info, then logs it and moves on to the version step. On
        // error it retries through doConnectSuccessLogic until the shared bound is reached, then
        // shows the failure toast.
        mAntsCamera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
            @Override
            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp deviceInfoResp) {
                AntsLog.d(TAG, "get device info return success.");
                dismissLoading(GET_DEVICEINFO_ID);
                handleDeviceInfo(deviceInfoResp);
                getCameraVersionInfo();
            }

            @Override
            public void onError(int errorCode) {
                AntsLog.d(TAG, "get device info return error:" + errorCode);
                if (getDeviceInfoTimes < MAX_GET_DEVICEINFO_TIMES) {
                    doConnectSuccessLogic();
                    getDeviceInfoTimes++;
                } else {
                    hideCameraLayout();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending poll so checkConnect never runs after the activity is destroyed.
        mHandler.removeCallbacks(checkConnectRunnable);
    }

    /**
     * Posted on mHandler by checkConnect and removed in doConnectSuccessLogic and onDestroy.
     */
    private Runnable checkConnectRunnable = new Runnable() {
        @Override
        public void run() {
            checkConnect();
        }
    };
}
