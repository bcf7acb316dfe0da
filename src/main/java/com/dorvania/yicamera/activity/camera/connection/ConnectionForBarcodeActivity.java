/*
 * Shows the result of binding a camera after a barcode scan and walks the user from a waiting
 * screen to a named, playing device. With a bind key, it polls the server through
 * checkBindKeyRunnable on mHandler until the server returns a uid, reports a failure, or the
 * two-minute budget runs out. On success it resets per-uid preferences, refreshes the device list,
 * opens the camera for a small preview and offers preset names. It then routes to a cloud page
 * chosen by server region. isEventSend keeps the bind statistics to one outcome, and onDestroy
 * stops the camera, player, receiver and pending runnables.
 */
package com.dorvania.yicamera.activity.camera.connection;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.camera.share.DeviceShareWaySelectActivity;
import com.dorvania.yicamera.activity.cloud.CloudWelcomeActivity;
import com.dorvania.yicamera.activity.cloud.CloudWelcomeNewActivity;
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter;
import com.dorvania.yicamera.base.AntsCameraManagerProxy;
import com.dorvania.yicamera.base.CameraListenerAdapter;
import com.dorvania.yicamera.base.DiagnosisNavigator;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.AlertSwitchInfo;
import com.dorvania.yicamera.bean.CheckResult;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.bean.YiEvent;
import com.dorvania.yicamera.braze.BrazeManager;
import com.dorvania.yicamera.event.model.BindCompleteEvent;
import com.dorvania.yicamera.bus.event.ConnectionExitEvent;
import com.dorvania.yicamera.event.PathHolder;
import com.dorvania.yicamera.event.StatusConfig;
import com.dorvania.yicamera.constants.AppConstants;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.http.CloudApiClient;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.dorvania.yicamera.http.api.HttpClientFactory;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.dorvania.yicamera.permission.PermissionCallback;
import com.dorvania.yicamera.permission.PermissionUtil;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.region.RuntimeFlags;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.uber.autodispose.AutoDispose;
import com.xiaomi.fastvideo.HardDecodeExceptionCallback;
import com.syvolin.base.RxBus;
import com.syvolin.base.bean.DeviceFeature;
import com.syvolin.base.common.AppLog;
import com.syvolin.base.event.DeviceListEvent;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.base.util.ScreenUtil2;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsVideoPlayer4;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.cloud.newCloud.bean.DeviceCloudInfo;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.syvolin.cloud.newCloud.manager.PhoneModelChecker;
import com.syvolin.log.AntsLog;
import com.syvolin.yiplayer.ResponseCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * onCreate picks one of three modes from the intent extras. The switch-Wi-Fi mode only animates.
 * With no bind key the device is already bound, so the success path runs at once. With a bind key
 * the activity polls until the server decides.
 */
public class ConnectionForBarcodeActivity extends CameraConnectionRootActivity implements View.OnClickListener {
    private static final String TAG = "ConnectionForBarcodeActivity";

    /**
     * Created while the activity is constructed on the main thread, so every runnable posted here
     * (polling, preview fallback, delayed view swaps) can touch views directly.
     */
    private Handler mHandler = new Handler();
    private AntsVideoPlayer4 videoPlayer;

    private RelativeLayout llBackground;
    private ImageView ivBind;
    private TextView tvBindHint;
    private RelativeLayout rlVideoPlayer;
    private ImageView ivCameraSuccess;

    private Button btnNext;
    private Button btnDeviceShare;
    private LinearLayout rlCameraNameModify;
    private TextView tvCameraName;

    private TextView tvListenWifiPasswdError;
    private TextView tvListenDeviceTypeError;
    private Button btnDiagnosis;
    /**
     * Replaced in several places (startConnectCamera, the TNP refresh and toNext), so onDestroy
     * only tears down the instance held last.
     */
    private AntsCamera mAntsCamera;
    private DeviceInfo mDeviceInfo;
    private RecyclerView rvCameraNames;
    private BaseRecyclerAdapter adapter;
    private EditText etCameraName;
    private boolean isWifiBind;
    /**
     * Set to the bind key in the Wi-Fi bind path. After a list refresh it is the fallback key for
     * getDeviceByShowDid when getDeviceByUid finds nothing.
     */
    private String did;
    private String bindkey;

    /**
     * Start of the polling budget checked against CHECK_BIND_KEY_TOTAL_TIME.
     * registerConnectivityReceiver resets it, and onDestroy also uses it as the close-window
     * duration.
     */
    private long startTimeMillis;

    private RelativeLayout rlCameraSuccessImg;
    private RelativeLayout ivSuccessCameraPic;

    private BroadcastReceiver mNetworkConnectChangeReceiver;

    private ProgressBar pbCameraSuccess;
    /**
     * Set by the first reported outcome (failure, success, 4G success or the Wi-Fi password link).
     * Later outcomes and onDestroy check it so no second bind result is sent.
     */
    private boolean isEventSend;
    private boolean is4G;
    private String mUid;
    /**
     * Stays 0 until the first onResume, and each resume overwrites it, so uploadBindResult
     * measures from the latest resume.
     */
    private long activityResumeTime;
    private long checkDuration;
    private boolean isApDirect;
    public String mData;

    private boolean isSwitchWifi;

