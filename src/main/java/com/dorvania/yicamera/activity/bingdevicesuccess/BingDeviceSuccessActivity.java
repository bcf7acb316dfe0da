/*
 * Shows the outcome of binding a camera to the user's account. When started with a bind key, it
 * polls the server until the bind succeeds, fails, or two minutes pass. Without a key, it treats
 * the intent's uid as already bound. On success it saves per-device preferences and refreshes the
 * device list. It then lets the user rename the camera, may push smart modes and default power
 * schedules, and routes to a follow-up screen. On failure it queries account status, switches the
 * label to reset, shows diagnosis links and sends one-time statistics; the bindFinished and
 * destroyed flags and the shared handler keep these asynchronous paths from repeating or outliving
 * the screen.
 */
package com.dorvania.yicamera.activity.bingdevicesuccess;

import android.Manifest;
import android.content.Intent;
import android.graphics.Paint;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.WebViewActivity;
import com.dorvania.yicamera.activity.camera.connection.AppVersionQRCodeScanActivity;
import com.dorvania.yicamera.activity.camera.connection.BindDiagnosisActivity;
import com.dorvania.yicamera.activity.camera.connection.CameraBindSuccessActivity;
import com.dorvania.yicamera.activity.camera.connection.CameraConnectionRootActivity;
import com.dorvania.yicamera.activity.camera.connection.OpenAiGuideActivity;
import com.dorvania.yicamera.activity.camera.connection.OpenTMallSpiritActivity;
import com.dorvania.yicamera.activity.camera.connection.ProposalSolutionActivity;
import com.dorvania.yicamera.activity.camera.connection.ResetCameraActivity;
import com.dorvania.yicamera.base.AntsCameraManagerProxy;
import com.dorvania.yicamera.base.CameraListenerAdapter;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.CheckResult;
import com.dorvania.yicamera.bean.DeviceServerInfo;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.ServerDeviceInfoPowerSchedule;
import com.dorvania.yicamera.bean.YiEvent;
import com.dorvania.yicamera.bingdevicesuccess.BingDeviceSuccessView;
import com.dorvania.yicamera.config.AppSettings;
import com.dorvania.yicamera.config.CameraConfig;
import com.dorvania.yicamera.constants.AppConstants;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.http.AccountApi;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.dorvania.yicamera.http.api.HttpClientFactory;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.dorvania.yicamera.permission.PermissionCallback;
import com.dorvania.yicamera.permission.PermissionUtil;
import com.dorvania.yicamera.region.RegionConfig;
import com.syvolin.base.RxBus;
import com.dorvania.yicamera.bus.event.ConnectionExitEvent;
import com.dorvania.yicamera.util.WifiAdmin;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.log.AntsLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Relies on the base class for findView, toActivity, showLoading, dismissLoading, playSound,
 * hideTitleBar and getHelper. Every clickable view here registers this activity as its listener,
 * so all taps arrive at onClick.
 */
public class BingDeviceSuccessActivity extends CameraConnectionRootActivity {


    private final static String tag = "BingDeviceSuccessActivity";

    /**
     * Created on the main thread with the activity, so posted polls run on the UI thread and may
     * touch views. Removing pollBindKeyRunnable from it is how the exit paths stop polling.
     */
    private Handler handler = new Handler();
    private BingDeviceSuccessView bindSuccessView;

    private LinearLayout rlCameraNameModify;
    String[] cameraNamePresets;

    /**
     * Wall-clock start of the bind. Every poll compares against it for the 120 000 ms cutoff, and
     * onDestroy reports the time elapsed since it.
     */
    private long bindStartTime;
    /**
     * Read from the "bindkey" extra. Null means no polling is done and the intent's uid is treated
     * as bound.
     */
    private String bindKey;
    private String uid;
    private DeviceInfo deviceInfo;

    private Button problemDiagnosisButton;
    private TextView tvCheckCameraAppMatch, tvListenWifiPasswdError, tvListenDeviceTypeError;

    private String wifiName;
    private String wifiPassword;
    /**
     * From the "switchWifi" extra. When true, the screen only confirms a Wi-Fi change: no polling,
     * no success flow, and back simply finishes.
     */
    private boolean switchWifiMode;

