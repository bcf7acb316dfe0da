/*
 * The settings screen for the camera named by the "uid" extra. onCreate looks the device up in
 * DevicesManager, opens and connects its camera link through mAntsCamera, wires every row and
 * starts two loads: initView waits for the link, or on the China server asks the camera at once,
 * then fetches device info and the firmware version, which chain into the branch and update
 * queries. getSetting reads cam_video, whose state decides in onCameraOpenChange which sections
 * show. Switches send camera or server commands or open the PIN screen, and onActivityResult
 * applies each sub-screen's result by request code to the shared mDevice, switches and cached
 * info.
 */
package com.dorvania.yicamera.activity.camera.setting;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.H5Activity;
import com.dorvania.yicamera.activity.MainActivity;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.activity.ap.ApActivity;
import com.dorvania.yicamera.activity.camera.connection.ConfigWifiActivity;
import com.dorvania.yicamera.activity.camera.connection.SwitchWifiActivity;
import com.dorvania.yicamera.activity.camera.setting.alarm.CameraAlarmNotifyActivity2;
import com.dorvania.yicamera.activity.camera.setting.alarm.CameraRecoedDurationActivity;
import com.dorvania.yicamera.base.AntsCameraManagerProxy;
import com.dorvania.yicamera.base.FingerprintManagerHelper;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.base.YiHttpManager;
import com.dorvania.yicamera.bean.AlertSwitchInfo;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.DeviceServerInfo;
import com.dorvania.yicamera.bean.SimInfo;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.bean.YiEvent;
import com.dorvania.yicamera.constants.AppUrls;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.dialog.ChangeCameraNameDialog;
import com.dorvania.yicamera.event.StatusConfig;
import com.dorvania.yicamera.http.CloudApiClient;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.dorvania.yicamera.http.api.HttpClientFactory;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.dorvania.yicamera.permission.PermissionCallback;
import com.dorvania.yicamera.permission.PermissionUtil;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.region.RuntimeFlags;
import com.dorvania.yicamera.util.CameraUtil;
import com.dorvania.yicamera.util.GlideUtils;
import com.dorvania.yicamera.util.PackageUtil;
import com.dorvania.yicamera.view.LabelLayout;
import com.dorvania.yicamera.view.zjSwitch;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.uber.autodispose.AutoDispose;
import com.syvolin.base.RxBus;
import com.syvolin.base.bean.BaseObserver;
import com.dorvania.yicamera.bean.DeviceUpdateInfo;
import com.syvolin.base.bean.SettingInfo;
import com.syvolin.base.http.RetrofitUtil;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraManage;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.cloud.config.ParamsConst;
import com.syvolin.cloud.newCloud.activity.ChinaPurchaseActivity;
import com.syvolin.cloud.newCloud.bean.DeviceCloudInfo;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.syvolin.log.AntsLog;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the switch callback, onClick handles the taps of the rows registered with
 * setOnClickListener(this); the live and PIN rows route a tap through onSwitchChanged so that
 * tapping the row and flipping its switch behave alike.
 */
public class CameraSettingActivity extends SimpleBarRootActivity implements com.dorvania.yicamera.view.OnSwitchChangedListener {
    private static final String TAG = "CameraSettingActivity2";
    private static final int BIND_WEIXIN_CODE = 0x01;
    private String userid;
    /**
     * The device record for uid. onCreate finishes the screen when it is null, so later methods
     * dereference it freely; getDeviceCMInfo replaces it with the record read from the camera, and
     * request 2001 reloads it from DevicesManager.
     */
    private DeviceInfo mDevice;
    private ImageView mIVEditCameraName;
    private TextView tvCameraSettingName;
    /**
     * Key for every DevicesManager call and the suffix of the per-camera preference keys
     * ("PINCODE_FINGERPRINT", "freeze_time_start", "freeze_try_times"), so two cameras never share
     * a stored fingerprint key or freeze counter.
     */
    private String uid;
    /**
     * Filled by getServerDeviceInfo; stays null when that request fails or the camera lacks
     * recording-duration support. The video-length click then sends 6 as the duration, and
     * setServerDeviceInfo refuses to save.
     */
    private DeviceServerInfo mServerDeviceInfo;
    private String deviceId;
    private TextView tvCameraName;
    private TextView tvCameraDIDCopy;
    private TextView tvCameraUid;
    private TextView tvCopySucTips;
    /**
     * Set when the user is sent to the location settings or asked for the location permission;
     * onResume on API 27 and later then runs validLocation once and clears it, so returning from
     * settings resumes the Wi-Fi change.
     */
    private boolean goToSettings;
    /**
     * Set to true when a click leads to a cloud page: the myCloud row, the alarm-setting row and
     * rlUnlock.
     */
    private boolean goToCloud;
    private boolean isBindWeixin;
    //是否跳转到微信关联认证界面
    private boolean toWeixin;
    /**
     * Indicator of the llLive row. Its checked state is the camera's on/off state: handleSetting
     * loads it from cam_video, and onCameraOpenChange shows or hides most sections from it.
     */
    private zjSwitch swLive;
    private zjSwitch swVideo;
    /**
     * Checked while the camera has a PIN; checkPinCode sets it to the negation of the server's
     * checkDeviceBound answer, and the PIN results 2003 and 2005 put it back when the PIN screen
     * is cancelled.
     */
    private zjSwitch swPincode;
    private zjSwitch swWeixin;
    private zjSwitch swAppNotify;
    /**
     * Checked while a fingerprint key is stored under "PINCODE_FINGERPRINT" + uid; request 2022
     * stores the key and checks it, turning it off removes the key.
     */
    private zjSwitch swFingerprintPincode;
    /**
     * Firmware version string, taken from the camera info or asked from the camera;
     * handleDeviceVersion compares it as text against a fixed version.
     */
    private String currentVersion;
    private AlertSwitchInfo alertSwitch = new AlertSwitchInfo();
    /**
     * Accumulates what the update check needs and returns: firmwareVersion, regionBranch,
     * branchName, then the update fields copied in getUpdateInfo. The camera-setting row hands it
     * on to CameraSettingBaseActivity.
     */
    private DeviceUpdateInfo mDeviceUpdateInfo = new DeviceUpdateInfo();
    private LabelLayout llWeixinPublic;
    private LabelLayout llAlertMessage;
    private LabelLayout alertTime;
    private LabelLayout llCameraTimingPowerOnOff;
    private LabelLayout llCameraTimingPowerOnOff2;
    private LabelLayout llWeixin;
    private LabelLayout llAlarmVideo;
    private View llPincodeSetting;
    private View rlUnlock;
    private LabelLayout llNetworkMonitor;
    private LabelLayout llNetwork4G;
    private LabelLayout llNetwork4GNew;
    private LabelLayout myCloudLayout;
    private LabelLayout llLive;
    private LabelLayout llDormancy;
    private LabelLayout llAPPNotify;
    private LabelLayout llNetworkChange;
    private LabelLayout llNetworkInfo;
    private LabelLayout llAlarmSetting;
    private LabelLayout llNetworkSwitchWifi;
    private LabelLayout llSdcardRecord;
    private LabelLayout llVideoBackup;
    private LabelLayout llVideoLength;//自定义录制时长
    private LabelLayout llEchoShow;
    private LabelLayout llPincodeFingerprint;
    private LabelLayout llCameraRecordQuality;
    private LabelLayout llApMode;
    private TextView myCloudDescription;
    private TextView tvVideoLength;
    private TextView tvSdcardRecord;
    /**
     * Created on the main thread with the activity, so checkConnectRunnable and its delayed
     * retries run on the UI thread.
     */
    private Handler mHandler = new Handler();
    /**
     * With the 500 ms retry delay, the first check plus four retries span about two seconds
     * (checks at 0, 500, 1000, 1500 and 2000 ms); the fifth failed check gives up waiting and
     * loads anyway.
     */
    private final int MAX_CHECKCONNECT_TIMES = 4;
    /**
     * Number of delayed retries made by checkConnect so far; compared against
     * MAX_CHECKCONNECT_TIMES.
     */
    private int checkConnectTimes;
    /**
     * Built in onCreate from the signed-in user's token and token secret; the push and QR-code
     * requests go through it with userid and uid.
     */
    private CloudApiClient httpClient;
    /**
     * Ids passed to showLoading and dismissLoading so that the loading indicator started by one
     * request is dismissed by that request's callback; GET_SERVER_DEVICEINFO_ID is shown for CM
     * devices in initView and GET_DEVICEINFO_ID for the others.
     */
    private static final int GET_DEVICEINFO_ID = 1;
    private static final int GET_VERSION_ID = 2;
    private static final int GET_WEIXIN_PUSH_CODE = 2;
    private static final int GET_APP_PUSH_CODE = 3;
    private static final int GET_ALARM_ID = 4;
    private static final int SET_WEIXIN_PUSH_CODE = 5;
    private static final int SET_APP_PUSH_CODE = 6;
    private static final int GET_PINCODE = 5;
    private static final int DELETE_DEVICE = 6;
    private static final int CLOUD_STATE = 7;
    private static final int GET_SERVER_DEVICEINFO_ID = 8;
    private boolean sdUmoutSupport = false;
    /**
     * The camera link opened in onCreate from mDevice.toP2PDevice() and connected at once; every
     * camera command of this screen goes through its command helper, and its camera info caches
     * the device info and firmware version.
     */
    private AntsCamera mAntsCamera;


    /**
     * SD card total and free sizes copied from the camera's device-info reply in handleDeviceInfo
     * and passed to the SD record screen; they stay 0 until that reply has arrived.
     */
    private int sdTotalSize;//内存大小
    private int sdFreeSize;
    /**
     * The "NeedConnect" extra, true when absent, forwarded to the alert-message settings screen.
     */
    private boolean isNeedConnect;

    private DeviceCloudInfo deviceCloudInfo;
    /**
     * Taken from the "SUPPORT_PTZ" and "SUPPORT_ALARM_SOUND" extras, true when absent, and
     * forwarded to the base settings and alarm screens.
     */
    private boolean isSupportPtz = true;
    private boolean isSupportAlarmSound = true;
    /**
     * The SD recording mode. For new-timer devices setTimerVideoText reads 1 as all-time, 2 as
     * timer, 3 as event and any other value as off; for others 1 is all-time and anything else
     * event. It comes from record_mode, getTimerVideoDataNew or the SD record screen's result
     * 2030.
     */
    private int isAllDayRecord = 1;
    /**
     * JSON array text of the recording time plans built by generateRepeatDays, or "" when there
     * are none; passed to the SD record screen as "Timeperiods" and taken back from its result.
     */
    private String repeatDays;
    /**
     * Created in onCreate before checkPinCode runs; whether a fingerprint is available decides
     * whether the fingerprint-PIN row may appear at all.
     */
    private FingerprintManagerHelper fingerprintManagerHelper;
    /**
     * Wires the PIN rows and asks the server about the camera through checkDeviceBound, choosing
     * the client by isH18OrM20Mi. A true answer turns the PIN switch off and hides the
     * PIN-settings row; false turns it on, shows that row and, when a fingerprint is available,
     * shows the fingerprint row checked when a key is stored for this uid.
     */
    private void checkPinCode() {
        View llPincodeLayout = findView(R.id.llPincodeLayout);
        LabelLayout llPincode = (LabelLayout) findView(R.id.llPincode);
        llPincodeSetting = findView(R.id.llPincodeSetting);
        llPincodeFingerprint = (LabelLayout) findView(R.id.llPincodeFingerprint);
        llPincodeLayout.setVisibility(View.VISIBLE);
        llPincodeSetting.setOnClickListener(this);
        llPincode.setOnClickListener(this);
        swPincode = (zjSwitch) llPincode.getIndicatorView();
        swFingerprintPincode = (zjSwitch) llPincodeFingerprint.getIndicatorView();
        swPincode.setOnSwitchChangedListener(this);
        swFingerprintPincode.setOnSwitchChangedListener(this);
        HttpClientFactory.getClient(mDevice.isH18OrM20Mi()).checkDeviceBound(UserManager.getInstance().getUser().getUserAccount(), mDevice.DID, "", new ResultCallback<Boolean>() {
            @Override
            public void onResult(int resultCode, Boolean result) {
                swPincode.setChecked(!result);
                llPincodeSetting.setVisibility(result ? View.GONE : View.VISIBLE);
                // Example: answer false, fingerprint available, no stored key gives the
                // fingerprint row visible with its switch off; with fingerprint unavailable the
                // row keeps its layout visibility.
                if (!result) {
                    if (fingerprintManagerHelper.isFingerprintAvailable()) {
                        String fingerprintKey = PreferenceHelper.getInstance().getString("PINCODE_FINGERPRINT" + uid);
                        llPincodeFingerprint.setVisibility(View.VISIBLE);
                        swFingerprintPincode.setChecked(!TextUtils.isEmpty(fingerprintKey));
                    }
                }

            }

            @Override
            public void onResult(int i, Bundle state) {

            }
        });
    }