    /**
     * Attached in startConnectCamera. Connect success, connecting progress of 25 and the first
     * video-info change all lead to showSuccessUI, which runs its body only once.
     */
    private CameraListenerAdapter mCameraListener = new CameraListenerAdapter() {
        @Override
        public void receiveConnectSuccess() {
            super.receiveConnectSuccess();
            showSuccessUI();
        }

        @Override
        public void receiveConnectingProgress(int progress) {
            super.receiveConnectingProgress(progress);
            if (progress == 25) {
                showSuccessUI();
            }
        }

        @Override
        public void receiveErrorState(String uid, int error, int sessionCode) {
            // Only a camera whose type is 2 gets retry handling; errors from any other type are
            // ignored here. Error -3001 re-initialises with true and reconnects. Error -3007 or
            // -3023 fetches fresh connect data before reconnecting. Any other error reconnects
            // straight away.
            if (mAntsCamera != null && (mAntsCamera.getCameraType() == 2)) {
                if (error == -3001) {
                    DevicesManager.initTnp(true);
                    mAntsCamera.connect();
                    mAntsCamera.startPlay();

                } else if (error == -3007 || error == -3023) {
                    User user = UserManager.getInstance().getUser();
                    CloudApiClient client = new CloudApiClient(user.getUserToken(), user.getUserTokenSecret());
                    // The string-result branch reconnects the current camera without new data. The
                    // JSON branch reconnects only after a usable answer.
                    client.refreshTnpDeviceInfo(user.getUserAccount(), mUid, new JsonResponseHandler() {
                        @Override
                        public void onResult(int code, String result) {
                            mAntsCamera.connect();
                            mAntsCamera.startPlay();
                        }

                        @Override
                        public void onJsonResult(int code, JSONObject object) {
                            if (object != null) {
                                int result = object.optInt("code");
                                JSONObject resultObject = object.optJSONObject("data");
                                // Acts only on server code 20000 with a data object. Missing
                                // fields default to empty strings and are still stored under the
                                // per-uid preference keys.
                                if (result == 20000 && resultObject != null) {
                                    String did = resultObject.optString("DID", "");
                                    String sev = resultObject.optString("InitString", "");
                                    String key = resultObject.optString("License", "");

                                    PreferenceHelper.getInstance().putString("TNP_DID_PREFIX_" + mUid, did);
                                    PreferenceHelper.getInstance().putString("TNP_SEV_PREFIX_" + mUid, sev);
                                    PreferenceHelper.getInstance().putString("TNP_KEY_PREFIX_" + mUid, key);

                                    // The camera is updated only when both the init string and the
                                    // license are non-empty, so an empty answer leaves the camera
                                    // as it was and nothing reconnects in this branch.
                                    if (!TextUtils.isEmpty(sev) && !TextUtils.isEmpty(key) && mAntsCamera != null) {
                                        mAntsCamera.updateTnpConnectInfo(sev, key);
                                        mDeviceInfo = DevicesManager.getInstance().getDeviceByUid(mUid);
                                        if (mDeviceInfo != null) {
                                            mDeviceInfo.type = 2;
                                            mDeviceInfo.P2PID = did;
                                            mDeviceInfo.tnpServerString = sev;
                                            mDeviceInfo.tnpLicenseKey = key;
                                            DevicesManager.initTnp(false);
                                        }

                                        // The camera is reopened only when getDeviceByUid found the
                                        // device; otherwise the existing camera is reconnected.
                                        if (mDeviceInfo != null) {
                                            mAntsCamera = AntsCameraManagerProxy.openCamera(mDeviceInfo.toP2PDevice());
                                        }

                                        if (mAntsCamera != null) {
                                            mAntsCamera.connect();
                                            mAntsCamera.startPlay();
                                        }
                                    }
                                }
                            }
                        }
                    });

                } else {
                    mAntsCamera.connect();
                    mAntsCamera.startPlay();

                }
            }
        }

        @Override
        public void receiveVideoFrameData(AVFrame avFrameData) {
            // Frames arrive on the camera's callback and go straight to the player. Before
            // initPlayer, or after a failed start, frames are dropped when no player view exists.
            if (videoPlayer != null) {
                videoPlayer.addAvFrame(avFrameData);
            }
        }

        @Override
        public void receiveVideoInfoChanged(AVFrame extraData) {
            // The first video-info change means the stream works, so the 20-second fallback from
            // startConnectCamera is cancelled. Two seconds later the player view replaces the
            // static success image.
            if (mHandler != null) {
                mHandler.removeCallbacks(checkConnectRunnable);
            }
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (rlVideoPlayer != null) {
                        rlVideoPlayer.setVisibility(View.VISIBLE);
                    }
                    if (rlCameraSuccessImg != null) {
                        rlCameraSuccessImg.setVisibility(View.GONE);
                    }
                }
            }, 2000);

            showSuccessUI();
        }

    };

    String[] cameraNamePreset;

    private int lastSelectedItem = -1;
    /**
     * Decoder failures from the player. A hardware-decode failure re-initialises the player with
     * hardware decoding off and resumes it. Both branches then call showPlayerFailed, which hides
     * the player container and shows the static image.
     */
    private final HardDecodeExceptionCallback callback = new HardDecodeExceptionCallback() {
        @Override
        public void onHardDecodeException(final Exception e) {
            doInUI(new Runnable() {
                @Override
                public void run() {
                    if (videoPlayer != null) {
                        videoPlayer.clearView();
                        videoPlayer.pause();
                        // mDeviceInfo.model is read here, so this path relies on
                        // startConnectCamera having set mDeviceInfo before the player was started.
                        videoPlayer.init(ConnectionForBarcodeActivity.this, false, mDeviceInfo.model, callback, null, false);
                        videoPlayer.resume();
                    }
                    showPlayerFailed();
                }
            });
        }

        @Override
        public void onDecodePerformance(long flag) {
        }

        @Override
        public void onOtherException(final Throwable e) {
            doInUI(new Runnable() {
                @Override
                public void run() {
                    showPlayerFailed();
                }
            });
        }

        ;
    };

    /**
     * Posted 20 s after startConnectCamera, or at once when the device or its TNP data cannot be
     * found. It moves to the success screen and shows the static image instead of video.
     */
    private Runnable checkConnectRunnable = new Runnable() {

        @Override
        public void run() {
            showSuccessUI();
            showPlayerFailed();
        }

    };

    /**
     * Guards showSuccessUI, which both the camera listener and checkConnectRunnable can reach, so
     * the sound and layout change happen only once.
     */
    private boolean isShowedSuccessUI = false;

    private void showSuccessUI() {
        if (isShowedSuccessUI) {
            return;
        }

        isShowedSuccessUI = true;
        showWelcomeUse();

        playSound(R.raw.voice_bind_success);
        hideTitleBar(true);
        // Turns the waiting screen into the naming screen: the error links and hint are hidden,
        // the success block and name editor are shown, and initRecyclerView fills the preset grid.
        llBackground.setBackgroundColor(getResources().getColor(R.color.white));
        tvBindHint.setVisibility(View.GONE);
        tvListenWifiPasswdError.setVisibility(View.GONE);
        tvListenDeviceTypeError.setVisibility(View.GONE);
        rlCameraNameModify.setVisibility(View.VISIBLE);
        View rlCameraSuccess = findViewById(R.id.rlCameraSuccess);
        rlCameraSuccess.setVisibility(View.VISIBLE);
        tvCameraName.setText(R.string.pairing_may_successful_headline_1);
        ivBind.setVisibility(View.GONE);
        initRecyclerView();
    }

    /**
     * checkBindKey posts this runnable again for each retry, so the polling loop is this runnable
     * and the handler. Removing it from mHandler stops the loop.
     */
    private Runnable checkBindKeyRunnable = new Runnable() {
        public void run() {
            checkBindKey();
        }
    };

    /**
     * 获取 bind key 轮询超过两分钟直接停止操作
     */
    private static final long CHECK_BIND_KEY_TOTAL_TIME = 2 * 60 * 1000;

    /**
     * 通过bindkey 换取 did 或者 uid
     */
    private void checkBindKey() {
        // In the Wi-Fi bind path the bind key also serves as the show did for later lookups, and
        // the check goes through checkDidBindKey. Every other case with a key uses checkBindKey
        // below.
        if (isWifiBind && bindkey != null) {
            this.did = this.bindkey;
            HttpClientFactory.getClient(false).checkDidBindKey(bindkey, new ResultCallback<CheckResult>() {
                @Override
                public void onResult(int code, CheckResult result) {
                    AntsLog.d(TAG, "checkDidBindKey onSuccess:" + result.toString());
                    // A code other than 20000 is treated as transient: it retries every 3 s until
                    // the two-minute budget is spent. Example: a poll 119 s after start retries,
                    // and one at 120 s fails with FAILED_LOCAL_TIMEOUT.
                    if (code == 20000) {
                        switch (result.ret) {
                            case -2:
                                // bindKey is not found
                                showFailure(StatisticHelper.CheckBindKeyEventV2.FAILED_SERVER_BINDKEY_NOTFOUND);
                                break;
                            case -3:
                                // bindKey is timeout
                                showFailure(StatisticHelper.CheckBindKeyEventV2.FAILED_SERVER_BINDKEY_TIMEOUT);
                                break;
                            case 0:
                                // server is doing, client should query later
                                if (System.currentTimeMillis() - startTimeMillis < CHECK_BIND_KEY_TOTAL_TIME) {
                                    long checkTime = 3000;
                                    // The server's checkAfter, in seconds, is honoured only from 1
                                    // to 20. For example, 5 gives a 5000 ms wait, while 0 or 30
                                    // keep the default 3000 ms.
                                    if (result.checkAfter > 0 && result.checkAfter <= 20) {
                                        checkTime = result.checkAfter * 1000;
                                    }
                                    mHandler.postDelayed(checkBindKeyRunnable, checkTime);
                                } else {
                                    showFailure(StatisticHelper.CheckBindKeyEventV2.FAILED_LOCAL_TIMEOUT);
                                }
                                break;
                            case 1:
                                //show did and uid
                                showSuccess(result.uid);
                                //统计
                                bindResultError(result, true);

                                break;
                            case -1:
                                // server error
                                showFailure(StatisticHelper.CheckBindKeyEventV2.FAILED_SERVER_ERROR);
                                break;
                            // Result 3 keeps polling within the time budget, and result 4
                            // reports a failure.
                            case 3:
                                //binding
                                if (System.currentTimeMillis() - startTimeMillis < CHECK_BIND_KEY_TOTAL_TIME) {
                                    mHandler.postDelayed(checkBindKeyRunnable, 3000);
                                } else {
                                    showFailure(StatisticHelper.CheckBindKeyEventV2.FAILED_LOCAL_TIMEOUT);
                                }
                                break;
                            case 4:
                                //bind failure
                                showFailure(StatisticHelper.CheckBindKeyEventV2.FAILED_SERVER_OTHER);
                                break;
                            default:
                                showFailure(StatisticHelper.CheckBindKeyEventV2.FAILED_SERVER_OTHER);
                                break;
                        }
                    } else {
                        if (System.currentTimeMillis() - startTimeMillis < CHECK_BIND_KEY_TOTAL_TIME) {
                            mHandler.postDelayed(checkBindKeyRunnable, 3000);
                        } else {
                            showFailure(StatisticHelper.CheckBindKeyEventV2.FAILED_LOCAL_TIMEOUT);
                        }
                    }

                }

                @Override
                public void onResult(int code, Bundle response) {
                    // Codes 55500 and 55501 stop the polling and show a dialog that ends the
                    // activity. Any other error response retries every 3 s within the same budget.
                    if (code == 55501 || code == 55500) {
                        mHandler.removeCallbacks(checkBindKeyRunnable);
                        showDeviceDidErrorToastTips(getString(R.string.pairing_failed_deviceCollect_hint));

                    } else {
                        if (System.currentTimeMillis() - startTimeMillis < CHECK_BIND_KEY_TOTAL_TIME) {
                            mHandler.postDelayed(checkBindKeyRunnable, 3000);
                        } else {
                            showFailure(StatisticHelper.CheckBindKeyEventV2.FAILED_LOCAL_TIMEOUT);
                        }
                    }
                }
            });
            return;
        }

        // Same result handling as the Wi-Fi path above, with checkBindKey as the endpoint and
        // isDid passed as false to bindResultError.
        if (bindkey != null) {
            HttpClientFactory.getClient(false).checkBindKey(bindkey, new ResultCallback<CheckResult>() {
                @Override
                public void onResult(int code, CheckResult result) {
                    AntsLog.d(TAG, "checkBindKey onSuccess:" + result.toString());
                    if (code == 20000) {
                        switch (result.ret) {
                            case -2:
                                //bindKey is not found
                                showFailure(StatisticHelper.CheckBindKeyEventV2.FAILED_SERVER_BINDKEY_NOTFOUND);
                                break;
                            case -3:
                                //bindKey is timeout
                                showFailure(StatisticHelper.CheckBindKeyEventV2.FAILED_SERVER_BINDKEY_TIMEOUT);
                                break;
                            case 0:
                                //server is doing, client should query later
                                if (System.currentTimeMillis() - startTimeMillis < CHECK_BIND_KEY_TOTAL_TIME) {
                                    long checkTime = 3000;
                                    if (result.checkAfter > 0 && result.checkAfter <= 20) {
                                        checkTime = result.checkAfter * 1000;
                                    }
                                    mHandler.postDelayed(checkBindKeyRunnable, checkTime);
                                } else {
                                    showFailure(StatisticHelper.CheckBindKeyEventV2.FAILED_LOCAL_TIMEOUT);
                                }
                                break;
                            case 1:
                                //success
                                showSuccess(result.uid);
                                //统计
                                bindResultError(result, false);

                                break;
                            case -1:
                                //server error
                                showFailure(StatisticHelper.CheckBindKeyEventV2.FAILED_SERVER_ERROR);
                                break;
                            case 3:
                                //binding
                                if (System.currentTimeMillis() - startTimeMillis < CHECK_BIND_KEY_TOTAL_TIME) {
                                    mHandler.postDelayed(checkBindKeyRunnable, 3000);
                                } else {
                                    showFailure(StatisticHelper.CheckBindKeyEventV2.FAILED_LOCAL_TIMEOUT);
                                }
                                break;
                            case 4:
                                //bind failure
                                showFailure(StatisticHelper.CheckBindKeyEventV2.FAILED_SERVER_OTHER);
                                break;
                            default:
                                showFailure(StatisticHelper.CheckBindKeyEventV2.FAILED_SERVER_OTHER);
                                break;
                        }
                    } else {
                        if (System.currentTimeMillis() - startTimeMillis < CHECK_BIND_KEY_TOTAL_TIME) {
                            mHandler.postDelayed(checkBindKeyRunnable, 3000);
                        } else {
                            showFailure(StatisticHelper.CheckBindKeyEventV2.FAILED_LOCAL_TIMEOUT);
                        }
                    }

                }

                @Override
                public void onResult(int code, Bundle response) {
                    if (code == 55501 || code == 55500) {
                        mHandler.removeCallbacks(checkBindKeyRunnable);
                        showDeviceDidErrorToastTips(getString(R.string.pairing_failed_deviceCollect_hint));
                    } else {
                        if (System.currentTimeMillis() - startTimeMillis < CHECK_BIND_KEY_TOTAL_TIME) {
                            mHandler.postDelayed(checkBindKeyRunnable, 3000);
                        } else {
                            showFailure(StatisticHelper.CheckBindKeyEventV2.FAILED_LOCAL_TIMEOUT);
                        }
                    }
                }
            });
        }
    }

    /**
     * 设备码错误提示
     */
    private void showDeviceDidErrorToastTips(String showTips) {

        // The positive button acts only when dialog.getDialog() reports it is no longer showing.
        // Then it asks the device list to reload through DeviceListEvent, finishes this activity
        // and dismisses the dialog.
        getHelper().showConfirmDialog(showTips, R.string.ok, new DialogButtonListener() {
            @Override
            public void onNegativeClick(SimpleDialogFragment dialog) {


            }

            @Override
            public void onPositiveClick(SimpleDialogFragment dialog) {
                if (dialog != null) {
                    if (!dialog.getDialog().isShowing()) {
                        RxBus.getInstance().post(new DeviceListEvent());
                        finish();
                        dialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Ends polling for good: it unregisters the connectivity receiver so a later network change
     * cannot restart the check, and it removes the pending runnable.
     */
    private void showFailure(StatisticHelper.CheckBindKeyEventV2 bindKeyEventV2) {
        setTitle(R.string.pairing_failed);
        unregisterConnectivityReceiver();
        mHandler.removeCallbacks(checkBindKeyRunnable);
        ivBind.setImageResource(R.drawable.img_bind_failure);
        tvBindHint.setText(getString(R.string.pairing_failed_barcode1));
        // onClick compares the button's text with this string to send the user to diagnosis type
        // 1006, so the text doubles as the button's mode.
        btnNext.setText(R.string.pairing_scan_to_add_camera_hint15);
        tvListenWifiPasswdError.setVisibility(View.GONE);
        tvListenDeviceTypeError.setVisibility(View.GONE);
        btnDiagnosis.setVisibility(View.VISIBLE);
        btnNext.setVisibility(View.VISIBLE);
        // Only the first outcome is reported to the barcode and check-bind statistics.
        // uploadBindResult still runs on every call.
        if (!isEventSend) {
            StatisticHelper.reportBarcodeBindResult(ConnectionForBarcodeActivity.this, StatisticHelper.BarcodeBindEvent.FAIL_CHECK_BINDKEY);
            StatisticHelper.reportCheckBindResult(this, bindKeyEventV2);
            isEventSend = true;
        }
        uploadBindResult(false, bindKeyEventV2);
    }

    /**
     * Steps run in order: remember the uid, stop polling, reset local preferences, then
     * handlerBind. handleLocalCache must come first, because handlerBind reads the alarm
     * preferences it has just cleared.
     */
    private void showSuccess(String uid) {
        mUid = uid;
        AntsLog.d(TAG, "showSuccess mUid=" + mUid);
        unregisterConnectivityReceiver();
        mHandler.removeCallbacks(checkBindKeyRunnable);
        handleLocalCache(uid);
        handlerBind();

        if (RegionConfig.isSeaServer()) {
            playSound(R.raw.voice_bind_success);
            // The cloud info query runs on the io scheduler, and its value is dropped here. Errors
            // are only printed.
            CloudManager.getInstance().queryDeviceCloudInfo(uid).subscribeOn(Schedulers.io()).subscribe(info -> { }, Throwable::printStackTrace);
        } else {
            // This statistic is sent only for a polled bind key. The already-bound path entered
            // from onCreate, with no key, reports nothing here.
            if (!isEventSend && bindkey != null) {
                StatisticHelper.reportBarcodeBindResult(ConnectionForBarcodeActivity.this, StatisticHelper.BarcodeBindEvent.SUCCESS);
                StatisticHelper.reportCheckBindResult(this, StatisticHelper.CheckBindKeyEventV2.SUCCESS);
                isEventSend = true;
            }
            uploadBindResult(true, null);
            //埋点
            PreferenceHelper.getInstance().putLong("app_bind_device_time", System.currentTimeMillis());
            StatisticHelper.reportEventNoDuration(this, YiEvent.yilot_BindingcompletePage_Show.getValue(), new HashMap<>());
        }
    }

    /**
     * Reports how long the user waited for the bind result, measured from the latest resume, plus
     * a result tag. Example: resumed at 10,000 ms and result at 25,000 ms gives checkDuration
     * 15,000.
     */
    private void uploadBindResult(boolean success, StatisticHelper.CheckBindKeyEventV2 bindKeyEventV2) {
        long currentTimeMillis = System.currentTimeMillis();
        // This reports only when onResume has already set a time earlier than now. A call during
        // onCreate, before the first resume, finds activityResumeTime still at 0 and reports
        // nothing.
        if (activityResumeTime > 0 && activityResumeTime < currentTimeMillis) {
            checkDuration = currentTimeMillis - activityResumeTime;
            HashMap<String, String> eventAttr = new HashMap<>();
            if (success) {
                eventAttr.put("result", "success");
            } else {
                eventAttr.put("result", "failed");
                // When success is false, bindKeyEventV2 must be non-null, because a switch on a
                // null enum throws. All failure callers pass a value. Reasons other than the three
                // server cases map to "other".
                switch (bindKeyEventV2) {
                    case FAILED_SERVER_ERROR:
                        eventAttr.put("failedReason", "failed_server_error");
                        break;
                    case FAILED_SERVER_BINDKEY_NOTFOUND:
                        eventAttr.put("failedReason", "failed_server_bindkey_notfound");
                        break;
                    case FAILED_SERVER_BINDKEY_TIMEOUT:
                        eventAttr.put("failedReason", "failed_server_bindkey_timeout");
                        break;
                    default:
                        eventAttr.put("failedReason", "other");
                        break;
                }
            }
            StatisticHelper.reportYiEventDurationWithMap(this, YiEvent.PageGetBindResult, checkDuration, eventAttr);

            if (success)
                StatisticHelper.reportYiEvent(this, YiEvent.PageBindSuccess);
            else
                StatisticHelper.reportYiEvent(this, YiEvent.PageGetBindResultFail);
        }
    }

    /**
     * Drops any stale local entry for the device, then refreshes the list so the fresh copy is
     * used. The lookup tries the uid first and the show did second. All camera setup waits for the
     * refresh callback; the alert and push settings at the end start at once.
     */
    private void handlerBind() {
        DeviceInfo deviceByUid = DevicesManager.getInstance().getDeviceByUid(mUid);
        if (deviceByUid == null) {
            deviceByUid = DevicesManager.getInstance().getDeviceByShowDid(did);
        }
        if (deviceByUid != null) {
            DevicesManager.getInstance().getVisibleDevices().remove(deviceByUid);
        }
        DevicesManager.getInstance().refreshDeviceList(getApplicationContext(), new DevicesManager.ResultCallback() {
            @Override
            public void handleCallBack(boolean success, int errorCode, Object info) {
                AntsLog.d(TAG, " success: " + success);
                AntsLog.E("get device success");

                // Starts both cloud queries together on the io scheduler and keeps only the second
                // result. Nothing is read from it here, and errors are only printed.
                CloudManager.getInstance().queryCloudDeviceInfo().zipWith(CloudManager.getInstance().queryServiceInfo(), (deviceCloudInfos, deviceCloudInfos2) -> deviceCloudInfos2).subscribeOn(Schedulers.io()).subscribe(infos -> { }, Throwable::printStackTrace);

                mDeviceInfo = DevicesManager.getInstance().getDeviceByUid(mUid);
                if (mDeviceInfo == null) {
                    mDeviceInfo = DevicesManager.getInstance().getDeviceByShowDid(did);
                }

                // With no device after the refresh, the sea server returns to the main screen.
                // Other regions post checkConnectRunnable so the user still reaches the naming
                // screen, with the static image.
                if (mDeviceInfo == null) {
                    AntsLog.E("get device null");
                    if (RegionConfig.isSeaServer()) {
                        toMainActivity();
                    } else if (mHandler != null) {
                        mHandler.post(checkConnectRunnable);
                    }

                } else {

                    // This local camera handles the one-off commands: alarm on outside China, and
                    // smart mode 1 for H21 devices. The preview uses the instance that
                    // startConnectCamera opens later.
                    final AntsCamera camera = AntsCameraManagerProxy.openCamera(mDeviceInfo.toP2PDevice());
                    camera.connect();

                    if (!RegionConfig.isChinaCountry()) {
                        AntsLog.d(TAG, "enable motion " + mUid);
                        camera.getCommandHelper().doOpenOrCloseAlarm(true, null);
                    }
                    if (mDeviceInfo.isDeviceH21()) {
                        camera.getCommandHelper().setSmartIaMode(1, new CameraCommandHelper.OnCommandResponse() {
                            @Override
                            public void onResult(Object data) {
                                handleDeviceInfo((AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp) data);
                            }

                            @Override
                            public void onError(int errorCode) {

                            }

                            public void handleDeviceInfo(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp resp) {

                            }
                        });
                    }
                    // Once the TNP data is bound, sea servers leave for the main screen and other
                    // regions start the preview. On failure, other regions fall back to
                    // checkConnectRunnable.
                    DevicesManager.getInstance().bindTnpDevice(mDeviceInfo.UID, camera, false, new ResponseCallback<String>() {
                        @Override
                        public void onError(int code, String errMsg) {
                            AntsLog.d(TAG, "get device tnp info failed " + code);
                            if (RegionConfig.isSeaServer()) {
                                toMainActivity();
                            } else if (mHandler != null) {
                                mHandler.post(checkConnectRunnable);
                            }
                        }

                        @Override
                        public void onSuccess(String s) {
                            AntsLog.d(TAG, "get device tnp info success");
                            if (RegionConfig.isSeaServer()) {
                                toMainActivity();
                            } else {
                                startConnectCamera(mDeviceInfo.UID);
                            }
                        }
                    });

                    AntsLog.d(TAG, "get device ability");
                    // Device abilities are fetched alongside, and either outcome is only logged.
                    DevicesManager.getInstance().fetchDeviceAbilities(mDeviceInfo, new DevicesManager.DeviceCallback() {

                        @Override
                        public void onFailure(int errorCode, String errorMsg) {
                            AntsLog.d(TAG, "get device ability fail " + errorMsg);
                        }

                        @Override
                        public void onSuccess(DeviceInfo deviceInfo) {
                            AntsLog.d(TAG, "get device ability success");
                        }

                    });
                }
            }
        });

        // Outside China, motion alerts are switched on by the server. Video push is fixed at "1",
        // and the flag and hours come from preferences, with defaults "1", 8 and 18.
        // handleLocalCache has just removed the flag keys, so a new bind uses "1".
        if (!RegionConfig.isChinaCountry()) {
            AntsLog.d(TAG, "enable http motion " + mUid);
            final AlertSwitchInfo switchInfo = new AlertSwitchInfo();
            String userAccount = UserManager.getInstance().getUser().getUserAccount();
            switchInfo.pushFlagVideo = "1";
            switchInfo.mFlag = PreferenceHelper.getInstance().getString(mUid + AppConstants.appendRegionSuffix("ALARM_FLAG"), "1");
            switchInfo.mStart = PreferenceHelper.getInstance().getInt(mUid + AppConstants.appendRegionSuffix("ALARM_START_TIME"), 8);
            switchInfo.mEnd = PreferenceHelper.getInstance().getInt(mUid + AppConstants.appendRegionSuffix("ALARM_END_TIME"), 18);

            HttpClientFactory.getClient(false).setAlertSwitch(mUid, userAccount, switchInfo, true, new ResultCallback<Void>() {
                @Override
                public void onResult(int code, Void result) {
                    // The chosen values are written back on any response code, so the preferences
                    // mirror what was sent.
                    PreferenceHelper.getInstance().putString(mUid + AppConstants.appendRegionSuffix("ALARM_FLAG"), switchInfo.mFlag);
                    PreferenceHelper.getInstance().putString(mUid + AppConstants.appendRegionSuffix("ALARM_VIDEO_FLAG"), switchInfo.pushFlagVideo);
                    PreferenceHelper.getInstance().putInt(mUid + AppConstants.appendRegionSuffix("ALARM_START_TIME"), switchInfo.mStart);
                    PreferenceHelper.getInstance().putInt(mUid + AppConstants.appendRegionSuffix("ALARM_END_TIME"), switchInfo.mEnd);
                }

                @Override
                public void onResult(int code, Bundle response) {
                }
            });

            AntsLog.d(TAG, "enable app push " + mUid);
            User user = UserManager.getInstance().getUser();
            CloudApiClient client = new CloudApiClient(user.getUserToken(), user.getUserTokenSecret());
            // Enables app push for the new uid with value "1". Neither callback changes state; the
            // string branch only logs.
            client.setAppPushProp(user.getUserAccount(), mUid, "1", new JsonResponseHandler() {
                @Override
                public void onResult(int code, String result) {
                    AntsLog.d(TAG, "set_app_push_fail");
                }

                @Override
                public void onJsonResult(int code, JSONObject object) {
                }
            });
        }
    }

    /**
     * Besides finishing, it posts ConnectionExitEvent, which also reaches this activity's own
     * subscriber in registerRxBus. PathHolder carries the intent's "uid" extra, not mUid.
     */
    private void toMainActivity() {
        RxBus.getInstance().post(new ConnectionExitEvent());
        RxBus.getInstance().post(new PathHolder(getIntent().getStringExtra("uid")));
        RxBus.getInstance().post(new StatusConfig());
        finish();
    }

    /**
     * The player is prepared before connecting so early frames have somewhere to go. The 20 s
     * fallback is armed, and the listener is attached before connect so no early callback is
     * missed. With no device or no camera the static image is shown at once.
     */
    private void startConnectCamera(String uid) {
        if (mDeviceInfo != null) {
            mAntsCamera = AntsCameraManagerProxy.openCamera(mDeviceInfo.toP2PDevice());
            if (mAntsCamera != null) {
                initPlayer();
                mHandler.postDelayed(checkConnectRunnable, 20000);
                mAntsCamera.setAntsCameraListener(mCameraListener);
                mAntsCamera.connect();
                mAntsCamera.startPlay();

            } else {
                showPlayerFailed();
            }
        } else {
            showPlayerFailed();
        }
    }

    /**
     * Each view is null-checked, so this can run from decoder callbacks or runnables at any point
     * after onCreate has bound the views.
     */
    private void showPlayerFailed() {
        if (rlVideoPlayer != null) rlVideoPlayer.setVisibility(View.GONE);
        if (rlCameraSuccessImg != null) rlCameraSuccessImg.setVisibility(View.VISIBLE);
        if (ivCameraSuccess != null) ivCameraSuccess.setVisibility(View.VISIBLE);
        if (pbCameraSuccess != null) pbCameraSuccess.setVisibility(View.GONE);
    }

    /**
     * Prepends the uid to the comma-separated new-device list: stored "a,b" with uid "c" becomes
     * "c,a,b". It also clears the PIN fingerprint and alarm flags, resets the freeze counters and
     * stores the bind time. Alarm frequency is set to 2.
     */
    private void handleLocalCache(String uid) {

        String list = PreferenceHelper.getInstance().getString("NEW_BIND_DEVICE_LIST");
        PreferenceHelper.getInstance().putString("NEW_BIND_DEVICE_LIST", uid + "," + list);
        PreferenceHelper.getInstance().remove("PINCODE_FINGERPRINT" + uid);
        PreferenceHelper.getInstance().remove(uid + AppConstants.appendRegionSuffix("ALARM_FLAG"));
        PreferenceHelper.getInstance().remove(uid + AppConstants.appendRegionSuffix("ALARM_VIDEO_FLAG"));

        /**
         * 清零解封时间
         */
        PreferenceHelper.getInstance().putLong("freeze_time_start" + uid, -1L);
        PreferenceHelper.getInstance().putInt("freeze_try_times" + uid, 1);
        PreferenceHelper.getInstance().putLong("DEVICE_BIND_TIME_PREFIX_" + uid, System.currentTimeMillis());

        PreferenceHelper.getInstance().putInt(uid + AppConstants.appendRegionSuffix("ALARM_FREQUENCY"), 2);
    }

    /**
     * Entered from the Next button. If the device is still unknown, for example because the
     * refresh in handlerBind found nothing, it refreshes again and looks it up by uid and then
     * show did before renaming. H21 devices also get smart mode 1.
     */
    private void alterCameraName() {
        if (mDeviceInfo == null) {
            showLoading();
            DevicesManager.getInstance().refreshDeviceList(ConnectionForBarcodeActivity.this, new DevicesManager.ResultCallback() {
                @Override
                public void handleCallBack(boolean success, int errorCode, Object info) {
                    dismissLoading();
                    mDeviceInfo = DevicesManager.getInstance().getDeviceByUid(mUid);
                    if (mDeviceInfo == null) {
                        mDeviceInfo = DevicesManager.getInstance().getDeviceByShowDid(did);
                    }
                    changeCameraName();
                    if (mDeviceInfo != null && mDeviceInfo.isDeviceH21()) {
                        final AntsCamera camera = AntsCameraManagerProxy.openCamera(mDeviceInfo.toP2PDevice());
                        camera.connect();
                        camera.getCommandHelper().setSmartIaMode(1, new CameraCommandHelper.OnCommandResponse() {
                            @Override
                            public void onResult(Object data) {
                                handleDeviceInfo((AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp) data);
                            }

                            @Override
                            public void onError(int errorCode) {

                            }

                            public void handleDeviceInfo(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp resp) {

                            }
                        });
                    }
                }
            });
        } else {
            changeCameraName();
        }
    }

    /**
     * Calls the server only when the trimmed name is non-empty and differs from the current
     * nickname. For example, "Kitchen" against the nickname "Kitchen" goes straight to toNext. A
     * failed update restores the old nickname and shows a toast.
     */
    private void changeCameraName() {
        final String name = etCameraName.getText().toString().trim();
        if (mDeviceInfo == null) {
            getHelper().showToast(R.string.failed_to_update_device);
            return;
        }

        if (!TextUtils.isEmpty(name) && !name.equals(mDeviceInfo.nickName)) {
            showLoading(1);
            DevicesManager.getInstance().setNickName(mDeviceInfo, name, new DevicesManager.ResultCallback() {
                public void handleVoidResult(boolean success, int errorCode, Void result) {
                    dismissLoading(1);
                    if (success) {
                        toNext();
                    } else {
                        etCameraName.setText(mDeviceInfo.nickName);
                        getHelper().showToast(R.string.failed_to_update_device);
                    }
                }

                @Override
                public void handleCallBack(boolean success, int errorCode, Object info) {
                    handleVoidResult(success, errorCode, (Void) info);
                }
            });
            return;
        }

        toNext();
    }

    /**
     * Moves on to the cloud pages only when firstLaunchFlag is set and the device is not
     * group-bindable; otherwise the activity just finishes. The refresh branch goes to
     * toNextActivity after fetching abilities, whatever the outcome, or to the main screen when
     * the device is still missing.
     */
    private void toNext() {
        if (RuntimeFlags.firstLaunchFlag && !mDeviceInfo.isGroupBindable) {
            if (mDeviceInfo == null) {
                showLoading();
                DevicesManager.getInstance().refreshDeviceList(ConnectionForBarcodeActivity.this.getApplicationContext(), new DevicesManager.ResultCallback() {
                    @Override
                    public void handleCallBack(boolean success, int errorCode, Object info) {
                        AntsLog.d(TAG, " success: " + success);
                        mDeviceInfo = DevicesManager.getInstance().getDeviceByUid(mUid);
                        if (mDeviceInfo == null) {
                            mDeviceInfo = DevicesManager.getInstance().getDeviceByShowDid(did);
                        }
                        if (mDeviceInfo == null) {
                            dismissLoading();
                            toMainActivity();
                        } else {
                            DevicesManager.getInstance().fetchDeviceAbilities(mDeviceInfo, new DevicesManager.DeviceCallback() {

                                @Override
                                public void onFailure(int errorCode, String errorMsg) {
                                    dismissLoading();
                                    toNextActivity();
                                }

                                @Override
                                public void onSuccess(DeviceInfo deviceInfo) {
                                    dismissLoading();
                                    toNextActivity();
                                }

                            });
                        }

                        if (mDeviceInfo != null && mDeviceInfo.isDeviceH21()) {
                            mAntsCamera = AntsCameraManagerProxy.openCamera(mDeviceInfo.toP2PDevice());
                            mAntsCamera.connect();
                            mAntsCamera.getCommandHelper().setSmartIaMode(1, new CameraCommandHelper.OnCommandResponse() {
                                @Override
                                public void onResult(Object data) {
                                    handleDeviceInfo((AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp) data);
                                }

                                @Override
                                public void onError(int errorCode) {

                                }

                                public void handleDeviceInfo(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp resp) {

                                }
                            });
                        }

                    }
                });
            } else {
                toNextActivity();
            }
        } else
            finish();
    }

    /**
     * Routes by region. China with canAddDevice opens the new cloud welcome. The sea server opens
     * purchase. US and EU post BindCompleteEvent and, unless the device's cloud service is active,
     * show either the cloud introduction route or cloud management. Other cases may show the old
     * welcome. Every branch then posts the exit events and finishes.
     */
    private void toNextActivity() {
        if (DevicesManager.getInstance().canAddDevice(mUid) && RegionConfig.isChinaCountry()) {
            Intent intent = new Intent(ConnectionForBarcodeActivity.this, CloudWelcomeNewActivity.class);
            intent.putExtra("uid", mUid);
            startActivity(intent);
        } else if (RegionConfig.isSeaServer()) {
            CloudManager.getInstance().openCloudPurchase("SEA_bindSuccess", mUid);
        } else if (RegionConfig.isUsaServer() || RegionConfig.isEuServer()) {
            AppLog.logger.debug("to next uid = " + mUid);
            RxBus.getInstance().post(new BindCompleteEvent());
            DeviceCloudInfo cloudInfo = CloudManager.getInstance().getDeviceCloudInfo(mUid);
            if (cloudInfo != null && cloudInfo.isInService()) {

            } else {
                if (CloudManager.getInstance().getCloudServiceInfo() == null) {
                    // Used when no cloud service info is loaded yet. The analytics event is sent
                    // 200 ms later, while the introduction route opens at once.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BrazeManager.Companion.getInstance().onEvent("Paired_ButWait", null);
                        }
                    }, 200);
                    ARouter.getInstance().build("/system/cloud_introduction").withString("uid", mUid).navigation();
                } else {
                    CloudManager.getInstance().openCloudManagement();
                }
            }
        } else {
            if (CloudManager.getInstance().shouldShowWelcome()) {
                startActivity(new Intent(this, CloudWelcomeActivity.class));
            }
        }
        RxBus.getInstance().post(new ConnectionExitEvent());
        RxBus.getInstance().post(new PathHolder(getIntent().getStringExtra("uid")));
        RxBus.getInstance().post(new StatusConfig());
        finish();
    }

    /**
     * Shows Next. It hides the share button for group-bindable devices while keeping the button's
     * layout space, since it uses INVISIBLE rather than GONE. It then focuses the name field so
     * the user can type straight away.
     */
    private void showWelcomeUse() {
        btnNext.setVisibility(View.VISIBLE);

        if (mDeviceInfo != null) {
            if (mDeviceInfo.isGroupBindable) {
                btnDeviceShare.setVisibility(View.INVISIBLE);
            }
        }

        etCameraName.setHint(getString(R.string.welcome_user_yicamera));
        etCameraName.requestFocus();
    }

    /**
     * The decode mode starts from the stored "isHardDecode" preference, which defaults to true
     * when the phone model check returns 1. The model checker then validates it, and baby-cam
     * devices always use software decoding. This needs mAntsCamera set, as startConnectCamera
     * guarantees.
     */
    private void initPlayer() {
        if (videoPlayer != null) {
            int phoneModel = PhoneModelChecker.getInstance().checkModel();
            boolean isHardDecode = PreferenceHelper.getInstance().getBoolean("isHardDecode", phoneModel == 1);
            isHardDecode = PhoneModelChecker.getInstance().isValidFlag(phoneModel, isHardDecode);
            if (mDeviceInfo != null && mDeviceInfo.babyCamSupport()) {
                isHardDecode = false;
            }
            videoPlayer.init(this, isHardDecode, mDeviceInfo.model, callback, null, false);
            // The preview is 100 dp high with a 16:9 width. At a density of 3 that gives 300 px
            // high and 300 * 16 / 9 = 533 px wide, after integer division.
            int borderNow = ScreenUtil2.dp2px(100.0F, this);
            int pHeight = borderNow;
            int pWidth = pHeight * 16 / 9;
            videoPlayer.layOutPortrait(pWidth, pHeight);
            // Type-2 cameras use frame flow pattern 5, and every other type uses pattern 1.
            if (mAntsCamera.getCameraType() == 2) {
                videoPlayer.setFrameFlowPattern(5);
            } else {
                videoPlayer.setFrameFlowPattern(1);
            }
            videoPlayer.resume();
        }
    }

    /**
     * Fills a three-column grid from the preset name array. Until this runs, cameraNamePreset is
     * null, and the text watcher in onCreate skips matching.
     */
    private void initRecyclerView() {
        cameraNamePreset = getResources().getStringArray(R.array.array_camera_name_preset);

        rvCameraNames.setHasFixedSize(true);
        GridLayoutManager rvLayoutManager = new GridLayoutManager(this, 3);
        rvCameraNames.setLayoutManager(rvLayoutManager);
        adapter = new BaseRecyclerAdapter(R.layout.item_camera_change_name) {
            @Override
            public int getItemCount() {
                return cameraNamePreset.length;
            }

            @Override
            public void onBindViewData(AntsViewHolder holder, int position) {
                holder.itemView.setBackgroundColor(getResources().getColor(R.color.white));
                TextView tvCameraName = holder.getTextView(R.id.tvCameraName);
                // The item at lastSelectedItem is drawn in the highlight colour, and every other
                // item in grey.
                tvCameraName.setTextColor(position == lastSelectedItem ? getResources().getColor(R.color.color_61ADFD) : getResources().getColor(R.color.color_A5A5A5));
                tvCameraName.setText(cameraNamePreset[position]);
            }

            @Override
            public int getItemViewType(int pos) {
                // Each position gets its own view type, so views are never reused across different
                // presets.
                return pos;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return super.onCreateViewHolder(parent, viewType);

            }
        };
        adapter.setItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // setText fires the text watcher, which clears the old highlight and may set
                // lastSelectedItem. notifyDataSetChanged only schedules a rebind for the next
                // layout pass, so the rebind sees the position assigned on the last line.
                etCameraName.setText(cameraNamePreset[position]);
                etCameraName.setSelection(etCameraName.getText().length());
                adapter.notifyDataSetChanged();
                lastSelectedItem = position;
            }
        });
        rvCameraNames.setAdapter(adapter);
    }

    /**
     * The subscription is disposed with the activity's scope. It finishes on any
     * ConnectionExitEvent, including the ones this activity posts itself in toMainActivity and
     * toNextActivity.
     */
    private void registerRxBus() {
        RxBus.getInstance().toObservable(ConnectionExitEvent.class).observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(getScopeProvider())).subscribe(connectionExitEvent -> {
            AntsLog.d(TAG, "rxbus call ConnectionExitEvent");
            finish();
        });
    }

    /**
     * Used only when there was no network at onCreate. It restarts the two-minute budget and
     * schedules a first check after 2 s. Each connectivity broadcast that finds a network replaces
     * any pending check with an immediate one, so only one check is queued at a time.
     */
    private void registerConnectivityReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        startTimeMillis = System.currentTimeMillis();
        mHandler.postDelayed(checkBindKeyRunnable, 2000);
        mNetworkConnectChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (getHelper().isNetworkAvailable()) {
                    mHandler.removeCallbacks(checkBindKeyRunnable);
                    mHandler.post(checkBindKeyRunnable);
                }
            }
        };
        registerReceiver(mNetworkConnectChangeReceiver, filter);
    }

    /**
     * Restyles a grid child in place without rebinding, using the layout manager's child at that
     * index.
     */
    private void changeItemBg(int position, boolean isSelected) {
        RecyclerView.LayoutManager layoutManager = rvCameraNames.getLayoutManager();
        View child = layoutManager.getChildAt(position);
        TextView tvCameraName = child.findViewById(R.id.tvCameraName);
        tvCameraName.setBackgroundResource(R.drawable.bg_rv_item_normal);
        tvCameraName.setTextColor(isSelected ? getResources().getColor(R.color.color_61ADFD) : getResources().getColor(R.color.color_A5A5A5));
    }

    /**
     * Android throws when a receiver that is not registered is unregistered. Clearing the field
     * lets showFailure, showSuccess, bind4gSuccess and onDestroy all call this without harm.
     */
    private void unregisterConnectivityReceiver() {
        if (mNetworkConnectChangeReceiver != null) {
            unregisterReceiver(mNetworkConnectChangeReceiver);
            mNetworkConnectChangeReceiver = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection_for_barcode);
        setTitle(R.string.title_get_bind_result);
        setBaseLineTitleBarColor(getResources().getColor(R.color.white));

        llBackground = (RelativeLayout) findView(R.id.llBackground);
        videoPlayer = findView(R.id.videoPlayer);
        rlVideoPlayer = findView(R.id.rlVideoPlayer);
        rlCameraSuccessImg = findView(R.id.rlCameraSuccessImg);
        ivCameraSuccess = findView(R.id.ivCameraSuccess);
        pbCameraSuccess = findView(R.id.pbCameraSuccess);
        ivBind = findView(R.id.ivBind);
        tvBindHint = findView(R.id.tvBindHint);
        tvBindHint.setText(getString(R.string.pairing_step_wait_hint1));
        btnNext = findView(R.id.next);
        btnNext.setOnClickListener(this);

        btnDeviceShare = findView(R.id.btnDeviceShare);
        btnDeviceShare.setOnClickListener(this);

        rlCameraNameModify = findView(R.id.rlCameraNameModify);
        tvCameraName = findView(R.id.tvCameraName);
        btnDiagnosis = findView(R.id.problemDiagnosis);
        btnDiagnosis.setOnClickListener(this);
        tvListenWifiPasswdError = findView(R.id.tvListenWifiPasswdError);
        tvListenWifiPasswdError.setOnClickListener(this);
        tvListenWifiPasswdError.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);

        tvListenDeviceTypeError = findView(R.id.tvListenDeviceTypeError);
        tvListenDeviceTypeError.setOnClickListener(this);
        tvListenDeviceTypeError.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);

        ivSuccessCameraPic = findView(R.id.ivCameraSuccessPic);
        rvCameraNames = findView(R.id.rvCameraNames);
        etCameraName = findView(R.id.etCameraName);
        // Also the base for the close-window duration reported in onDestroy when no outcome was
        // sent.
        startTimeMillis = System.currentTimeMillis();


        // Extras read here: Wi-Fi bind, AP direct and 4G each hide some error links, while the
        // bind key and switchWifi decide which mode runs below.
        isWifiBind = getIntent().getBooleanExtra("INTENT_WIFI_BIND", false);
        isApDirect = getIntent().getBooleanExtra("apDirect", false);
        mData = getIntent().getStringExtra("BIND_CODE");
        if (isApDirect) {
            tvListenWifiPasswdError.setVisibility(View.GONE);
            tvListenDeviceTypeError.setVisibility(View.GONE);
        }
        is4G = getIntent().getBooleanExtra("sim4G", false);
        if (is4G) {
            tvListenWifiPasswdError.setVisibility(View.GONE);
        }
        bindkey = getIntent().getStringExtra("bindkey");

        isSwitchWifi = getIntent().getBooleanExtra("switchWifi", false);

        if (isSwitchWifi) {
            findView(R.id.switchWifiSuccess).setVisibility(View.VISIBLE);
            findView(R.id.switchWifiSuccess).setOnClickListener(this);

            tvListenWifiPasswdError.setText(R.string.pairing_failed_changeWifi);
            tvListenWifiPasswdError.setTextColor(getResources().getColor(R.color.wifi_password_error_color));
            ivBind.setImageResource(R.drawable.img_bind_g2);
            // Posted so the frame animation starts after the image view is attached to its window.
            ivBind.post(new Runnable() {
                @Override
                public void run() {
                    AnimationDrawable animationDrawable = (AnimationDrawable) ivBind.getDrawable();
                    if (!animationDrawable.isRunning()) {
                        animationDrawable.start();
                    }
                }
            });
        } else if (bindkey == null) {
            AntsLog.D("enter success view");
            String showDid = getIntent().getStringExtra("show_did");
            if (!TextUtils.isEmpty(showDid)) {
                bind4gSuccess(showDid);
            } else {
                showSuccess(getIntent().getStringExtra("uid"));
            }
        } else {
            ivBind.setImageResource(R.drawable.img_bind_g2);
            ivBind.post(new Runnable() {
                @Override
                public void run() {
                    AnimationDrawable animationDrawable = (AnimationDrawable) ivBind.getDrawable();
                    if (!animationDrawable.isRunning()) {
                        animationDrawable.start();
                    }
                }
            });

            // Polls at once when a network exists. Otherwise the first check waits for a
            // connectivity broadcast, or for the 2 s delay that registerConnectivityReceiver sets.
            if (getHelper().isNetworkAvailable()) {
                mHandler.post(checkBindKeyRunnable);
            } else {
                registerConnectivityReceiver();
            }
        }
        registerRxBus();

        etCameraName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Clears the previous highlight, then highlights the preset equal to the trimmed text.
            // Typing "Kitchen " matches a "Kitchen" preset. If two presets are equal, the later
            // one ends up in lastSelectedItem.
            @Override
            public void afterTextChanged(Editable s) {
                String changeName = s.toString().trim();
                if (lastSelectedItem != -1) {
                    changeItemBg(lastSelectedItem, false);
                    lastSelectedItem = -1;
                }
                if (cameraNamePreset == null || cameraNamePreset.length == 0) {
                    return;
                }
                int preSize = cameraNamePreset.length;
                for (int i = 0; i < preSize; i++) {

                    if (changeName.equals(cameraNamePreset[i])) {
                        changeItemBg(i, true);
                        lastSelectedItem = i;
                    }

                }
            }
        });

        // The Done key hides the keyboard and consumes the action. Other actions keep their
        // default handling.
        etCameraName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    closeKeybord(etCameraName, ConnectionForBarcodeActivity.this);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Any failure while hiding the keyboard is printed rather than thrown.
     */
    private void closeKeybord(EditText editText, Context context) {
        if (context != null && editText != null) {
            try {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume moves the start point, so a result measures only the wait since the user
        // last returned to this screen.
        activityResumeTime = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before playback stops, so no callback reaches the destroyed
        // activity. Battery-only devices pass true to disconnect. Exceptions are caught so the
        // receiver, runnables and statistics below are still handled.
        super.onDestroy();
        try {
            if (mAntsCamera != null) {
                mAntsCamera.removeAntsCameraListener(mCameraListener);
                mAntsCamera.stopPlay();
                mAntsCamera.reset();
                mAntsCamera.disconnect(null, mDeviceInfo != null && mDeviceInfo.isSupportFeature(DeviceFeature.batteryOnly));
            }
            if (videoPlayer != null) {
                videoPlayer.setOnMotionClickListener(null);
                videoPlayer.setOnDataRateChangedListener(null);
                videoPlayer.setOnPizJumpListener(null);
                videoPlayer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        unregisterConnectivityReceiver();
        mHandler.removeCallbacks(checkBindKeyRunnable);
        mHandler.removeCallbacks(checkConnectRunnable);

        // Reports a close-window result only when a bind key was being polled and no outcome was
        // sent first.
        if (!isEventSend) {
            if (bindkey != null) {
                StatisticHelper.reportBindCloseWindowTime(this, System.currentTimeMillis() - startTimeMillis);
                StatisticHelper.reportCheckBindResult(this, StatisticHelper.CheckBindKeyEventV2.CLOSE_WINDOW);
            }
        }
    }

    /**
     * The Next button's action depends on its current text. The connect-service text asks for
     * camera permission and opens the scanner, the rescan text opens diagnosis 1006, and the
     * system-next text starts renaming. Diagnosis links open the scanner instead when the
     * navigator URL equals "yunyi.none".
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:
                if (btnNext.getText().equals(getString(R.string.bind_connect_service))) {
                    PermissionUtil.newInstance(ConnectionForBarcodeActivity.this).requestPermissions(ConnectionForBarcodeActivity.this, 103, permissionRequestListener, permissionArray);
                } else if (btnNext.getText().equals(getString(R.string.pairing_scan_to_add_camera_hint15))) {
                    StatisticHelper.reportYiEvent(this, YiEvent.PageGetBindResult_Reset);
                    DiagnosisNavigator.getInstance().setDiagnosisType(1006);
                    DiagnosisNavigator.getInstance().jump(this);
                }

                if (getString(R.string.system_next).equals(btnNext.getText().toString())) {
                    StatisticHelper.reportEventNoDuration(this, YiEvent.yilot_BindingcompletePage_Next_Click.getValue(), new HashMap<>());
                    alterCameraName();
                }
                break;
            case R.id.btnDeviceShare:
                Intent intent = new Intent(ConnectionForBarcodeActivity.this, DeviceShareWaySelectActivity.class);
                intent.putExtra("uid", mUid);
                intent.putExtra("DEVICE_SHARE_FROM_BIND", true);
                startActivity(intent);
                StatisticHelper.reportClickEvent(this, StatisticHelper.ClickEvent.BIND_SHARE_DEVICE);
                break;
            case R.id.problemDiagnosis:
                StatisticHelper.reportYiEvent(this, YiEvent.PageGetBindResult_ProblemDiagnosis);
                DiagnosisNavigator.getInstance().setDiagnosisType(1005);
                if ("yunyi.none".equals(DiagnosisNavigator.getInstance().getUrl())) {
                    PermissionUtil.newInstance(ConnectionForBarcodeActivity.this).requestPermissions(ConnectionForBarcodeActivity.this, 103, permissionRequestListener, permissionArray);
                } else {
                    DiagnosisNavigator.getInstance().jump(this);
                }
                break;
            case R.id.tvListenWifiPasswdError:
                DiagnosisNavigator.getInstance().setDiagnosisType(1004);

                // Outside switch-Wi-Fi mode this link counts as the bind outcome, so onDestroy
                // will not also send a close-window result.
                if (!isSwitchWifi) {
                    StatisticHelper.reportCheckBindResult(this, StatisticHelper.CheckBindKeyEventV2.WIFI_WRONG);
                    isEventSend = true;
                }

                if ("yunyi.none".equals(DiagnosisNavigator.getInstance().getUrl())) {
                    PermissionUtil.newInstance(ConnectionForBarcodeActivity.this).requestPermissions(ConnectionForBarcodeActivity.this, 103, permissionRequestListener, permissionArray);
                } else {
                    DiagnosisNavigator.getInstance().jump(this);
                }
                break;
            case R.id.tvListenDeviceTypeError:
                DiagnosisNavigator.getInstance().setDiagnosisType(1003);

                if ("yunyi.none".equals(DiagnosisNavigator.getInstance().getUrl())) {
                    PermissionUtil.newInstance(ConnectionForBarcodeActivity.this).requestPermissions(ConnectionForBarcodeActivity.this, 103, permissionRequestListener, permissionArray);
                } else {
                    DiagnosisNavigator.getInstance().jump(this);
                }
                break;
            case R.id.switchWifiSuccess:
                // With these flags an existing MainActivity is brought to the front with the
                // activities above it cleared, rather than a new copy being stacked.
                Intent intent1 = new Intent(this, MainActivity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent1);
                finish();
                break;

            default:
                break;
        }
    }


    /**
     * The camera permission requested before opening the QR scanner. When granted, the scanner
     * opens with INTENT_FROM 3. Denial does nothing.
     */
    private String[] permissionArray = {Manifest.permission.CAMERA};
    private PermissionCallback permissionRequestListener = new PermissionCallback() {

        @Override
        public void onPermissionGranted(int requestCode) {
            Intent intent = new Intent(ConnectionForBarcodeActivity.this, AppVersionQRCodeScanActivity.class);
            intent.putExtra("INTENT_FROM", 3);
            startActivity(intent);
        }

        @Override
        public void onPermissionDenied(int requestCode, List<String> deniedList) {
        }

    };

    /**
     * Success path for a device identified by show did rather than uid. It switches straight to
     * the naming screen without touching isShowedSuccessUI and starts no preview player. mUid is
     * known only after the refresh finds the device, and then handleLocalCache runs.
     */
    private void bind4gSuccess(String showDid) {
        AntsLog.d(TAG, "showSuccess showdid =" + showDid);
        unregisterConnectivityReceiver();
        mHandler.removeCallbacks(checkBindKeyRunnable);
        hideTitleBar(true);
        llBackground.setBackgroundColor(getResources().getColor(R.color.white));
        tvBindHint.setVisibility(View.GONE);
        tvListenWifiPasswdError.setVisibility(View.GONE);
        tvListenDeviceTypeError.setVisibility(View.GONE);
        rlCameraNameModify.setVisibility(View.VISIBLE);
        tvCameraName.setText(R.string.camera_share_device_bind_success_camera_name);
        ivBind.setVisibility(View.GONE);
        ivSuccessCameraPic.setVisibility(View.VISIBLE);
        initRecyclerView();
        playSound(R.raw.voice_bind_success);
        showLoading();
        DeviceInfo deviceInfo = DevicesManager.getInstance().getDeviceByShowDid(showDid);
        if (deviceInfo != null) {
            DevicesManager.getInstance().getVisibleDevices().remove(deviceInfo);
        }
        DevicesManager.getInstance().refreshDeviceList(getApplicationContext(), new DevicesManager.ResultCallback() {
            @Override
            public void handleCallBack(boolean success, int errorCode, Object info) {
                AntsLog.d(TAG, " success: " + success);
                AntsLog.E("get device success");
                // Both branches and both ability outcomes end in dismissLoading and
                // showWelcomeUse, so the loading indicator never stays up.
                mDeviceInfo = DevicesManager.getInstance().getDeviceByShowDid(showDid);
                if (mDeviceInfo == null) {
                    AntsLog.E("get device null");
                    dismissLoading();
                    showWelcomeUse();
                } else {
                    mUid = mDeviceInfo.UID;
                    handleLocalCache(mUid);
                    AntsLog.E("get device ability");
                    DevicesManager.getInstance().fetchDeviceAbilities(mDeviceInfo, new DevicesManager.DeviceCallback() {
                        @Override
                        public void onSuccess(DeviceInfo deviceInfo) {
                            AntsLog.E("get device ability success");
                            dismissLoading();
                            showWelcomeUse();
                        }


                        @Override
                        public void onFailure(int errorCode, String errorMsg) {
                            AntsLog.E("get device ability fail " + errorMsg);
                            dismissLoading();
                            showWelcomeUse();
                        }
                    });
                }

                if (mDeviceInfo != null && mDeviceInfo.isDeviceH21()) {
                    final AntsCamera camera = AntsCameraManagerProxy.openCamera(mDeviceInfo.toP2PDevice());
                    camera.connect();
                    camera.getCommandHelper().setSmartIaMode(1, new CameraCommandHelper.OnCommandResponse() {
                        @Override
                        public void onResult(Object data) {
                            handleDeviceInfo((AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp) data);
                        }

                        @Override
                        public void onError(int errorCode) {

                        }

                        public void handleDeviceInfo(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp resp) {

                        }
                    });
                }
            }
        });

        if (!isEventSend) {
            if (bindkey != null) {
                StatisticHelper.reportBarcodeBindResult(ConnectionForBarcodeActivity.this, StatisticHelper.BarcodeBindEvent.SUCCESS);
                StatisticHelper.reportCheckBindResult(this, StatisticHelper.CheckBindKeyEventV2.SUCCESS);
                isEventSend = true;
            }
        }

        uploadBindResult(true, null);
    }


    /**
     * Sends a diagnostic event with the raw server result, the endpoint kind, a timestamp and the
     * region. Exceptions are swallowed so a failed report cannot interrupt the success path.
     */
    private void bindResultError(CheckResult checkResult, boolean isDid) {
        try {
            if (checkResult != null) {
                // reported when the server says success but returns no uid
                if ((checkResult.ret == 1 && TextUtils.isEmpty(checkResult.uid))) {
                    HashMap<String, String> checkResultStr = new HashMap<>();
                    checkResultStr.put("api_result", checkResult.toString());
                    checkResultStr.put("is_did", String.valueOf(isDid));
                    checkResultStr.put("timestamp", "" + System.currentTimeMillis());
                    checkResultStr.put("region", RegionConfig.getSelectedServer());
                    StatisticHelper.reportEventFlagWithSuffix(this, true, "bind_result_error", checkResultStr, UserManager.getInstance().getUser().getUserAccount());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNavigationIconClick(View v) {
        // StatusConfig is posted before leaving. Switch-Wi-Fi mode finishes directly, and the
        // other modes keep the base class behaviour.
        RxBus.getInstance().post(new StatusConfig());
        if (isSwitchWifi) {
            finish();
        } else {
            super.onNavigationIconClick(v);
        }
    }

    @Override
    public void onBackPressed() {
        // Same as the navigation icon: StatusConfig is posted first, and only switch-Wi-Fi mode
        // bypasses the base back handling.
        RxBus.getInstance().post(new StatusConfig());
        if (isSwitchWifi) {
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