    private TextView resultText;
    /**
     * Set the first time outcome statistics are sent. Failure, success, the Wi-Fi help link and
     * onDestroy check it so each bind reports its detailed result at most once.
     */
    private boolean bindFinished;

    private LinearLayout llBackground;

    /**
     * Set in onResume. reportBindResult measures duration from it and skips reporting while it is
     * still 0.
     */
    private long resumeTime;
    private long bindElapsedTime;
    /**
     * Set in onDestroy so network callbacks arriving later return early instead of reposting polls
     * on a finished activity.
     */
    private boolean destroyed;

    Disposable exitSubscription;

    private String[] cameraPermissions = {Manifest.permission.CAMERA};
    /**
     * Recomputed on every poll; it selects which HTTP client checks the bind key.
     */
    boolean useCloudBind = false;
    /**
     * Opened after success only for cameras with gesture or voice support, so applyDeviceModes can
     * send commands through it.
     */
    private AntsCamera camera;

    private CameraListenerAdapter cameraConnectionListener = new CameraListenerAdapter() {

        @Override
        public void receiveConnectingProgress(int progress) {
            super.receiveConnectingProgress(progress);
            // Only the progress value 25 triggers the mode commands; other progress values just go
            // to the adapter's default handling.
            if (progress == 25) {
                applyDeviceModes(deviceInfo);

            }
        }
    };

    /**
     * Sends the value 1 for the gesture mode and for voice control, each only if the device
     * reports support. Both pass no response callback. This needs camera to have been opened in
     * the success callback first.
     */
    private void applyDeviceModes(DeviceInfo deviceInfo) {
        if (deviceInfo.isSupportGestures()) {
            camera.getCommandHelper().setSmartIaMode(1, null);
        }
        if (deviceInfo.isVoiceInteractionSupport()) {
            camera.getCommandHelper().setSmartVoiceControl(1, null);
        }
    }

    private void loadCameraNamePresets() {
        cameraNamePresets = getResources().getStringArray(R.array.array_camera_name_preset);
    }