    /**
     * Runs when the opener passes "is_need_pin_code". A camera with a PIN (isSetPincode 1) sends
     * the user through the PIN check with request 1001, whose result either updates the link's
     * password or closes this screen.
     */
    private void checkPincodeSetting() {
        doInUI(new Runnable() {
            @Override
            public void run() {
                if (mDevice.isSetPincode == 1) {
                    Intent intent = new Intent(CameraSettingActivity.this, CameraPincodeSettingActivity.class);
                    intent.putExtra("uid", mDevice.UID);
                    intent.putExtra("pincodeType", "checkPincode");
                    startActivityForResult(intent, 1001);
                } else {
                    //PIN码开关是否是关闭状态
                    AntsLog.d(TAG, "checkPinCode uid=" + uid);
                    // Without a PIN the freeze state is reset to its defaults (start -1, tries 1),
                    // written only when it differs: a start of 0 or more, or tries of 2 or more,
                    // triggers the reset.
                    int freezeTime = PreferenceHelper.getInstance().getInt("freeze_try_times" + uid, 1);
                    if (PreferenceHelper.getInstance().getLong("freeze_time_start" + uid, -1L) >= 0 || freezeTime > 1) {
                        PreferenceHelper.getInstance().putLong("freeze_time_start" + uid, -1L);
                        PreferenceHelper.getInstance().putInt("freeze_try_times" + uid, 1);
                    }
                }
            }
        });

    }

    /**
     * Retry counter for the device-info query shared by getDeviceCMInfo and getYiCameraInfo; with
     * a limit of 2 a query runs at most three times before the screen falls back to the failure
     * layout.
     */
    private int getDeviceInfoTimes;
    private final int MAX_GET_DEVICEINFO_TIMES = 2;
    /**
     * True once checkDeviceUpdate answered with code 20000; the camera-setting row then passes the
     * whole update info instead of only the branch name.
     */
    private boolean getUpdateInfoSuccess = false;


    /**
     * Whether the old-style record plan is all-day, read by getTimerVidioData and returned by the
     * SD record screen; passed to that screen as "timerVideo".
     */
    private int isTimeAllDay = 1;

    /**
     * Reads the device record from the camera through DevicesManager; without a camera link it
     * does nothing. On the China server initView calls it for every device, so a failure there
     * retries through doConnectSuccessLogic, which may switch to getYiCameraInfo for non-CM
     * devices.
     */
    private void getDeviceCMInfo() {
        if (mAntsCamera == null) {
            return;
        }

        DevicesManager.getInstance().fetchDeviceInfoFromCamera(mAntsCamera, new DevicesManager.DeviceCallback() {
            @Override
            public void onSuccess(DeviceInfo deviceInfo) {
                dismissLoading(GET_SERVER_DEVICEINFO_ID);

                // The camera's record replaces the cached one before the rows are laid out, so
                // setViewVisible and the version query see the fresh capabilities.
                mDevice = deviceInfo;
                setViewVisible(deviceInfo);
                getCameraVersionInfo();
            }

            @Override
            public void onFailure(int errorId, String errorMsg) {
                // Example: the first failure finds the counter at 0 and retries, leaving it at 1;
                // the second retries and leaves 2; the third shows the offline toast and the
                // failure layout. The counter rises after the retry starts, which is fine because
                // the retry answers asynchronously.
                if (getDeviceInfoTimes < MAX_GET_DEVICEINFO_TIMES) {
                    doConnectSuccessLogic();
                    getDeviceInfoTimes++;
                } else {
                    getHelper().showToast(R.string.camera_add_hint37);
                    hideCameraLayout();
                    findView(R.id.llLive).setVisibility(View.GONE);
                }
                AntsLog.i(TAG, errorMsg);
            }
        });
    }

    /**
     * Shows the view when the flag is true, otherwise removes it from the layout (GONE, not
     * INVISIBLE).
     */
    public void judgeIsVisible(View view, boolean isSupport1) {
        if (isSupport1) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }
    /**
     * The 4G row needs both China as the country and 4G support; for example a 4G camera outside
     * China keeps the row hidden.
     */
    public void setViewVisible(DeviceInfo deviceInfo) {
        judgeIsVisible(llLive, deviceInfo.isSupportIpcam_onoff());
        judgeIsVisible(llVideoBackup, deviceInfo.isSupportBackup_mi());
        judgeIsVisible(llNetwork4GNew, RegionConfig.isChinaCountry() && deviceInfo.isSupport4G());
    }

    /**
     * Starts loading the device info. Off the China server a loading indicator is shown (keyed by
     * the device kind) and checkConnect polls the link first; on the China server the query starts
     * at once with no polling.
     */
    public void initView() {
        if (!RegionConfig.isChinaServer()) {
            if (mDevice.isDeviceCM()) {
                showLoading(GET_SERVER_DEVICEINFO_ID);
            } else {
                showLoading(GET_DEVICEINFO_ID);
            }
            mHandler.post(checkConnectRunnable);
        } else {
            getDeviceCMInfo();
        }

    }

    /**
     * Kept in a field so that doConnectSuccessLogic and onDestroy can remove pending runs with
     * removeCallbacks.
     */
    private Runnable checkConnectRunnable = new Runnable() {
        @Override
        public void run() {
            checkConnect();
        }
    };

    /**
     * Proceeds at once when the link is up; otherwise retries every 500 ms and, after
     * MAX_CHECKCONNECT_TIMES retries, proceeds anyway so that the device-info query runs and
     * reports its own failure.
     */
    private void checkConnect() {
        if (mAntsCamera.isConnected()) {
            AntsLog.d(TAG, "连接成功");
            doConnectSuccessLogic();
        }
        else {
            if (checkConnectTimes < MAX_CHECKCONNECT_TIMES) {
                AntsLog.d(TAG, "继续等待");
                mHandler.postDelayed(checkConnectRunnable, 500);
                checkConnectTimes++;
            } else {
                AntsLog.d(TAG, "等待超时");
                doConnectSuccessLogic();
            }
        }
    }

    private void doConnectSuccessLogic() {
        // Removes any queued poll, so a retry coming from a failed query never leaves a second
        // polling chain running beside it.
        mHandler.removeCallbacks(checkConnectRunnable);
        if (mDevice.isDeviceCM()) {
            getDeviceCMInfo();
        } else {
            getYiCameraInfo();
        }
    }




    /**
     * Fetches the device settings and then lays out the screen from mDevice on success and on
     * error alike, so a failed fetch still shows the switch and sections from the cached settings;
     * the reply object itself is not read here.
     */
    private void getSetting() {
        showLoading();
        DevicesManager.getInstance().fetchDeviceSettings(uid)
                .observeOn(AndroidSchedulers.mainThread())//在主线程回调
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(new BaseObserver<JSONObject>() {
                    @Override
                    public void onNext(JSONObject result) {
                        dismissLoading();
                        handleSetting();
                        handleDeviceInfo();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        dismissLoading();
                        handleSetting();
                        handleDeviceInfo();
                    }
                });
    }

    /**
     * Shows the cloud-service state in the myCloud row's description and picks what a tap does.
     * Outcomes: no start or end time means no subscription; times but unbound means not activated,
     * opening the single-device cloud page; bound and in service opens "/cloud/my" for request
     * 2002; bound but expired shows expired.
     */
    private void getCloudStateInternational() {
        CloudManager.getInstance().queryDeviceCloudInfo(mDevice.UID)
                .observeOn(AndroidSchedulers.mainThread())//在主线程回调
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(new BaseObserver<DeviceCloudInfo>() {
                    @Override
                    public void onNext(DeviceCloudInfo result) {
                        deviceCloudInfo = result;
                        myCloudLayout.setGravity(Gravity.CENTER);
                        myCloudDescription.setTextColor(getResources().getColor(R.color.white));
                        long startTime = result.getStartTime();
                        long endTime = result.getEndTime();
                        // Example: start 0 and end 0 show the "no data" text in China and the "no
                        // subscription" text elsewhere, and no click listener is set in this
                        // branch.
                        if (startTime == 0 || endTime == 0) {
                            if (RegionConfig.isChinaCountry()) {
                                myCloudDescription.setText(R.string.cloud_order_service_no_data);
                            } else {
                                myCloudDescription.setText(R.string.cloud_noSubscription);
                            }
                        } else {
                            if (!result.hasBind()) {//没绑定默认是未激活
                                myCloudDescription.setText(R.string.cloud_noSubscription);
                                myCloudDescription.setBackgroundResource(R.drawable.tv_not_activated_cloud_bg);
                                myCloudDescription.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        CloudManager.getInstance().openSingleDeviceCloudPage();
                                    }
                                });
                            } else {
                                if (result.isInService()) {//绑定了且在服务期
                                    myCloudDescription.setText(R.string.cloud_order_service_using);
                                    myCloudDescription.setBackgroundResource(R.drawable.tv_using_cloud_bg);
                                    myCloudDescription.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            ARouter.getInstance().build("/cloud/my", ParamsConst.getRouteGroup()).withString("uid", uid).navigation(CameraSettingActivity.this, 2002);
                                        }
                                    });
                                } else {//绑定了，但已过期
                                    myCloudDescription.setText(R.string.cloud_couponExpired);
                                    myCloudDescription.setBackgroundResource(R.drawable.tv_expired_cloud_bg);
                                    // In the expired case the whole row takes the click rather
                                    // than only the description; it opens the same page with
                                    // request 2002.
                                    myCloudLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            ARouter.getInstance().build("/cloud/my", ParamsConst.getRouteGroup()).withString("uid", uid).navigation(CameraSettingActivity.this, 2002);
                                        }
                                    });
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        deviceCloudInfo = null;
                        // Only an API error with code 50004 changes the view, showing the
                        // not-activated look; any other error keeps whatever text the row had.
                        if (e instanceof RetrofitUtil.APIException) {
                            RetrofitUtil.APIException apiException = (RetrofitUtil.APIException) e;
                            if (apiException.code == 50004) {
                                if (CloudManager.getInstance().isNewUser()) {
                                    AntsLog.d(TAG, "onError");
                                }
                                myCloudDescription.setText(R.string.cloud_noSubscription);
                                myCloudDescription.setTextColor(getResources().getColor(R.color.white));
                                myCloudDescription.setBackgroundResource(R.drawable.tv_not_activated_cloud_bg);
                                myCloudDescription.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        CloudManager.getInstance().openSingleDeviceCloudPage();
                                    }
                                });
                            }
                        }

                    }
                });
    }

    /**
     * Copies the SD state from the camera's device-info reply into mDevice and the size fields,
     * lays out the SD, AP-mode and alarm rows, then re-applies the sections and uploads the status
     * through onCameraOpenChange with the current switch state.
     */
    private void handleDeviceInfo() {
        mDevice.isLiveOn = swLive.isChecked();
        // The reply is cached in the camera info only after the camera answered; without it the SD
        // fields keep their earlier values and only the layout steps run.
        if (mAntsCamera.getCameraInfo() != null && mAntsCamera.getCameraInfo().deviceInfo != null) {
            AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp sMsgAVIoctrlDeviceInfoResp = mAntsCamera.getCameraInfo().deviceInfo;
            mDevice.sdStatus = sMsgAVIoctrlDeviceInfoResp.tfstat;
            sdTotalSize = sMsgAVIoctrlDeviceInfoResp.total;
            sdFreeSize = sMsgAVIoctrlDeviceInfoResp.free;
            // Devices on the new timer record get their mode from getTimerVideoDataNew, so here
            // only the others take record_mode, e.g. 1 shows the all-time text.
            if (!mDevice.isSupportNewTimerRecord()) {
                isAllDayRecord = sMsgAVIoctrlDeviceInfoResp.record_mode;
                setTimerVideoText(isAllDayRecord);
            }
        }
        setSDstatus();

        // The AP-mode row is shown and made clickable only for devices that support it; it is
        // never hidden here.
        if (mDevice.isSupportApMode()) {
            llApMode.setVisibility(View.VISIBLE);
            llApMode.setOnClickListener(this);
        }
        AntsLog.i(TAG, "getTimerVidioData  handleDeviceInfo: isTimeAllDay：" + isTimeAllDay);
        if (!RegionConfig.isChinaCountry()) {
            if (!mDevice.isDeviceH18()) {
                findViewById(R.id.llAlarmLayout).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.llAlarmLayout).setVisibility(View.GONE);
            }
        }
        onCameraOpenChange(swLive.isChecked());
    }

    private void handleDeviceVersion() {
        if (RegionConfig.isChinaCountry() && (mDevice.isDeviceH18() || mDevice.isSupportGroupLive())) {
            if (mDevice.isDeviceH18() && !TextUtils.isEmpty(currentVersion) && currentVersion.compareTo("1.8.5.1E_201504101745") > 0) {
            } else {
                findViewById(R.id.llAlarmLayout).setVisibility(View.GONE);
            }
        }
    }

    /**
     * cam_video 1 means the camera is on; any other value, including a missing setting, leaves the
     * switch off. mDevice is updated before the sections follow the new state.
     */
    private void handleSetting() {
        swLive.setChecked(mDevice.getIntSetting(SettingInfo.cam_video)==1);
        mDevice.isLiveOn = swLive.isChecked();
        onCameraOpenChange(swLive.isChecked());
    }

    /**
     * Failure layout used when the camera is offline or the device-info query gave up: headers and
     * sections go, loading indicators are dismissed and the failure text shows. Every caller in
     * this class then hides llLive too.
     */
    private void hideCameraLayout() {
        findView(R.id.tvBase).setVisibility(View.GONE);
        findView(R.id.tvAlarmSetting).setVisibility(View.GONE);
        findView(R.id.tvOtherSetting).setVisibility(View.GONE);
        findView(R.id.tvValueAddedService).setVisibility(View.GONE);

        dismissAllLoading();
        findView(R.id.llLive).setVisibility(View.VISIBLE);
        findView(R.id.llDeviceInfo).setVisibility(View.GONE);
        findView(R.id.llAlarmLayout).setVisibility(View.GONE);
        findView(R.id.llAlarmSetting).setVisibility(View.GONE);
        findView(R.id.llCloudLayout).setVisibility(View.GONE);
        findView(R.id.tvGetCameraInfoFail).setVisibility(View.VISIBLE);
        findView(R.id.llApMode).setVisibility(View.GONE);
        findView(R.id.llSDCardLayout).setVisibility(View.GONE);
        // An H21 still offers the Wi-Fi switch, under the other-settings section, while the
        // network monitor row is hidden.
        if (mDevice.isDeviceH21()) {
            findView(R.id.llNetworkMonitor).setVisibility(View.GONE);
            findView(R.id.llNetworkSwitchWifi).setVisibility(View.VISIBLE);
            findView(R.id.llOtherSetting).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.llOtherSetting).setVisibility(View.GONE);
        }
    }

    // 根据摄像头开关状态显示或隐藏各设置项，并上报开关状态
    private void onCameraOpenChange(boolean isOpen) {
        // Every header and section below follows isOpen, and the failure text is hidden because a
        // state is now known.
        findView(R.id.llDeviceInfo).setVisibility(isOpen ? View.VISIBLE : View.GONE);
        findView(R.id.tvBase).setVisibility(isOpen ? View.VISIBLE : View.GONE);
        findView(R.id.llAlarmSetting).setVisibility(isOpen ? View.VISIBLE : View.GONE);
        findView(R.id.tvAlarmSetting).setVisibility(isOpen ? View.VISIBLE : View.GONE);
        findView(R.id.tvOtherSetting).setVisibility(isOpen ? View.VISIBLE : View.GONE);
        findView(R.id.tvGetCameraInfoFail).setVisibility(View.GONE);
        if (!mDevice.isSupportGroupLive()) {
            findView(R.id.llAlarmLayout).setVisibility(isOpen ? View.VISIBLE : View.GONE);
            findView(R.id.llAlarmMessageSetting).setVisibility(isOpen ? View.VISIBLE : View.GONE);
        } else {
            findView(R.id.llAlarmMessageSetting).setVisibility(View.GONE);
            findView(R.id.llAlarmLayout).setVisibility(View.GONE);
        }
        showOrDismissSDCardLayout(isOpen);
        // The cloud section needs the first-launch flag, an open camera and cloud support;
        // otherwise it hides and the value-added header follows isOpen alone. Example: camera on
        // but flag false hides the cloud section yet shows the header.
        if (RuntimeFlags.firstLaunchFlag && isOpen && mDevice.isSupportCloudDevice()) {
            findView(R.id.llCloudLayout).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.llCloudLayout).setVisibility(View.GONE);
            findView(R.id.tvValueAddedService).setVisibility(isOpen ? View.VISIBLE : View.GONE);
        }
        // A 4G device hides both the cloud section and its header, whatever the steps above chose.
        if (mDevice != null && mDevice.isSupport4G()) {
            findView(R.id.llCloudLayout).setVisibility(View.GONE);
            findView(R.id.tvValueAddedService).setVisibility(View.GONE);
        }
        // isShowNetworkLayout reads the visibility the rows got in onCreate, so the other-settings
        // section shows only when the camera is open and a network row is visible.
        if (isOpen && isShowNetworkLayout()) {
            findView(R.id.llOtherSetting).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.llOtherSetting).setVisibility(View.GONE);
        }
        // Uploads "1" or "0" for on and off through setDeviceName; both callbacks only log, so a
        // failed upload leaves the screen unchanged.
        YiHttpManager.setDeviceName(uid, isOpen ? "1" : "0", new ResultCallback<Boolean>() {
            @Override
            public void onResult(int errorCode, Bundle state) {
                AntsLog.d(TAG, " uploadCameraStatus: onFailure ");
            }

            @Override
            public void onResult(int errorCode, Boolean result) {
                AntsLog.d(TAG, " uploadCameraStatus: " + result);
            }
        });
    }

    /**
     * Loads the server-side device info used for the recording duration. The failure callback does
     * nothing, leaving mServerDeviceInfo null, which the video-length row and setServerDeviceInfo
     * handle.
     */
    private void getServerDeviceInfo() {
        DevicesManager.getInstance().getServerDeviceInfo(uid, new ResultCallback<DeviceServerInfo>() {
            @Override
            public void onResult(int resultCode, Bundle state) {

            }

            @Override
            public void onResult(int i, DeviceServerInfo deviceServerInfo) {
                mServerDeviceInfo = deviceServerInfo;
                if (mServerDeviceInfo != null) {
                    AntsLog.d("getServerDeviceInfo", "------- " + mServerDeviceInfo.appParam);
                    tvVideoLength.setText(getString(R.string.cameraSetting_video_length, mServerDeviceInfo.recordConfig.videoRecordLength));
                }
            }
        });
    }

    /**
     * Opens the PIN screen in one of four modes, each with its own request code: 0 set (2003), 1
     * reset (2004), 2 clear (2005), 3 check for enabling fingerprint (2022). Any other value
     * builds the intent but opens nothing.
     */
    private void gotoPincodeActivity(int pinType) {
        AntsLog.d("pincode", "pinType:" + pinType);
        Intent intent = new Intent(CameraSettingActivity.this, CameraPincodeSettingActivity.class);
        intent.putExtra("uid", mDevice.UID);
        if (pinType == 0) {
            intent.putExtra("pincodeType", "setPincode");
            startActivityForResult(intent, 2003);
        } else if (pinType == 1) {
            intent.putExtra("pincodeType", "resetPincode");
            startActivityForResult(intent, 2004);
        } else if (pinType == 2) {
            intent.putExtra("pincodeType", "clearPincode");
            startActivityForResult(intent, 2005);
        } else if (pinType == 3) {
            intent.putExtra("pincodeType", "checkPincode");
            intent.putExtra("openFingerprintType", true);
            startActivityForResult(intent, 2022);

        }
    }

    /**
     * Opens the Wi-Fi setup in change-Wi-Fi mode for this camera; it is reached once both the
     * location service and the location permission are on.
     */
    private void next() {
        Intent intent = new Intent();
        intent.setClass(this, ConfigWifiActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an instance of ConfigWifiActivity already on the task
        // stack, clearing the screens above it, instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra( "INTENT_CHANGE_WIFI", true);
        intent.putExtra("uid", uid);
        startActivity(intent);
    }

    /**
     * Opens the wake-up duration screen with the stored pir_record_duration_time, mapping 6 to 0:
     * a stored 6 opens as 0, a stored 3 opens as 3. The choice returns through request 9002 and
     * setWakeUp.
     */
    private void getWakeUp() {
        int newDormancy = mDevice.getIntSetting(SettingInfo.pir_record_duration_time);
        Intent intent = new Intent(this, CameraSettingWakeUpActivity.class);
        intent.putExtra("result", newDormancy == 6 ? 0 : newDormancy);
        startActivityForResult(intent, 9002);
    }

    /**
     * Writes the chosen value to pir_record_duration_time; the reply is ignored and this observer
     * adds no error handling of its own.
     */
    private void setWakeUp(int type) {
        DevicesManager.getInstance().setDeviceSettingInt(uid, SettingInfo.pir_record_duration_time, type).as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(new BaseObserver<JSONObject>() {
                    @Override
                    public void onNext(JSONObject result) {
                    }
                });
    }

    /**
     * Sends cam_video (1 = on, 0 = off) to the device settings. On error the switch is rolled
     * back and a failure toast is shown. The statistics event is
     * reported at once, before the reply arrives.
     */
    private void resolveCameraSwitch(final boolean checked) {
        showLoading();
        AntsLog.e(TAG, "start do open close " + System.currentTimeMillis());
        // The setting value is 1 for on and 0 for off; the switch has already moved, so success
        // needs no view change.
        DevicesManager.getInstance().setDeviceSettingInt(uid, SettingInfo.cam_video, checked ? 1 : 0)
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(new BaseObserver<JSONObject>() {
                    @Override
                    public void onNext(JSONObject result) {
                        dismissLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        dismissLoading();
                        swLive.setChecked(!checked);
                        getHelper().showToast(R.string.set_failed);
                    }
                });
        StatisticHelper.reportCameraOnOff(this, checked);
    }

    /**
     * Routes a switch change: the live switch sends the on/off setting, the PIN switch opens the
     * PIN screen to set or clear, and the fingerprint switch opens the PIN check or drops the
     * stored key.
     */
    @Override
    public void onSwitchChanged(zjSwitch swButton, boolean checked) {
        if (swButton == swLive) {
            //如果开启就发开指令
            if (!checked && mDevice.isSupportLapse_video()) {
                // Turning the camera off on a time-lapse device first asks the camera whether a
                // time-lapse is running, so that one is not cut off without a prompt.
                mAntsCamera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse() {
                    @Override
                    public void onResult(Object result) {
                        AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp resp = (AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp) result;
                        // Example: 120 seconds of time-lapse left opens the dialog; 0 sends the
                        // off setting at once.
                        if (resp.v1_lapse_left_time > 0) {
                            getHelper().showDialog(R.string.camera_player_close_camera_timelapsed,
                                    R.string.camera_setting_infrared_des_close, R.string.camera_alarm_customize_cancel,
                                    new DialogButtonListener() {
                                        @Override
                                        public void onPositive(SimpleDialogFragment dialog) {
                                            // The positive button flips the switch back on, so the
                                            // camera stays on and the time-lapse goes on.
                                            swLive.setChecked(!swLive.isChecked());
                                        }

                                        @Override
                                        public void onNegative(SimpleDialogFragment dialog) {
                                            // The negative button stops the time-lapse first;
                                            // stopTimelapsedPhotography turns the camera off only
                                            // after the status upload answers.
                                            stopTimelapsedPhotography();
                                        }
                                    });
                        } else {
                            resolveCameraSwitch(checked);
                        }
                    }

                    // When the info query fails, no command is sent and the switch goes back to
                    // its previous position.
                    @Override
                    public void onError(int cmd) {
                        swLive.setChecked(!checked);
                        getHelper().showToast(R.string.set_failed);
                    }
                });
            } else {
                resolveCameraSwitch(checked);
            }
        } else if (swButton == swPincode) {
            // Switching on opens set mode (2003) and switching off opens clear mode (2005); each
            // result puts the switch back if the PIN screen is cancelled.
            if (checked) {
                gotoPincodeActivity(0);
            } else {
                gotoPincodeActivity(2);
            }

            StatisticHelper.reportStringBoolEvent(this, "PINSettingResult", swPincode.isChecked());
        } else if (swButton == swFingerprintPincode) {
            if (checked) {
                gotoPincodeActivity(3);
            } else {
                // Turning fingerprint off needs no check and drops the key at once, while turning
                // it on waits for request 2022.
                PreferenceHelper.getInstance().remove("PINCODE_FINGERPRINT" + uid);
            }
        }
    }


    /**
     * The dialog is prefilled with the current nickname; an unchanged name reports success without
     * a request, and a new one goes to updateDeviceNameToServer.
     */
    private void showInputCameraNameDialog() {
        changeCameraNameDialog = new ChangeCameraNameDialog();
        changeCameraNameDialog.setOnDialogClickListener(new ChangeCameraNameDialog.OnDialogClickListener() {
            @Override
            public void fillPreText() {
                if (!TextUtils.isEmpty(mDevice.nickName)) {
                    changeCameraNameDialog.setPreText(mDevice.nickName);
                }
            }

            @Override
            public void clickOk(final String name) {
                if (mDevice != null) {
                    if (name.equals(mDevice.nickName)) {
                        getHelper().showToast(R.string.set_success);
                    } else {
                        updateDeviceNameToServer(name);
                    }
                }
            }
        });
        changeCameraNameDialog.show(getSupportFragmentManager(), "TAG");
    }

    private void updateDeviceNameToServer(final String name) {
        showLoading(GET_DEVICEINFO_ID);
        // The lambda's third parameter shadows the mDevice field inside this callback; the label
        // changes only when the server accepted the name.
        DevicesManager.getInstance().setNickName(mDevice, name, (result, i, mDevice) -> {
            dismissLoading(GET_DEVICEINFO_ID);
            if (result) {
                tvCameraSettingName.setText(name);
                getHelper().showToast(R.string.set_success);
            } else {
                getHelper().showToast(R.string.set_failed);
            }
        });
    }

    private ChangeCameraNameDialog changeCameraNameDialog = null;

    @Override
    public void onClick(View view) {
        HashMap<String, String> map = new HashMap<>();
        // One intent carrying uid is shared by the cases that only set a target class on it; cases
        // needing other extras build their own intents.
        Intent intent = new Intent();

        intent.putExtra("uid", uid);
        switch (view.getId()) {
            // The duration screen gets the saved length, or 6 when the server info never loaded,
            // and answers through request 10001.
            case R.id.llVideoLength:
                Intent intent1 = new Intent(this, CameraRecoedDurationActivity.class);
                intent1.putExtra("uid", mDevice.UID);
                if (mServerDeviceInfo != null) {
                    intent1.putExtra("RECORD_DURATION_KEY", mServerDeviceInfo.recordConfig.videoRecordLength);
                } else {
                    intent1.putExtra("RECORD_DURATION_KEY", 6);
                }
                startActivityForResult(intent1, 10001);
                break;
            // This row only records that the cloud was visited; its visible action is the listener
            // set on its description in getCloudStateInternational.
            case R.id.myCloud:
                goToCloud = true;
                break;
            case R.id.mIVEditCameraName:
                showInputCameraNameDialog();
                break;
            case R.id.tvCameraDIDCopy:
                map.put("YiPage_SettingList_camera_Copy number_click", "success");
                StatisticHelper.reportEvent(this, "YiPage_SettingList_camera_name_click", map);
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the shown device id, not uid, and shows a custom toast; with no id
                // nothing is copied and no toast appears.
                if (mDevice != null && !TextUtils.isEmpty(mDevice.showDid)) {
                    cmb.setText("" + mDevice.showDid);
                    Toast toast = new Toast(this);
                    View view1 = View.inflate(this, R.layout.tv_copy_toast, null);
                    tvCopySucTips = (TextView) view1.findViewById(R.id.tvCopySucTips);
                    tvCopySucTips.setText(R.string.cameraSetting_name_hint_copySuccess);
                    toast.setView(view1);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, -420);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.show();
                }
                break;
            case R.id.llVideoBackup:
                intent.setClass(this, CameraVideoBackupActivity.class);
                startActivity(intent);
                break;
            // AP mode answers through request 2023, and a RESULT_OK there closes this screen.
            case R.id.llApMode:
                intent.putExtra("uid", uid);
                intent.setClass(this, ApActivity.class);
                startActivityForResult(intent, 2023);
                break;
            case R.id.alertTime:
                getWakeUp();
                break;
            // Deletion happens only after the confirm dialog in doDeleteDevice; the event is
            // reported at the tap.
            case R.id.btnCameraRemove:
                map.put("YiPage_SettingList_camera_delete_click", "success");
                StatisticHelper.reportEvent(this, "YiPage_SettingList_click", map);
                doDeleteDevice();
                break;
            case R.id.llPincodeSetting:
                gotoPincodeActivity(1);
                break;
            case R.id.llAlarmMessageSetting:
                intent.setClass(this, CameraAlertMessageSettingActivity.class);
                intent.putExtra("NeedConnect", isNeedConnect);
                intent.putExtra("uid", uid);
                startActivity(intent);
                break;
            case R.id.llCameraSetting:
                intent.setClass(this, CameraSettingBaseActivity.class);
                intent.putExtra("SUPPORT_PTZ", isSupportPtz);
                // With a successful update check the full update info goes as a parcelable in
                // "bundle"; otherwise only the branch name goes as "sname", which is null when the
                // branch query has not answered.
                if (getUpdateInfoSuccess) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("CAMERA_UPDATE_INFO_PARCELABLE", mDeviceUpdateInfo);
                    intent.putExtra("bundle", bundle);
                } else {
                    AntsLog.E("put sname = "  + mDeviceUpdateInfo.branchName);
                    intent.putExtra("sname", mDeviceUpdateInfo.branchName);
                }
                map.put("YiPage_SettingList_camera_setting_click", "success");
                StatisticHelper.reportEvent(this, "YiPage_SettingList_click", map);
                startActivity(intent);
                break;
            case R.id.llAlarmSetting:
                // Cameras that can still be added, in China, open the cloud alarm-video page; all
                // others open the local alarm settings, which need the alarm-sound flag.
                if (DevicesManager.getInstance().canAddDevice(uid) && RegionConfig.isChinaCountry()) {
                    StatisticHelper.reportEvent(this, "YiPage_Setting_right_click", new HashMap<String, String>());
                    CloudManager.getInstance().openAlarmVideoPage(null, uid);
                } else {
                    // A baby camera's alarm settings add its cry, temperature and humidity alerts.
                    intent.setClass(this, mDevice.babyCamSupport() ? BabyCamAlarmSetting.class : CameraAlarmNotifyActivity2.class);
                    intent.putExtra("SUPPORT_ALARM_SOUND", isSupportAlarmSound);
                    startActivity(intent);
                }
                goToCloud = true;
                break;
            case R.id.llNetworkSwitchWifi:
                // The camera is told to switch Wi-Fi (argument 2, no callback) before the switch
                // screen opens, so the command goes out even if that screen is left at once.
                mAntsCamera.getCommandHelper().switchWifi(2, null);
                Intent intent2 = new Intent(this, SwitchWifiActivity.class);
                intent2.putExtra("uid", uid);
                startActivity(intent2);
                break;
            case R.id.llNetwork4GNew:
                try {
                    showLoading();
                    // Asks the server for the camera's SIM usage. The request is wrapped in try so
                    // that a failure to build it, such as a missing user, only logs.
                    HttpClientFactory.getClient(false).reportUsage(UserManager.getInstance().getUser().getUserAccount(), uid, new ResultCallback<SimInfo>() {
                        @Override
                        public void onResult(int errorCode, SimInfo result) {
                            dismissLoading();
                            AntsLog.e(TAG, "get4GCardContentNew success:" + errorCode);
                            // Example: code 20000 with isSystemCard 1 opens the traffic page with
                            // the card's iccid and iccidSource in the query; a result with an
                            // empty iccid opens the 4G traffic screen; any other result shows a
                            // toast.
                            if (errorCode == 20000 && result != null && result.isSystemCard == 1) {
                                Intent intent = new Intent(CameraSettingActivity.this, ChinaPurchaseActivity.class);
                                intent.putExtra("path", AppUrls.trafficQueryUrl + "?queryCode=" + result.iccid + "&iccidSource=" + result.iccidSource);
                                startActivity(intent);
                            } else {
                                if (result != null && TextUtils.isEmpty(result.iccid)) {
                                    Intent intent = new Intent(CameraSettingActivity.this, Camera4GTrafficNewActivity.class);
                                    intent.putExtra("uid", uid);
                                    startActivity(intent);
                                } else {
                                    getHelper().showToast(R.string.camera_list_hint1);
                                }
                            }
                        }

                        @Override
                        public void onResult(int errorCode, Bundle state) {
                            dismissLoading();
                            AntsLog.e(TAG, "onFailure errorCode:" + errorCode);
                            // Only codes 50021 and 50035 show a toast; other failures just dismiss
                            // the loading indicator.
                            if (errorCode == 50021 || errorCode == 50035) {
                                getHelper().showToast(R.string.camera_list_hint1);
                            }
                        }
                    });
                } catch (Exception e) {
                    AntsLog.E(e.toString());
                }
                break;
            case R.id.llInteraction:
                intent.setClass(this, CameraIntelligentGestureActivity.class);
                startActivity(intent);
                break;
            case R.id.llNetworkMonitor:
                intent.setClass(this, CameraNetWorkSettingActivity.class);
                intent.putExtra("uid", uid);
                startActivity(intent);
                break;
            case R.id.llPincode: {
                map.put("YiPage_SettingList_PIN_Setting_click", "success");
                StatisticHelper.reportEvent(this, "YiPage_SettingList_click", map);
                // The listener runs with the new state first and the switch flips after, so a row
                // tap acts like flipping the switch.
                onSwitchChanged(swPincode, !swPincode.isChecked());
                swPincode.setChecked(!swPincode.isChecked());
                break;
            }
            case R.id.llLive:
                map.put("YiPage_SettingList_open_camera_click", "success");
                StatisticHelper.reportEvent(this, "YiPage_SettingList_click", map);
                onSwitchChanged(swLive, !swLive.isChecked());
                swLive.setChecked(!swLive.isChecked());
                break;
            case R.id.llCameraTimingPowerOnOff:
            case R.id.llCameraTimingPowerOnOff2:
                intent.setClass(this, CameraSchedulePowerActivity.class);
                // Type 0 is sent for battery-powered cameras and 1 for the rest; both timing rows
                // open the same screen.
                if (mDevice != null && mDevice.poweredByBattery()) {
                    intent.putExtra("type", 0);
                }else {
                    intent.putExtra("type", 1);
                }
                startActivity(intent);
                break;
            case R.id.llEchoShow:
                intent.setClass(this, H5Activity.class);
                // Opens the Echo Show web page on the app host with uid; this row is hidden on the
                // China server.
                intent.putExtra("path", AppUrls.getHost() + "/h5/iot/index.html?#/echoShow");
                intent.putExtra("uid", uid);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    /**
     * True when any of the three network rows is visible, in which case onCameraOpenChange shows
     * the other-settings section for an open camera.
     */
    private boolean isShowNetworkLayout() {
        if (llNetworkMonitor.getVisibility() == View.VISIBLE ||
                llNetworkSwitchWifi.getVisibility() == View.VISIBLE ||
                llNetwork4GNew.getVisibility() == View.VISIBLE)
            return true;
        else
            return false;
    }

    private void doDeleteDevice() {
        getHelper().showConfirmDialog(R.string.sure_to_delete_device, new DialogButtonListener() {
            @Override
            public void onPositive(SimpleDialogFragment dialog) {
                // With a camera link the camera is reset (no callback) and the server deletion
                // starts; without one nothing is deleted but the event is still reported, with
                // whether the opener came from the offline dialog.
                if (mAntsCamera != null) {
                    mAntsCamera.getCommandHelper().resetDevice(null);
                    startDeleteMyDevice();
                }
                boolean fromOfflineDialog = getIntent().getBooleanExtra("fromOfflineDialog", false);
                StatisticHelper.reportDeleteDevice(CameraSettingActivity.this, mDevice.model, fromOfflineDialog);

            }

            @Override
            public void onNegative(SimpleDialogFragment dialog) {

            }
        });
    }

    /**
     * Removes the device on the server. On success it posts StatusConfig on the bus, stops and
     * disconnects the link, drops it from the camera manager and returns to MainActivity,
     * finishing this screen; on failure it only shows a toast.
     */
    private void startDeleteMyDevice() {
        showLoading(DELETE_DEVICE);
        DevicesManager.getInstance().deleteDevice(mDevice, new DevicesManager.ResultCallback<Void>() {
            @Override
            public void handleCallBack(boolean success, int errorCode, Void v) {
                dismissLoading(DELETE_DEVICE);
                if (success) {
                    RxBus.getInstance().post(new StatusConfig());
                    mAntsCamera.stopPlay();
                    mAntsCamera.disconnect();
                    AntsCameraManage.remove(mAntsCamera.getUID());
                    getHelper().showMessage(mDevice.UID + "CAMERA_IS_INVERSION");
                    getHelper().showToast(R.string.success_to_delete_device);
                    // CLEAR_TOP with SINGLE_TOP returns to the existing MainActivity and clears
                    // the screens of the deleted camera above it.
                    Intent intent = new Intent(CameraSettingActivity.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    AntsLog.d(TAG, "unbind device fail");
                    getHelper().showToast(R.string.failed_to_remove_device);
                }
            }
        });
    }

    /**
     * Applies each sub-screen's result by request code: 2001 SD state, 2002 cloud, 2017 name,
     * 2003, 2004 and 2005 PIN set, reset and clear, 1001 PIN check, 2022 fingerprint, 2023 AP
     * mode, 10001 duration, 9002 wake-up, 2030 SD recording, 2031 quality.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2001 && resultCode == RESULT_OK) {
            mDevice = DevicesManager.getInstance().getDeviceByUid(uid);
            setSDstatus();
        } else if (requestCode == 2002 && resultCode == RESULT_OK) {
            // The cloud page may return a state text for the row; returning OK without data closes
            // this screen with OK as well.
            if(null != data){
                String resultString = data.getStringExtra("cloudDeviceState");
                if (!TextUtils.isEmpty(resultString)) {
                    myCloudDescription.setText(resultString);
                }
            }else{
                setResult(RESULT_OK);
                finish();
            }
        } else if (requestCode == 2017 && resultCode == RESULT_OK) {
            if (data != null) {
                AntsLog.E("ap result ok");
                String name = data.getStringExtra("CAMERA_SETTING_NAME");
                tvCameraName.setText(name);
            }
        } else if (requestCode == 2005) {
            if (resultCode == RESULT_OK) {
                if (swFingerprintPincode != null && swFingerprintPincode.isChecked()) {
                    swFingerprintPincode.setChecked(false);
                    PreferenceHelper.getInstance().remove("PINCODE_FINGERPRINT" + uid);
                }
                if (llPincodeSetting != null)
                    llPincodeSetting.setVisibility(View.GONE);
                if (llPincodeFingerprint != null)
                    llPincodeFingerprint.setVisibility(View.GONE);
            } else {
                if (swPincode != null)
                    swPincode.setChecked(true);
            }

        } else if (requestCode == 2003) {
            if (resultCode == RESULT_OK) {
                if (llPincodeSetting != null) {
                    llPincodeSetting.setVisibility(View.VISIBLE);
                }
                if (fingerprintManagerHelper.isFingerprintAvailable()) {
                    if (llPincodeFingerprint != null) {
                        llPincodeFingerprint.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (swPincode != null)
                    swPincode.setChecked(false);
            }
        } else if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                // The check passed: the link gets mDevice.viewPassword when it uses a different
                // one.
                if (!mAntsCamera.isSamePasswrod(mDevice.viewPassword)) {
                    AntsLog.d(TAG, "updatePassword:" + mDevice.viewPassword);
                    mAntsCamera.updatePassword(mDevice.viewPassword);
                }
            } else {
                // Any result other than OK, including back, closes the settings, so they open only
                // after the PIN check.
                finish();
            }
        } else if (requestCode == 2022) {
            if (resultCode == RESULT_OK) {
                if (swFingerprintPincode != null) {
                    swFingerprintPincode.setChecked(true);
                    PreferenceHelper.getInstance().putString("PINCODE_FINGERPRINT" + uid, mDevice.pinCode);
                }
            } else {
                if (swFingerprintPincode != null) {
                    swFingerprintPincode.setChecked(false);
                }
            }
        } else if (requestCode == 2004) {
            if (resultCode == RESULT_OK) {
                if (fingerprintManagerHelper.isFingerprintAvailable()) {
                    //先修改密码 再同步指纹
                    String fingerprintKey = PreferenceHelper.getInstance().getString("PINCODE_FINGERPRINT" + uid);
                    // No key is stored for this camera, so there is no fingerprint to rewrite;
                    // this return ends the method, which is safe because this is the last work for
                    // 2004.
                    if (TextUtils.isEmpty(fingerprintKey)) {
                        return;
                    }
                    PreferenceHelper.getInstance().putString("PINCODE_FINGERPRINT" + uid, mDevice.pinCode);
                }
            }
        } else if (requestCode == 2023 && resultCode == RESULT_OK) {
            AntsLog.E("ap result ok");
            finish();
        } else if (requestCode == 10001 && resultCode == RESULT_OK) {
            if (data != null && data.hasExtra("RECORD_DURATION_KEY")) {
                int selectDuration = data.getIntExtra("RECORD_DURATION_KEY", 6);
                tvVideoLength.setText(getString(R.string.cameraSetting_video_length, selectDuration));
                setServerDeviceInfo(selectDuration);
            }
        } else if (requestCode == 9002 && resultCode == RESULT_OK) {
            int result = data.getIntExtra("result", 0);
            AntsLog.e("===", "回来了:" + result);
            setWakeUp(result);
            } else if (requestCode == 2030 && resultCode == RESULT_OK) {
            repeatDays = data.getStringExtra("Timeperiods");
            isAllDayRecord = data.getIntExtra("alertFlag",1);
                AntsLog.i(TAG,"getTimerVideoDataNew  onActivityResult: isAllDay：" + isAllDayRecord);
                setTimerVideoText(isAllDayRecord);
            isTimeAllDay = data.getIntExtra("timerVideo",1);
        }else if (requestCode == 2031 && resultCode == RESULT_OK) {
            AntsLog.i(TAG,"getRecordingQuality");
        }
    }

    /**
     * Decides the next step of a Wi-Fi change from the GPS provider and the location permission.
     * Location off sends the user to the location settings with one of two messages, chosen by the
     * permission; location on without permission shows the warning dialog; both on go to next.
     */
    private void checkLocation() {
        locationFlag = false;
        permissionFlag = PermissionUtil.newInstance(this).hasPermissions(locationPermissions);
        LocationManager locationManager;
        String serviceName = Context.LOCATION_SERVICE;
        locationManager = (LocationManager) this.getSystemService(serviceName);
        //判断用户是否开启loction
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            AntsLog.D("location service enabled");
            locationFlag = true;
        } else {
            locationFlag = false;
        }

        // Each settings button sets goToSettings, so onResume runs validLocation on return.
        if (!locationFlag && permissionFlag) {
            getHelper().showDialog(R.string.open_location_message,R.string.cancel, R.string.permission_to_set, new DialogButtonListener() {
                @Override
                public void onPositive(SimpleDialogFragment dialog) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                    goToSettings = true;
                }

                @Override
                public void onNegative(SimpleDialogFragment dialog) {

                }
            });
        } else if (!locationFlag && !permissionFlag) {
            getHelper().showDialog(R.string.open_location_permission_message,R.string.cancel,R.string.permission_to_set,
                    new DialogButtonListener() {
                        @Override
                        public void onPositive(SimpleDialogFragment dialog) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                            goToSettings = true;
                        }

                        @Override
                        public void onNegative(SimpleDialogFragment dialog) {

                        }
                    });
        } else if (!permissionFlag){
            showPermissionWarnDialog();
        } else {
            next();
        }
    }

    /**
     * Re-checks after the user comes back from settings. Location still off stops silently;
     * otherwise a missing permission is requested with code 110 and a granted one goes straight to
     * next.
     */
    private void validLocation() {
        String serviceName = Context.LOCATION_SERVICE;
        LocationManager locationManager = (LocationManager) this.getSystemService(serviceName);
        //判断用户是否开启loction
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

    /**
     * Results of the last GPS-provider and permission checks, written by checkLocation and
     * validLocation.
     */
    private boolean locationFlag;
    private boolean permissionFlag;
    private final String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * Only request 110 continues to the Wi-Fi setup; a denial does nothing, so the user stays on
     * this screen.
     */
    private PermissionCallback permissionRequestListener = new PermissionCallback() {
        @Override
        public void onPermissionGranted(int requestCode) {
            if (requestCode == 110) {
                next();
            }
        }

        @Override
        public void onPermissionDenied(int requestCode, List<String> deniedPermission) {
        }
    };

    /**
     * Set at the end of onCreate, which an offline camera never reaches; onResume then skips all
     * its work.
     */
    private boolean isCreated = false;
    @Override
    protected void onResume() {
        super.onResume();
        if (!isCreated)
            return;
        // Re-evaluated on every resume, so the claim badge appears on the alarm row while
        // canAddDevice holds on the China server and its description hides once it no longer
        // holds.
        TextView descriptionView = (TextView) llAlarmSetting.getDescriptionView();
        if (RegionConfig.isChinaServer() && DevicesManager.getInstance().canAddDevice(uid)) {
            descriptionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    llAlarmSetting.callOnClick();
                }
            });
            descriptionView.setBackgroundResource(R.drawable.bg_btn_one_click_claim);
            descriptionView.setText(R.string.gift_pack_onekey_drawn);
            descriptionView.setTextColor(getResources().getColor(R.color.color_4286FE));
        } else {
            descriptionView.setVisibility(View.GONE);
        }
        // O_MR1 is API 27; on older versions the return from settings does not resume the Wi-Fi
        // change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            if (goToSettings) {
                validLocation();
                goToSettings = false;
            }
        }
        // The cloud state is fetched again on each resume, so a purchase made on a cloud page
        // shows when the user returns.
        updateCloud();
    }

    /**
     * The cloud query runs only when the first-launch flag is set and the device supports cloud,
     * the same condition that shows the cloud section.
     */
    private void updateCloud() {
        if (RuntimeFlags.firstLaunchFlag && mDevice.isSupportCloudDevice()) {
            getCloudStateInternational();
        }
    }


    /**
     * Builds the screen in an order the later steps need: device lookup, camera link, rows and
     * their visibility, the PIN check, then the loads. An offline camera stops before getSetting
     * and the voice queries.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting);
        setTitle(R.string.system_settings);
        uid = getIntent().getStringExtra("uid");
        isNeedConnect = getIntent().getBooleanExtra("NeedConnect", true);
        isSupportPtz = getIntent().getBooleanExtra("SUPPORT_PTZ", true);
        isSupportAlarmSound = getIntent().getBooleanExtra("SUPPORT_ALARM_SOUND", true);
        if (!TextUtils.isEmpty(uid)) {
            mDevice = DevicesManager.getInstance().getDeviceByUid(uid);
        }
        // A missing uid or unknown device closes the screen at once, so no later step meets a null
        // mDevice.
        if (mDevice == null) {
            finish();
            return;
        }
        fingerprintManagerHelper = new FingerprintManagerHelper(getApplicationContext());
        // The link is opened before the rows are wired because the network-monitor row depends on
        // the camera type and the loads send commands through it.
        mAntsCamera = AntsCameraManagerProxy.openCamera(mDevice.toP2PDevice());
        mAntsCamera.connect();
        // Done before the rows are built; a PIN check result of 1001 arrives later through
        // onActivityResult.
        if (getIntent().getBooleanExtra("is_need_pin_code", false)) {
            checkPincodeSetting();
        }
        tvCameraDIDCopy = (TextView) findView(R.id.tvCameraDIDCopy);
        tvCameraUid = (TextView) findView(R.id.tvUID);
        mIVEditCameraName = (ImageView) findView(R.id.mIVEditCameraName);
        tvCameraSettingName = (TextView) findView(R.id.mCameraSettingName);
        if (mDevice != null) {
            if (!TextUtils.isEmpty(mDevice.nickName)) {
                tvCameraSettingName.setText(mDevice.nickName);
            }
            // The device id label shows "" when the device has no shown id.
            deviceId = TextUtils.isEmpty(mDevice.showDid) ? "" : mDevice.showDid;
            tvCameraUid.setText(deviceId);
        }
        tvCameraDIDCopy.setOnClickListener(this);
        mIVEditCameraName.setOnClickListener(this);
        llNetworkSwitchWifi = (LabelLayout) findView(R.id.llNetworkSwitchWifi);
        llNetworkSwitchWifi.setOnClickListener(this);
        llAlertMessage = (LabelLayout)findView(R.id.llAlarmMessageSetting);
        llAlertMessage.setOnClickListener(this);
        alertTime = (LabelLayout) findView(R.id.alertTime);
        alertTime.setOnClickListener(this);
        if (mDevice.isSupportVideoClip()) {
           alertTime.setVisibility(View.VISIBLE);
        }
        findView(R.id.btnCameraRemove).setOnClickListener(this);

        rlUnlock = findView(R.id.rlUnlock);
        rlUnlock.setOnClickListener(view -> {
            HashMap<String, String> map = new HashMap<>();
            if (CloudManager.getInstance().isNewUser()) {
                map.put("new", "success");
            } else {
                map.put("regular", "success");
            }
            StatisticHelper.reportEvent(CameraSettingActivity.this, "cloudChannel_deviceSetting", map);
            CloudManager.getInstance().openSingleDeviceCloudPage();
            goToCloud = true;
        });

        myCloudLayout = (LabelLayout) findView(R.id.myCloud);
        myCloudLayout.setOnClickListener(this);
        myCloudDescription = (TextView) myCloudLayout.getDescriptionView();

        // onResourceReady returns true, so Glide leaves its target alone and the icon goes to the
        // right compound drawable of the title; a GIF is started here and stopped in onDestroy.
        // Returning false on failure leaves the failure to Glide.
        GlideUtils.loadResourceWithListener(this, R.drawable.icon_cloud_service, new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                myCloudLayout.getTitleView().setCompoundDrawablesWithIntrinsicBounds(null, null, resource, null);
                if (resource != null && resource instanceof GifDrawable) {
                    ((GifDrawable) resource).start();
                }
                return true;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }
        });

        llLive = (LabelLayout) findView(R.id.llLive);
        swLive = (zjSwitch) llLive.getIndicatorView();
        swLive.setOnSwitchChangedListener(this);
        llLive.setOnClickListener(this);
        llApMode = (LabelLayout) findView(R.id.llApMode);
        llEchoShow = (LabelLayout) findView(R.id.llEchoShow);
        if (RegionConfig.isChinaServer()) {
            llEchoShow.setVisibility(View.GONE);
        } else {
            llEchoShow.setOnClickListener(this);
        }
        llAlarmSetting = (LabelLayout) findView(R.id.llAlarmSetting);
        llAlarmSetting.setOnClickListener(this);
        TextView descriptionView = (TextView) llAlarmSetting.getDescriptionView();
        // On the China server, while the camera can still be added, the alarm row's description
        // becomes a claim button that triggers the row's own click.
        if (RegionConfig.isChinaServer() && DevicesManager.getInstance().canAddDevice(uid)) {
            descriptionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    llAlarmSetting.callOnClick();
                }
            });
            descriptionView.setBackgroundResource(R.drawable.bg_btn_one_click_claim);
            descriptionView.setText(R.string.gift_pack_onekey_drawn);
            descriptionView.setTextColor(getResources().getColor(R.color.color_4286FE));
        }
        LabelLayout cameraSettingLayout = (LabelLayout) findView(R.id.llCameraSetting);
        cameraSettingLayout.setOnClickListener(this);
        // The first guide text is used for non-CM devices when PackageUtil is not enabled, or for
        // any device with status-LED support; all others get the second.
        cameraSettingLayout.getSubtitleView().setText((!mDevice.isDeviceCM() && !PackageUtil.isEnabled()) || mDevice.isSupportStatus_led()
                ? R.string.cameraSetting_basic_hint_guide : R.string.cameraSetting_basic_hint_guide2);


        llNetworkMonitor = (LabelLayout) findView(R.id.llNetworkMonitor);
        llNetworkMonitor.setOnClickListener(this);
        // Camera type 2 shows the network monitor row; H21 devices show the Wi-Fi switch row.
        if (mAntsCamera.getCameraType() == 2) {
            llNetworkMonitor.setVisibility(View.VISIBLE);
        } else {
            llNetworkMonitor.setVisibility(View.GONE);
        }
        if (mDevice.isDeviceH21()) {
            llNetworkSwitchWifi.setVisibility(View.VISIBLE);
        } else {
            llNetworkSwitchWifi.setVisibility(View.GONE);
        }
        llNetwork4GNew = (LabelLayout) findView(R.id.llNetwork4GNew);
        llNetwork4GNew.setOnClickListener(this);
        // A 4G device on the China server shows the 4G and monitor rows and hides the Wi-Fi switch
        // even on an H21.
        if (mDevice.isSupport4G() && RegionConfig.isChinaServer()) {
            llNetwork4GNew.setVisibility(View.VISIBLE);
            llNetworkMonitor.setVisibility(View.VISIBLE);
            llNetworkSwitchWifi.setVisibility(View.GONE);
        } else {
            llNetwork4GNew.setVisibility(View.GONE);
        }
        llCameraTimingPowerOnOff = (LabelLayout) findView(R.id.llCameraTimingPowerOnOff);
        llCameraTimingPowerOnOff.setOnClickListener(this);
        llCameraTimingPowerOnOff2 = (LabelLayout) findViewById(R.id.llCameraTimingPowerOnOff2);
        llCameraTimingPowerOnOff2.setOnClickListener(this);
        // Wake-up timing wins over timed power-on; a device with neither keeps both rows at their
        // layout visibility.
        if (mDevice != null) {
            if (mDevice.isSupportTimeWakeup()){
                llCameraTimingPowerOnOff.setVisibility(View.VISIBLE);
                llCameraTimingPowerOnOff2.setVisibility(View.GONE);
            }else if (mDevice.isSupportTime_poweron()){
                llCameraTimingPowerOnOff.setVisibility(View.GONE);
                llCameraTimingPowerOnOff2.setVisibility(View.VISIBLE);
            }
        }else {
            llCameraTimingPowerOnOff.setVisibility(View.GONE);
            llCameraTimingPowerOnOff2.setVisibility(View.GONE);
        }

        if (mDevice.isSupportGroupLive()) {
            findView(R.id.llAlarmMessageSetting).setVisibility(View.GONE);
        }
        llSdcardRecord = (LabelLayout) findView(R.id.llSdcardRecord);
        llSdcardRecord.setVisibility(View.VISIBLE);
        // The SD record screen gets the current sizes, plans and modes, and its changes come back
        // through request 2030.
        llSdcardRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CameraSettingActivity.this, CameraSdcardRecordWayActivity.class);
                intent.putExtra("uid",mDevice.UID);
                intent.putExtra("sdTotalSize",sdTotalSize);
                intent.putExtra("sdFreeSize",sdFreeSize);
                intent.putExtra("Timeperiods",repeatDays);
                intent.putExtra("alertFlag",isAllDayRecord);
                AntsLog.i(TAG,"getTimerVideoDataNew  setOnClickListener: isAllDayRecord：" + isAllDayRecord);
                AntsLog.i(TAG,"getTimerVideoDataNew  setOnClickListener: isTimeAllDay：" + isTimeAllDay);
                intent.putExtra("sdUmoutSupport",sdUmoutSupport);
                intent.putExtra("timerVideo",isTimeAllDay);
                startActivityForResult(intent,2030);
            }
        });
        tvSdcardRecord = (TextView) llSdcardRecord.getDescriptionView();
        llVideoBackup = (LabelLayout) findView(R.id.llVideoBackup);
        llVideoBackup.setOnClickListener(this);
        llVideoLength = (LabelLayout) findView(R.id.llVideoLength);
        llVideoLength.setOnClickListener(this);
        tvVideoLength = (TextView) llVideoLength.getDescriptionView();

        // Old timed recording reads the plan with getTimerVidioData and new timed recording with
        // getTimerVideoDataNew; devices with neither load no plan.
        if (mDevice.isSupportTimedRecording()&&!mDevice.isSupportNewTimerRecord()) {
            llSdcardRecord.setVisibility(View.VISIBLE);
            getTimerVidioData();
        }else if (mDevice.isSupportNewTimerRecord()) {
            llSdcardRecord.setVisibility(View.VISIBLE);
            getTimerVideoDataNew();
        }

        User user = UserManager.getInstance().getUser();
        httpClient = new CloudApiClient(user.getUserToken(), user.getUserTokenSecret());
        userid = UserManager.getInstance().getUser().getUserAccount();
        // httpClient and userid are set before the PIN check, which reads the user from
        // UserManager itself.
        checkPinCode();

        // The duration row appears only for devices with recording-duration support, which also
        // load the server info the row needs.
        if (mDevice.isSupportRecordingDuration()) {
            llVideoLength.setVisibility(View.VISIBLE);
            getServerDeviceInfo();
        } else {
            llVideoLength.setVisibility(View.GONE);
        }

        // initView runs before the online check, so the polling starts even for an offline camera;
        // the failure layout then dismisses all loading indicators.
        initView();
        // An offline camera shows the failure layout and returns before isCreated is set, so
        // getSetting, the voice queries and the resume work never run.
        if (!mDevice.online) {
            getHelper().showToast(R.string.camera_add_hint37);
            hideCameraLayout();
            findView(R.id.llLive).setVisibility(View.GONE);
            return;
        }
        isCreated = true;

        // The settings and the two voice queries start only for an online camera; their answers
        // arrive asynchronously.
        getSetting();
        getAlarmVoiceStatus();
        getVoicePackageStatus();
        StatisticHelper.reportYiEvent(this, YiEvent.Yiiot_Camerasetting_Click);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Queued polls are removed so checkConnect never runs after the screen is gone.
        mHandler.removeCallbacks(checkConnectRunnable);
        try {
            // dismissAllowingStateLoss closes the name dialog even after the state was saved; the
            // try keeps a failure there from stopping onDestroy.
            if (changeCameraNameDialog != null) {
                changeCameraNameDialog.dismissAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stops the cloud icon's GIF animation started in the Glide listener.
        if (myCloudLayout != null && myCloudLayout.getTitleView() != null) {
            if (myCloudLayout.getTitleView().getCompoundDrawables() != null) {
                for (Drawable drawable : myCloudLayout.getTitleView().getCompoundDrawables()) {
                    if (drawable != null && drawable instanceof GifDrawable) {
                        ((GifDrawable)drawable).stop();
                    }
                }
            }
        }
    }

    /**
     * Loads the Weixin push state: code 20000 with data and bind_openid true shows the public row
     * and checks the switch from push_flag (1 when missing); any other answer, or a failed
     * request, unchecks it and hides the row.
     */
    private void getWeixinPush() {
        httpClient.getWeixinDeviceStatus(userid, uid, new JsonResponseHandler() {
            @Override
            public void onResult(int statusCode, String response) {
                swWeixin.setChecked(false);
                llWeixinPublic.setVisibility(View.GONE);
            }

            @Override
            public void onJsonResult(int statusCode, JSONObject response) {
                int code = response.optInt("code");
                JSONObject dataObj = response.optJSONObject("data");
                if (code == 20000 && dataObj != null) {
                    int pushFlag = dataObj.optInt("push_flag", 1);
                    isBindWeixin = dataObj.optBoolean("bind_openid");
                    if (isBindWeixin) {
                        swWeixin.setChecked(pushFlag == 1);
                        llWeixinPublic.setVisibility(View.VISIBLE);
                    } else {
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
     * Loads the app push state into swAppNotify; a failed request, or an answer other than code
     * 20000 with data, leaves the switch on, and app_push_flag defaults to 1.
     */
    private void getAppPush() {
        httpClient.getAppPushProp(userid, uid, new JsonResponseHandler() {
            @Override
            public void onResult(int statusCode, String response) {
                AntsLog.d("weixin", "get_app_push_fail");
                swAppNotify.setChecked(true);
            }

            @Override
            public void onJsonResult(int statusCode, JSONObject response) {
                try {
                    AntsLog.d("weixin", "get_app_push_success:" + response);
                    int code = response.optInt("code");
                    JSONObject dataObj = response.optJSONObject("data");
                    if (code == 20000 && dataObj != null) {
                        int pushFlag = dataObj.optInt("app_push_flag", 1);
                        swAppNotify.setChecked(pushFlag == 1);
                    } else {
                        swAppNotify.setChecked(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends push flag "1" or "0"; a failed request or an answer other than 20000 puts the switch
     * back to the opposite of push.
     */
    private void setWeixinPush(final boolean push) {
        showLoading(SET_WEIXIN_PUSH_CODE);
        String pushFlag = (push ? "1" : "0");
        httpClient.setWeixinDeviceStatus(userid, uid, pushFlag, new JsonResponseHandler() {
            @Override
            public void onResult(int statusCode, String response) {
                dismissLoading(SET_WEIXIN_PUSH_CODE);
                AntsLog.d("CameraSettingActivity2", "weixin set_weixin_push_fail");
                swWeixin.setChecked(!push);
            }

            @Override
            public void onJsonResult(int statusCode, JSONObject response) {
                dismissLoading(SET_WEIXIN_PUSH_CODE);
                AntsLog.d("CameraSettingActivity2", "weixin set_weixin_push_success:" + response);
                int code = response.optInt("code");
                if (code == 20000) {
                    return;
                }
                swWeixin.setChecked(!push);
            }
        });
    }

    /**
     * Fetches the QR code for linking the account; on code 20000 it opens CameraBarcodeActivity
     * with the code as "extra" and sets toWeixin, otherwise the switch goes back off.
     */
    private void jumpToWeixin() {
        showLoading(BIND_WEIXIN_CODE);
        httpClient.getWeixinQrcode(userid, uid, new JsonResponseHandler() {
            @Override
            public void onResult(int statusCode, String response) {
                dismissLoading(BIND_WEIXIN_CODE);
                AntsLog.d("CameraSettingActivity2", "weixin get_qrcode_fail");
                swWeixin.setChecked(false);
            }

            @Override
            public void onJsonResult(int statusCode, JSONObject response) {
                dismissLoading(BIND_WEIXIN_CODE);
                AntsLog.d("CameraSettingActivity2", "weixin get_qrcode_success:" + response);
                if (response != null && response.has("code") && 20000 == response.optInt("code")) {

                    String qrCode = response.optString("qrCode");
                    Intent intent = new Intent(CameraSettingActivity.this, CameraBarcodeActivity.class);
                    intent.putExtra("extra", qrCode);
                    startActivity(intent);
                    toWeixin = true;

                } else {
                    swWeixin.setChecked(false);
                }
            }
        });
    }

    /**
     * Confirms turning the Weixin push on; confirming fetches the QR code, and backing out
     * unchecks the switch.
     */
    private void showOpenWeixinPush() {
        getHelper().showDialog(R.string.weixin_alarm_open, R.string.my_return, R.string.camera_add_hint44, new DialogButtonListener() {
            @Override
            public void onPositive(SimpleDialogFragment dialog) {
                jumpToWeixin();
            }

            @Override
            public void onNegative(SimpleDialogFragment dialog) {
                swWeixin.setChecked(false);
            }
        });
    }

    /**
     * Confirms turning the Weixin push off; confirming sends flag "0", and backing out re-checks
     * the switch.
     */
    private void showCloseWeixinPush() {
        getHelper().showDialog(R.string.weixin_alarm_close, R.string.my_return, R.string.ok_close,
                new DialogButtonListener() {
                    @Override
                    public void onPositive(SimpleDialogFragment dialog) {
                        setWeixinPush(false);
                    }

                    @Override
                    public void onNegative(SimpleDialogFragment dialog) {
                        swWeixin.setChecked(true);
                    }
                });
    }

    /**
     * Lays out the device info when the camera's reply is cached, then gets the firmware version,
     * from the cache or by asking the camera, and runs the version check and the branch query,
     * which ends in the update query.
     */
    public void getCameraVersionInfo() {
        if (mAntsCamera.getCameraInfo().deviceInfo != null) {
            handleDeviceInfo();
            getNewVersion();
        }
        if (!TextUtils.isEmpty(mAntsCamera.getCameraInfo().firmwareVersion)) {
            currentVersion = mAntsCamera.getCameraInfo().firmwareVersion;
            mDeviceUpdateInfo.firmwareVersion = currentVersion;
            handleDeviceVersion();
            getFirmwareBranch();
        } else {
            // The version reply is written back into the camera info, so a later call finds it
            // cached and skips the command; an error only logs and no branch or update query
            // follows.
            mAntsCamera.getCommandHelper().doGetCameraVersion(new CameraCommandHelper.OnCommandResponse() {
                @Override
                public void onResult(Object result) {
                    currentVersion = (String) result;
                    AntsLog.i(TAG, "doGetCameraVersion-onResult:" + result);
                    mAntsCamera.getCameraInfo().firmwareVersion = currentVersion;
                    mDeviceUpdateInfo.firmwareVersion = currentVersion;
                    handleDeviceVersion();
                    getFirmwareBranch();
                }

                @Override
                public void onError(int cmd) {
                    AntsLog.i(TAG, "doGetCameraVersion-onError:" + cmd);
                }
            });
        }
    }

    /** 获取固件分支版本号，无论成功失败都继续查询升级信息 */
    private void getFirmwareBranch() {
        // The client is picked by isM20Mi and sent the shown device id and the version; on failure
        // branchName keeps its earlier value, null at first, and the update query still runs.
        HttpClientFactory.getClient(mDevice.isM20Mi()).getDeviceSecret(mDevice.showDid, UserManager.getInstance().getUser().getUserAccount(),
                mDeviceUpdateInfo.firmwareVersion,new ResultCallback<String>() {
                    @Override
                    public void onResult(int errorCode, Bundle state) {
                        getUpdateInfo();
                    }

                    @Override
                    public void onResult(int errorCode, String result) {
                        mDeviceUpdateInfo.branchName = result;
                        getUpdateInfo();
                    }
                });
    }

    /**
     * Only the region branch is set here; it runs only when the device-info reply was cached,
     * otherwise the update query goes without it.
     */
    private void getNewVersion() {
        mDeviceUpdateInfo.regionBranch = CameraUtil.getRegionBranch();
    }

    /**
     * Asks whether newer firmware exists for this model, device, branch and version. A code-20000
     * answer copies the update fields into mDeviceUpdateInfo and sets getUpdateInfoSuccess; any
     * failure only dismisses the loading indicator and logs.
     */
    private void getUpdateInfo() {
        HttpClientFactory.getClient(mDevice.isM20Mi()).checkDeviceUpdate(mDevice.model, mDevice.showDid, mDevice.productId, mDeviceUpdateInfo.branchName, mDeviceUpdateInfo.regionBranch,
                mDevice.UID, mDeviceUpdateInfo.firmwareVersion, new ResultCallback<DeviceUpdateInfo>() {
                    @Override
                    public void onResult(int errorCode, Bundle state) {
                        dismissLoading(GET_VERSION_ID);
                        AntsLog.d(TAG, "getNewestVersion-onFailure:" + errorCode);
                    }

                    @Override
                    public void onResult(int errorCode, DeviceUpdateInfo result1) {
                        dismissLoading(GET_VERSION_ID);
                        AntsLog.d(TAG, "getNewestVersion-onSuccess:" + errorCode);
                        if (errorCode == 20000 && result1 != null) {
                            getUpdateInfoSuccess = true;
                            mDeviceUpdateInfo.newVersion = result1.newVersion;
                            mDeviceUpdateInfo.downloadUrl = result1.downloadUrl;
                            mDeviceUpdateInfo.md5 = result1.md5;
                            mDeviceUpdateInfo.releaseNote = result1.releaseNote;
                            mDeviceUpdateInfo.fileSize = result1.fileSize;
                            mDeviceUpdateInfo.forceUpdate = result1.forceUpdate;
                            mDeviceUpdateInfo.upgradeType = result1.upgradeType;
                            mDeviceUpdateInfo.hasUpdate = result1.hasUpdate;
                            mDeviceUpdateInfo.firmwareUrl = result1.firmwareUrl;
                        }
                    }
                });
    }

    /**
     * Explains why the location permission is needed; continuing requests it with code 110 and
     * sets goToSettings so that onResume re-checks through validLocation.
     */
    private void showPermissionWarnDialog() {
        getHelper().showDialog(R.string.bind_location_warn, R.string.cancel, R.string.area_select_continue_button, new DialogButtonListener() {
            @Override
            public void onPositive(SimpleDialogFragment dialog) {
                dialog.dismiss();
                PermissionUtil.newInstance(CameraSettingActivity.this).requestPermissions(null, 110,
                        permissionRequestListener, locationPermissions);
                goToSettings = true;
            }
            @Override
            public void onNegative(SimpleDialogFragment dialog) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Stores the camera's alarm-voice state and current alarm type on mDevice; a null reply or an
     * error changes nothing.
     */
    private void getAlarmVoiceStatus() {
        mAntsCamera.getCommandHelper().getAlarmVoiceAccessStatus(new CameraCommandHelper.OnCommandResponse() {
            @Override
            public void onResult(Object result) {
                AVIOCTRLDEFs.SMsgAVIoctrlGetAlarmVoiceAccessStatusResp resp = (AVIOCTRLDEFs.SMsgAVIoctrlGetAlarmVoiceAccessStatusResp) result;
                if (resp != null) {
                    mDevice.alarm_voice_state = resp.state;
                    mDevice.alarm_voice = resp.currentAlarmType;
                }
            }

            @Override
            public void onError(int cmd) {
            }
        });
    }

    /**
     * Stores the camera's voice-package state and language on mDevice. Language 0 is replaced by a
     * default with install state 3: language 2 on the China server, 1 elsewhere.
     */
    private void getVoicePackageStatus() {
        mAntsCamera.getCommandHelper().getLanguageAccessStatus(new CameraCommandHelper.OnCommandResponse() {
            @Override
            public void onResult(Object result) {
                AVIOCTRLDEFs.SMsgAVIoctrlGetDeviceLanguageStatusResp resp = (AVIOCTRLDEFs.SMsgAVIoctrlGetDeviceLanguageStatusResp) result;
                if (resp != null) {
                    mDevice.voice_package_state = resp.installState;
                    mDevice.voice_package = resp.currentLanguageType;

                    if (mDevice.voice_package == 0) {
                        if (RegionConfig.isChinaServer()) {
                            mDevice.voice_package = 2;
                        }else {
                            mDevice.voice_package = 1;
                        }
                        mDevice.voice_package_state = 3;
                    }
                }
            }

            @Override
            public void onError(int cmd) {
            }
        });
    }

    /**
     * Asks the camera for its device info; the reply is cached in the camera info, which
     * handleDeviceInfo and getCameraVersionInfo then read. Errors retry like getDeviceCMInfo,
     * sharing its counter.
     */
    private void getYiCameraInfo() {
        mAntsCamera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse() {
            @Override
            public void onResult(Object result) {
                AntsLog.d(TAG, "get device info return success.");
                dismissLoading(GET_DEVICEINFO_ID);
                handleDeviceInfo();
                getCameraVersionInfo();
            }

            @Override
            public void onError(int cmd) {
                AntsLog.d(TAG, "get device info return error:" + cmd);
                if (getDeviceInfoTimes < MAX_GET_DEVICEINFO_TIMES) {
                    doConnectSuccessLogic();
                    getDeviceInfoTimes++;
                } else {
                    getHelper().showToast(R.string.camera_add_hint37);
                    hideCameraLayout();
                    findView(R.id.llLive).setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Writes the duration into the cached server info and saves it. Only a successful save starts
     * a sync for this uid. Nothing is saved when getServerDeviceInfo has not loaded it.
     */
    private void setServerDeviceInfo(int recordTime) {
        if (mServerDeviceInfo == null) {
            getHelper().showToast(R.string.set_failed);
            return;
        }
        // The cached object changes before the save, so the in-memory duration is the new one even
        // if the save fails.
        mServerDeviceInfo.recordConfig.videoRecordLength = recordTime;
        DevicesManager.getInstance().saveDeviceAlarmInfo(mServerDeviceInfo,mServerDeviceInfo.recordConfig, new ResultCallback() {
            @Override
            public void onResult(int resultCode, Bundle state) {
            }

            @Override
            public void onResult(int resultCode, Object result) {
                // Only the success callback starts the sync; the failure callback does nothing.
                DevicesManager.getInstance().triggerSyncByUid(uid);
            }
        });
    }

    /**
     * Reads the old-style record plan: its all-day flag goes to isTimeAllDay, not isAllDayRecord,
     * and its time list to repeatDays. Errors are ignored, keeping the defaults.
     */
    public void getTimerVidioData() {
        mAntsCamera.getCommandHelper().getAlertMessageTimerVideo(new CameraCommandHelper.OnCommandResponse() {
            @Override
            public void onError(int cmd) {

            }

            @Override
            public void onResult(Object result) {
                AVIOCTRLDEFs.RecordPlan recordPatrl = (AVIOCTRLDEFs.RecordPlan) result;
                isTimeAllDay = recordPatrl.isAllDayRecord;
                generateRepeatDays(recordPatrl.recordTimeList);
                AntsLog.i("TAG","getTimerVidioData isAllDay：" + isTimeAllDay);

            }
        });
    }
    /**
     * Reads the new record plan: its mode goes to isAllDayRecord and the SD row's text, and its
     * time list to repeatDays; errors only log.
     */
    public void getTimerVideoDataNew() {
        mAntsCamera.getCommandHelper().getAlertMessageTimerVideoNew(new CameraCommandHelper.OnCommandResponse() {
            @Override
            public void onError(int cmd) {
                AntsLog.i(TAG,"getTimerVideoDataNew  3: errorCode：" + cmd);
            }

            @Override
            public void onResult(Object result) {
                AVIOCTRLDEFs.RecordPlan recordPatrl = (AVIOCTRLDEFs.RecordPlan) result;
                isAllDayRecord = recordPatrl.isAllDayRecord;
                AntsLog.i(TAG,"getTimerVideoDataNew  1: isAllDay：" + isAllDayRecord);
                setTimerVideoText(isAllDayRecord);
                generateRepeatDays(recordPatrl.recordTimeList);
                AntsLog.i(TAG,"getTimerVideoDataNew  2: isAllDay：" + isAllDayRecord);
            }
        });

    }

    /**
     * Applies the SD layout as for an open camera; the SD status in mDevice decides whether the
     * record row is enabled.
     */
    private void setSDstatus() {

        showOrDismissSDCardLayout(true);
    }

    private void showOrDismissSDCardLayout(boolean sdCardState) {
        // The record row is enabled only when the camera is open, supports an SD card and sdStatus
        // is not 5; the SD section stays visible in both branches.
        if (sdCardState && mDevice.isSupportSDCard() && mDevice.sdStatus != 5) {
            findViewById(R.id.llSDCardLayout).setVisibility(View.VISIBLE);
            llSdcardRecord.setLayoutEnable(true);
        } else {
            findViewById(R.id.llSDCardLayout).setVisibility(View.VISIBLE);
            llSdcardRecord.setLayoutEnable(false);
        }
    }

    private void stopTimelapsedPhotography() {
        if (mAntsCamera != null) {
            // Sends state 1 to the time-lapse, then uploads status "5" through setDeviceName; the
            // camera is turned off only after that upload answers, and the error callbacks only
            // log.
            mAntsCamera.getCommandHelper().setTimelapsedState(1, new CameraCommandHelper.OnCommandResponse() {
                @Override
                public void onResult(Object result) {
                    AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp sMsgAVIoctrlDeviceInfoResp = (AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp) result;
                    AntsLog.d(TAG, " sMsgAVIoctrlDeviceInfoResp: " + sMsgAVIoctrlDeviceInfoResp.v1_lapse_left_time);
                    YiHttpManager.setDeviceName(uid, "5", new ResultCallback<Boolean>() {
                        @Override
                        public void onResult(int errorCode, Bundle result) {
                            AntsLog.d(TAG, " stopTimelapsedPhotographyByUID: onFailure ");
                        }

                        @Override
                        public void onResult(int errorCode, Boolean result) {
                            AntsLog.d(TAG, " stopTimelapsedPhotographyByUID: " + result);
                            resolveCameraSwitch(false);
                        }
                    });
                }

                @Override
                public void onError(int cmd) {
                    AntsLog.d(TAG, " setTimelapsedState failed");
                }
            });
        }
    }

    /**
     * Turns the plan's time slots into a JSON array. Example: two slots give
     * [{"starttime":…,"endtime":…,"enable":…,"repeatday":…},{…}]; a null or empty list gives "". A
     * JSONException leaves repeatDays as it was.
     */
    private void generateRepeatDays(List<AVIOCTRLDEFs.RecordPlan.RecordTime> timePlans) {
        JSONArray timeArray = new JSONArray();
        try {
            if (timePlans != null) {
                for (AVIOCTRLDEFs.RecordPlan.RecordTime timePlan : timePlans) {
                    JSONObject object = new JSONObject();
                    object.put("starttime", timePlan.starttime);
                    object.put("endtime", timePlan.endtime);
                    object.put("enable", timePlan.enable);
                    object.put("repeatday", timePlan.repeatday);
                    timeArray.put(object);
                }
            } else {
                AntsLog.d(TAG, " generateRepeatDays: timePlans == null");
            }
            repeatDays = (timeArray.length() > 0) ? timeArray.toString() : "";
            AntsLog.d(TAG, " generateRepeatDays: " + repeatDays);
        } catch (JSONException e){
            e.printStackTrace();
        }
    }
    /**
     * Sets the SD row's recording text on the UI thread, so command callbacks can call it; before
     * the row is bound it does nothing.
     */
    private void setTimerVideoText(int isAllDaySelected) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tvSdcardRecord == null) {
                    return;
                }
                // New timer record: 1 all-time, 2 timer, 3 event, anything else off; e.g. 0 shows
                // the off text.
                if (mDevice.isSupportNewTimerRecord()) {
                    switch (isAllDaySelected) {
                        case 1:
                            tvSdcardRecord.setText(R.string.yiiot_cameraSetting_recording_alltime1);
                            break;
                        case 2:
                            tvSdcardRecord.setText(R.string.cameraSetting_record_timer);
                            break;
                        case 3:
                            tvSdcardRecord.setText(R.string.storage_SDcard_record_event);
                            break;
                        default:
                            tvSdcardRecord.setText(R.string.record_close);
                            break;
                    }
                } else {
                    // Older devices keep the text unchanged while sdStatus is 5; otherwise 1 shows
                    // all-time and any other value event recording.
                    if (mDevice.sdStatus != 5) {
                        if (isAllDaySelected == 1) {
                            tvSdcardRecord.setText(R.string.yiiot_cameraSetting_recording_alltime1);
                        } else {
                            tvSdcardRecord.setText(R.string.storage_SDcard_record_event);
                        }
                    }
                }
            }
        });
    }

}