    @Override
    public void onBackPressed() {
        // In switch-Wi-Fi mode back just finishes, bypassing the base class's back handling.
        if (switchWifiMode) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onNavigationIconClick(View view) {
        // Routes the toolbar navigation icon through the same back logic.
        onBackPressed();
    }

    /**
     * Held as one instance so the same object can be posted repeatedly and later removed with
     * removeCallbacks.
     */
    private Runnable pollBindKeyRunnable = new Runnable() {
        @Override
        public void run() {
            pollBindKey();
        }
    };

    private void pollBindKey() {
        // Without a key there is nothing to check, so no further poll is scheduled.
        if (bindKey == null) {
            return;
        }

        // The cloud-bind client is used only for the two listed camera types, and only in the
        // China region. For example, type "yunyi.camera.v1" outside China gives false.
        useCloudBind = ("yunyi.camera.v1".equals(CameraConfig.cameraType) || "yunyi.camera.mj1".equals(CameraConfig.cameraType)) && RegionConfig.isChinaCountry();
        // The Bundle overload is the transport-error path. The CheckResult overload carries a
        // server answer together with its own code.
        HttpClientFactory.getClient(useCloudBind).checkBindKey(bindKey, new ResultCallback<CheckResult>() {
            @Override
            public void onResult(int errorCode, Bundle errorInfo) {
                if (destroyed) {
                    return;
                }
                // Transport errors retry every 3 s until two minutes have passed since
                // bindStartTime. An error at 119 s reposts; one at 121 s reports a local timeout
                // with the bundle text as the reason.
                if (System.currentTimeMillis() - bindStartTime < 120 * 1000) { // 本地超时2分钟
                    handler.postDelayed(pollBindKeyRunnable, 3000);
                } else {
                    String errReason = errorInfo != null ? errorInfo.toString() : "";
                    checkBindKey(errorCode, StatisticHelper.CheckBindKeyEventV2.FAILED_LOCAL_TIMEOUT, bindKey, errReason);
                }
            }

            @Override
            public void onResult(int errorCode, CheckResult checkBindKeyResult) {
                AntsLog.d(tag, "checkBindKey onSuccess:" + checkBindKeyResult.toString());
                if (destroyed) {
                    return;
                }
                // Only code 20000 has its ret field examined. Any other code goes to the else
                // branch, which decides between retrying and stopping.
                if (errorCode == 20000) {
                    // ret 1 is success with the returned uid, and 0 keeps polling. -1, -2 and -3
                    // each map to their own failure event, and any other value maps to
                    // FAILED_SERVER_OTHER.
                    switch (checkBindKeyResult.ret) {
                        case 1:
                            showBindSuccess(checkBindKeyResult.uid);
                            break;
                        case 0:
                            if (System.currentTimeMillis() - bindStartTime < 120 * 1000) { // 本地超时2分钟
                                int interval = 3;
                                // The server's checkAfter is honoured only from 1 to 20 seconds.
                                // For example, checkAfter 5 gives a 5000 ms delay, while 0 or 30
                                // falls back to 3 s.
                                if (checkBindKeyResult.checkAfter > 0 && checkBindKeyResult.checkAfter <= 20) {
                                    interval = checkBindKeyResult.checkAfter;
                                }
                                handler.postDelayed(pollBindKeyRunnable, interval * 1000);
                            } else {
                                checkBindKey(checkBindKeyResult.ret, StatisticHelper.CheckBindKeyEventV2.FAILED_LOCAL_TIMEOUT, bindKey, StatisticHelper.CheckBindKeyEventV2.FAILED_LOCAL_TIMEOUT.toString());
                            }
                            break;
                        case -1:
                            checkBindKey(checkBindKeyResult.ret, StatisticHelper.CheckBindKeyEventV2.FAILED_SERVER_ERROR, bindKey, StatisticHelper.CheckBindKeyEventV2.FAILED_SERVER_ERROR.toString());
                            break;
                        case -2:
                            checkBindKey(checkBindKeyResult.ret, StatisticHelper.CheckBindKeyEventV2.FAILED_SERVER_BINDKEY_NOTFOUND, bindKey, StatisticHelper.CheckBindKeyEventV2.FAILED_SERVER_BINDKEY_NOTFOUND.toString());
                            break;
                        case -3:
                            checkBindKey(checkBindKeyResult.ret, StatisticHelper.CheckBindKeyEventV2.FAILED_SERVER_BINDKEY_TIMEOUT, bindKey, StatisticHelper.CheckBindKeyEventV2.FAILED_SERVER_BINDKEY_TIMEOUT.toString());
                            break;
                        default:
                            checkBindKey(checkBindKeyResult.ret, StatisticHelper.CheckBindKeyEventV2.FAILED_SERVER_OTHER, bindKey, StatisticHelper.CheckBindKeyEventV2.FAILED_SERVER_OTHER.toString());
                            break;
                    }
                } else {
                    // Code 20219 stops polling at once, as does passing two minutes; every other
                    // code retries after 3 s. Both stops are reported as a local timeout.
                    if (errorCode == 20219 || System.currentTimeMillis() - bindStartTime >= 120 * 1000) {
                        checkBindKey(errorCode, StatisticHelper.CheckBindKeyEventV2.FAILED_LOCAL_TIMEOUT, bindKey, StatisticHelper.CheckBindKeyEventV2.FAILED_LOCAL_TIMEOUT.toString());
                    } else {
                        handler.postDelayed(pollBindKeyRunnable, 3000);
                    }
                }
            }
        });
    }

    /**
     * Queries the account status first and forwards its status code from whichever callback fires.
     * The failure screen therefore appears only after that request completes, and the report
     * always carries the code.
     */
    private void checkBindKey(final int errorCode, final StatisticHelper.CheckBindKeyEventV2 event, final String bindKey, final String reason) {
        new AccountApi().queryStatus(new JsonResponseHandler() {
            @Override
            public void onResult(int statusCode, String errorInfo) {
                showBindFailure(errorCode, event, bindKey, reason, statusCode);
            }

            @Override
            public void onJsonResult(int statusCode, JSONObject data) {
                showBindFailure(errorCode, event, bindKey, reason, statusCode);
            }
        });
    }

    private void showBindFailure(int errorCode, StatisticHelper.CheckBindKeyEventV2 event, String bindKey, String reason, int statusCode) {
        // Drops any queued poll so none runs after the failure screen is shown.
        handler.removeCallbacks(pollBindKeyRunnable);
        // The label text doubles as the mode switch: in onClick, the "reset" text makes a tap open
        // ResetCameraActivity.
        resultText.setText(R.string.reset);
        tvCheckCameraAppMatch.setVisibility(View.GONE);
        tvListenWifiPasswdError.setVisibility(View.GONE);
        tvListenDeviceTypeError.setVisibility(View.GONE);
        problemDiagnosisButton.setVisibility(View.VISIBLE);
        resultText.setVisibility(View.VISIBLE);

        // The detailed failure statistics, including the Wi-Fi snapshot, go out once.
        // reportBindResult below runs on every call.
        if (!bindFinished) {
            StatisticHelper.reportBarcodeBindResult(this, StatisticHelper.BarcodeBindEvent.FAIL_CHECK_BINDKEY);
            StatisticHelper.reportCheckBindResult(this, event);
            StatisticHelper.reportBindCheckBindKeyFail(this, String.valueOf(errorCode), UserManager.getInstance().getUser().getUserAccount(), bindKey, reason, String.valueOf(statusCode));
            reportWifiStatistics();
            bindFinished = true;
        }
        reportBindResult(false, event);
    }

    /**
     * The success path, also called directly from onCreate when there is no bind key.
     */
    private void showBindSuccess(String uid) {
        this.uid = uid;
        AntsLog.d(tag, "showSuccess mUid=" + this.uid);
        handler.removeCallbacks(pollBindKeyRunnable);
        hideTitleBar(true);
        llBackground.setBackgroundColor(getResources().getColor(R.color.white));
        tvListenWifiPasswdError.setVisibility(View.GONE);
        tvListenDeviceTypeError.setVisibility(View.GONE);
        rlCameraNameModify.setVisibility(View.VISIBLE);
        // Local per-uid records are written synchronously here, before the asynchronous list
        // refresh below.
        saveBindDevice(uid);
        loadCameraNamePresets();
        playSound(R.raw.voice_bind_success);
        // The cached entry for this uid is dropped first, so the callback's getDeviceByUid reads
        // the record the refresh brings back.
        DeviceInfo oldDeviceInfo = DevicesManager.getInstance().getDeviceByUid(uid);
        if (oldDeviceInfo != null) {
            DevicesManager.getInstance().removeDevice(oldDeviceInfo);
        }
        // The callback ignores the success flag. If the uid is not found, deviceInfo is null: the
        // name field stays unset, and both smart checks return false.
        DevicesManager.getInstance().refreshDeviceList(getApplicationContext(), new DevicesManager.ResultCallback() {
            @Override
            public void handleCallBack(boolean success, int status, Object result) {
                AntsLog.d(tag, " success: " + success);
                deviceInfo = DevicesManager.getInstance().getDeviceByUid(uid);
                showCameraName();
                if (isVoiceControlCamera(deviceInfo)) {
                    setPowerSchedules(deviceInfo);
                }
                if (isSmartCamera(deviceInfo)) {
                    // Smart cameras get a connection whose listener pushes the modes once progress
                    // reaches 25.
                    camera = AntsCameraManagerProxy.openCamera(deviceInfo.toP2PDevice());
                    camera.setAntsCameraListener(cameraConnectionListener);
                    camera.connect();
                }
            }
        });
        // Success statistics are sent only for key-based binds. A uid-only entry skips them but
        // still reaches reportBindResult.
        if (!bindFinished && bindKey != null) {
            StatisticHelper.reportBarcodeBindResult(this, StatisticHelper.BarcodeBindEvent.SUCCESS);
            StatisticHelper.reportCheckBindResult(this, StatisticHelper.CheckBindKeyEventV2.SUCCESS);
            bindFinished = true;
        }
        reportBindResult(true, null);
    }

    private boolean isSmartCamera(DeviceInfo deviceInfo) {
        return deviceInfo != null && (deviceInfo.isSupportGestures() || deviceInfo.isVoiceInteractionSupport());
    }

    private boolean isVoiceControlCamera(DeviceInfo deviceInfo){
        return deviceInfo != null && deviceInfo.isVoiceInteractionSupport();
    }

    /**
     * Runs in three steps: fetch this device's server info, save the default power-on and
     * power-off schedules into it, then refresh the server info for this uid. The inner results
     * are only logged or ignored.
     */
    private void setPowerSchedules(final DeviceInfo deviceInfo) {
        if (!deviceInfo.isVoiceInteractionSupport()) {
            return;
        }

        DevicesManager.getInstance().getServerDeviceInfo(deviceInfo.UID, new ResultCallback<DeviceServerInfo>() {
            @Override
            public void onResult(int code, Bundle bundle) {
                dismissLoading();
            }

            @Override
            public void onResult(int code, DeviceServerInfo cloudInfo) {
                if (cloudInfo != null) {
                    ServerDeviceInfoPowerSchedule powerOnSchedule = ServerDeviceInfoPowerSchedule.getDefaultServerDeviceInfoPowerSchedule("schedule_power_on");
                    ServerDeviceInfoPowerSchedule powerOffSchedule = ServerDeviceInfoPowerSchedule.getDefaultServerDeviceInfoPowerSchedule("schedule_power_off");

                    DevicesManager.getInstance().saveDevicePowerSchedule(cloudInfo, powerOnSchedule, powerOffSchedule, new ResultCallback() {
                        @Override
                        public void onResult(int code, Bundle bundle) {
                        }

                        @Override
                        public void onResult(int code, Object data) {
                            AntsLog.d(tag, " setServerDeviceInfoSchedulePower success");
                            DevicesManager.getInstance().refreshServerDeviceInfo(Collections.singletonList(deviceInfo.UID), new ResultCallback() {
                                @Override
                                public void onResult(int code, Bundle bundle) {
                                }

                                @Override
                                public void onResult(int code, Object refreshed) {
                                }
                            });

                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is set before callbacks are removed, so requests already in flight return early
        // when they complete.
        destroyed = true;
        handler.removeCallbacks(pollBindKeyRunnable);
        disposeExitSubscription();
        // If a key-based bind is left before any outcome, the time spent and a close-window event
        // are reported.
        if (!bindFinished && bindKey != null) {
            StatisticHelper.reportBindCloseWindowTime(this, System.currentTimeMillis() - bindStartTime);
            StatisticHelper.reportCheckBindResult(this, StatisticHelper.CheckBindKeyEventV2.CLOSE_WINDOW);
        }
    }

    @Override
    public void onClick(View v) {
        String url;
        switch (v.getId()) {
            case R.id.tvCheckCameraAppMatch:
                // 申请照相机权限
                PermissionUtil.newInstance(BingDeviceSuccessActivity.this).requestPermissions(this, 107, appMatchListener, cameraPermissions);
                break;
            case R.id.tvListenWifiPasswdError:
                // In switch-Wi-Fi mode this opens a regional help page in a web view. Otherwise it
                // opens the proposal screen with diagnosisType "1" and counts as the bind's final
                // outcome.
                if (switchWifiMode) {
                    if (RegionConfig.isChinaCountry())
                        url = "http://faq-cn.example/home_faq/result/wifichange?lang=cn";
                    else
                        url = "http://faq-us.example/result/wifichange?lang=en";
                    WebViewActivity.launch(this, "", url);
                } else {
                    Intent intent = new Intent(this, ProposalSolutionActivity.class);
                    intent.putExtra("diagnosisType", String.valueOf(1));
                    startActivity(intent);
                    StatisticHelper.reportCheckBindResult(this, StatisticHelper.CheckBindKeyEventV2.WIFI_WRONG);
                    bindFinished = true;
                }
                break;
            case R.id.tvListenDeviceTypeError:
                Intent intent = new Intent(this, ResetCameraActivity.class);
                intent.putExtra("INTENT_FROM", 1);
                startActivity(intent);
                break;
            case R.id.problemDiagnosis:
                toActivity(BindDiagnosisActivity.class);
                StatisticHelper.reportYiEvent(BingDeviceSuccessActivity.this, YiEvent.PageGetBindResult_ProblemDiagnosis);
                break;
            case R.id.switchWifiSuccess:
                Intent intentMain = new Intent(this, MainActivity.class);
                // Together with SINGLE_TOP this reuses an existing main activity and clears the
                // screens above it instead of stacking a new one.
                intentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentMain.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intentMain);
                finish();
                break;
            case R.id.resultTextView:
                // The current label text picks the action: the service text opens a forum page,
                // the reset text opens ResetCameraActivity, and the save text submits the name.
                // Any other text does nothing.
                String text = resultText.getText().toString();
                if (text.equals(getString(R.string.bind_connect_service))) {
                    WebViewActivity.launch(this, "", "http://forum.example/forum.php?mod=forumdisplay&fid=39");
                } else if (text.equals(getString(R.string.reset))) {
                    startActivity(new Intent(this, ResetCameraActivity.class));
                    StatisticHelper.reportYiEvent(BingDeviceSuccessActivity.this, YiEvent.PageGetBindResult_Reset);
                } else if (getString(R.string.camera_name_save).equals(text)) {
                    submitCameraName();
                }
                break;
        }
    }

    private void saveBindDevice(String uid) {
        /*
         * 保存已绑定设备
		 */
        String oldlist = PreferenceHelper.getInstance().getString("NEW_BIND_DEVICE_LIST");
        // Prepends the uid to a comma-separated list, so an old value "A,B" with uid "C" becomes
        // "C,A,B". The remaining lines clear or reset per-uid fingerprint, alarm, freeze and
        // bind-time entries.
        PreferenceHelper.getInstance().putString("NEW_BIND_DEVICE_LIST", uid + "," + oldlist);

        PreferenceHelper.getInstance().putString("LAST_BIND_CAMERA_TYPE", CameraConfig.cameraType);

        PreferenceHelper.getInstance().remove("PINCODE_FINGERPRINT" + uid);
        PreferenceHelper.getInstance().remove(uid + AppConstants.appendRegionSuffix("ALARM_FLAG"));
        PreferenceHelper.getInstance().remove(uid + AppConstants.appendRegionSuffix("ALARM_VIDEO_FLAG"));

        PreferenceHelper.getInstance().putLong("freeze_time_start" + uid, -1L);
        PreferenceHelper.getInstance().putInt("freeze_try_times" + uid, 1);

        PreferenceHelper.getInstance().putLong("DEVICE_BIND_TIME_PREFIX_" + uid, System.currentTimeMillis());
    }

    /**
     * Fills the name field with the server nickname. The field is left as it is while the device
     * is still unknown.
     */
    private void showCameraName() {
        resultText.setVisibility(View.VISIBLE);
        if (deviceInfo != null) {
            bindSuccessView.setCameraName(deviceInfo.nickName);
        }
    }

    /**
     * An empty or unchanged name skips the server call and moves on. A failed rename restores the
     * old nickname and shows an error, staying on this page.
     */
    private void saveCameraName() {
        final String cameraName = bindSuccessView.getCameraName();
        if (deviceInfo == null) {
            getHelper().showMessage(R.string.failed_to_update_device);
        } else if (TextUtils.isEmpty(cameraName) || cameraName.equals(deviceInfo.nickName)) {
            goToNextPage();
        } else {
            showLoading(1);
            DevicesManager.getInstance().setNickName(deviceInfo, cameraName, new DevicesManager.ResultCallback<Void>() {
                @Override
                public void handleCallBack(boolean success, int status, Void data) {
                    dismissLoading(1);
                    if (success) {
                        goToNextPage();
                    } else {
                        bindSuccessView.setCameraName(deviceInfo.nickName);
                        getHelper().showMessage(R.string.failed_to_update_device);
                    }

                }
            });
        }
    }

    /**
     * If the device was not resolved after success, it refreshes the list again before saving. It
     * also enables the gesture mode over a new connection for devices that support it.
     */
    private void submitCameraName() {
        if (deviceInfo == null) {
            showLoading();
            DevicesManager.getInstance().refreshDeviceList(this, new DevicesManager.ResultCallback() {
                @Override
                public void handleCallBack(boolean success, int status, Object data) {
                    dismissLoading();
                    deviceInfo = DevicesManager.getInstance().getDeviceByUid(uid);
                    saveCameraName();

                    if (deviceInfo != null && deviceInfo.isSupportGestures()) {
                        AntsCamera camera = AntsCameraManagerProxy.openCamera(deviceInfo.toP2PDevice());
                        camera.connect();
                        camera.getCommandHelper().setSmartIaMode(1, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                            @Override
                            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp respData) {
                            }

                            @Override
                            public void onError(int error) {
                            }
                        });
                    }

                }
            });
        } else {
            saveCameraName();
        }
    }

    /**
     * Picks at most one follow-up screen in priority order and finishes when none applies. For
     * example, a voice device with AI already opened and no success page due ends here.
     */
    private void goToNextPage() {
        bindSuccessView.saveDevice(uid);
        Intent intent = null;
        // Earlier checks win. A device matching the first check never reaches the AI guide or
        // bind-success page, even if it would qualify.
        if (deviceInfo.isTmallSpiritSupported()) {
            intent = new Intent(this, OpenTMallSpiritActivity.class);
        } else if (deviceInfo.isVoiceInteractionSupport() && !deviceInfo.isAiOpened()) {
            intent = new Intent(this, OpenAiGuideActivity.class);
        } else if (AppSettings.showBindSuccessPage && !deviceInfo.bindGuideShown) {
            intent = new Intent(this, CameraBindSuccessActivity.class);
        }
        if (intent != null) {
            intent.putExtra("uid", uid);
            startActivity(intent);
        } else {
            finish();
        }
    }

    /**
     * Finishes on any ConnectionExitEvent, delivered on the main thread. The subscription is
     * disposed in onDestroy.
     */
    private void subscribeExitEvent() {
        exitSubscription = RxBus.getInstance().toObservable(ConnectionExitEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ConnectionExitEvent>() {
                    @Override
                    public void accept(ConnectionExitEvent connectionExitEvent) throws Exception {
                        AntsLog.d(tag, "rxbus call ConnectionExitEvent");
                        finish();
                    }
                });
    }

    private void disposeExitSubscription() {
        if (exitSubscription != null && !exitSubscription.isDisposed()) {
            exitSubscription.dispose();
        }
    }

    /**
     * Sends only the special and CJK characters found in the password, together with its length,
     * RSSI, BSSID, channel, security type and scan-result count. Nothing is sent when no
     * connection info is available.
     */
    private void reportWifiStatistics() {
        Pattern pattern = Pattern.compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@①#￥%……&*（）——+|{}【】‘；：”“’。，、？_-]|[\\u4e00-\\u9fa5]");
        Matcher matcher = pattern.matcher(wifiPassword);
        StringBuilder sb = new StringBuilder();
        while (matcher.find()) {
            sb.append(matcher.group());
        }
        WifiAdmin wifiAdmin = new WifiAdmin(this);
        WifiInfo wifiinfo = wifiAdmin.getConnectionInfo();
        if (wifiinfo != null) {
            StatisticHelper.reportBarCodeWifiInfo(this, wifiName, String.valueOf(wifiPassword.length()), sb.toString(), String
                    .valueOf(wifiinfo.getRssi()), wifiinfo.getBSSID(), String.valueOf(wifiAdmin.getChannel(wifiinfo
                    .getBSSID())), wifiAdmin.getSecurityType(wifiName), String.valueOf(wifiAdmin.getScanResultCount(this)));
        }

    }

    private PermissionCallback appMatchListener = new PermissionCallback() {
        @Override
        public void onPermissionDenied(int requestCode, List<String> deniedPermissions) {

        }

        @Override
        public void onPermissionGranted(int requestCode) {
            toActivity(AppVersionQRCodeScanActivity.class);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bing_device_success);
        setBackgroundColor(getResources().getColor(R.color.windowBackground));

        llBackground = findView(R.id.llBackground);
        resultText = findView(R.id.resultTextView);
        resultText.setOnClickListener(this);
        rlCameraNameModify = findView(R.id.rlCameraNameModify);

        bindSuccessView = findView(R.id.ll_bind_device_success);

        problemDiagnosisButton = findView(R.id.problemDiagnosis);
        problemDiagnosisButton.setOnClickListener(this);
        tvCheckCameraAppMatch = findView(R.id.tvCheckCameraAppMatch);
        tvCheckCameraAppMatch.setOnClickListener(this);
        tvCheckCameraAppMatch.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvListenWifiPasswdError = findView(R.id.tvListenWifiPasswdError);
        tvListenWifiPasswdError.setOnClickListener(this);
        tvListenWifiPasswdError.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvListenDeviceTypeError = findView(R.id.tvListenDeviceTypeError);
        tvListenDeviceTypeError.setOnClickListener(this);
        tvListenDeviceTypeError.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Taken before the first poll is posted, so the two-minute window counts from screen
        // creation.
        bindStartTime = System.currentTimeMillis();
        bindKey = getIntent().getStringExtra("bindkey");
        switchWifiMode = getIntent().getBooleanExtra("switchWifi", false);
        wifiName = getIntent().getStringExtra("wifiName");
        wifiPassword = getIntent().getStringExtra("wifiPassword");
        if (switchWifiMode) {
            findView(R.id.switchWifiSuccess).setVisibility(View.VISIBLE);
            findView(R.id.switchWifiSuccess).setOnClickListener(this);
            tvListenWifiPasswdError.setText(R.string.connect_switch_wifi_listener_fail);
            tvListenWifiPasswdError.setTextColor(getResources().getColor(R.color.wifi_password_error_color));
        } else {
            // No key means the bind is treated as already done, so success shows immediately with
            // the intent's uid. Otherwise the first poll is posted at once.
            if (bindKey == null) {
                showBindSuccess(getIntent().getStringExtra("uid"));
            } else {
                handler.post(pollBindKeyRunnable);
            }
            // Outside China, or for the "yunyi.camera.v1" type, the two hint links get alternative
            // texts.
            if (!RegionConfig.isChinaCountry() || "yunyi.camera.v1".equals(CameraConfig.cameraType)) {
                tvListenWifiPasswdError.setText(R.string.listen_wifi_password_error);
                tvListenDeviceTypeError.setText(R.string.listen_device_type_error);
            }
        }

        // Subscribed in every mode, so an exit event closes the Wi-Fi switch screen as well.
        subscribeExitEvent();
    }


    /**
     * Reports the duration from the last resume to now, and is skipped if the screen never resumed
     * or the clock went backwards. Three server events get their own reason strings, and
     * everything else, including a local timeout, becomes "other". For example, a failure at 25
     * 000 after a resume at 10 000 reports 15 000.
     */
    private void reportBindResult(boolean success, StatisticHelper.CheckBindKeyEventV2 checkBindKeyEventV2) {
        long endTime = System.currentTimeMillis();
        if (resumeTime > 0 && resumeTime < endTime) {
            bindElapsedTime = endTime - resumeTime;
            HashMap<String, String> map = new HashMap<>();
            if (success) {
                map.put("result", "success");
            } else {
                map.put("result", "failed");
                String reason;
                switch (checkBindKeyEventV2) {
                    case FAILED_SERVER_ERROR:
                        reason = "failed_server_error";
                        break;
                    case FAILED_SERVER_BINDKEY_NOTFOUND:
                        reason = "failed_server_bindkey_notfound";
                        break;
                    case FAILED_SERVER_BINDKEY_TIMEOUT:
                        reason = "failed_server_bindkey_timeout";
                        break;
                    default:
                        reason = "other";
                        break;
                }
                map.put("failedReason", reason);
            }

            StatisticHelper.reportYiEventDurationWithMap(this, YiEvent.PageGetBindResult, bindElapsedTime, map);
            if (success) {
                StatisticHelper.reportYiEvent(this, YiEvent.PageBindSuccess);
            } else {
                StatisticHelper.reportYiEvent(this, YiEvent.PageGetBindResultFail);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Updated on every resume, so the reported duration counts only from the most recent
        // return to this screen.
        resumeTime = System.currentTimeMillis();
    }
}
