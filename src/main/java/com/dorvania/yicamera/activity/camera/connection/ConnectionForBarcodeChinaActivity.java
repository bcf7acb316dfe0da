/*
 * Shows the result of pairing a camera by bind key. It polls the cloud until the device reports
 * bound or failed, or until a two-minute budget runs out, then switches one shared layout into a
 * success or failure state. On success it refreshes the device list and resets per-device
 * preferences, then lets the user pick a use tag and name, saves them, and routes on to alarm
 * setup, a free-cloud claim, or closes the flow through RxBus events. State shared across the
 * async callbacks: checkBindKeyRunnable posted on mHandler drives the poll, startTimeMillis is the
 * start of the budget, isEventSend keeps the bind statistics from being reported twice, and
 * mDeviceInfo, mUid and did carry the device identity. onCreate reads the intent extras and
 * chooses between polling now, waiting for network, or showing success at once.
 */
package com.dorvania.yicamera.activity.camera.connection;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.camera.setting.alarm.CameraAlarmNotifyActivity;
import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.camera.TroubleshootingActivity;
import com.dorvania.yicamera.activity.camera.share.DeviceShareWaySelectActivity;
import com.dorvania.yicamera.activity.cloud.CloudWelcomeActivity;
import com.dorvania.yicamera.base.AntsCameraManagerProxy;
import com.dorvania.yicamera.base.DiagnosisNavigator;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.CameraUsesTag;
import com.dorvania.yicamera.bean.CheckResult;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.YiEvent;
import com.dorvania.yicamera.bingdevicesuccess.BindCameraUsesView;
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
import com.dorvania.yicamera.view.BindCircleProgress;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.uber.autodispose.AutoDispose;
import com.syvolin.base.RxBus;
import com.syvolin.base.event.DeviceListEvent;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.syvolin.log.AntsLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pairing-result screen whose waiting, success and failure states all live in one content view and
 * are switched by toggling view visibility.
 */
public class ConnectionForBarcodeChinaActivity extends CameraConnectionRootActivity implements View.OnClickListener {
    private static final String TAG = "ConnectionForBarcodeChinaActivity";
    /**
     * Carries the bind-key poll; checkBindKeyRunnable is posted here and removed on success,
     * failure, the device-error codes and in onDestroy.
     */
    private Handler mHandler = new Handler();
    /**
     * Start of the 120-second polling budget; set in onCreate, reset when the connectivity
     * receiver is registered, and also the base for the close-window time reported from onDestroy.
     */
    private long startTimeMillis;
    private RelativeLayout llBackground;
    private ImageView ivBind;
    private TextView tvBindHint;
    private Button btnNext;
    private TextView tvListenWifiPasswdError;
    private TextView tvListenDeviceTypeError;
    /**
     * Waiting hints rotated by loopBindTip; the index wraps by modulo, so adding an entry needs no
     * other change.
     */
    private int[] bindTip = {R.string.pairing_step_wait_hint1, R.string.pairing_step_wait_hint2,
            R.string.pairing_step_wait_hint3};
    private Button btnDeviceShare;
    private RelativeLayout ivSuccessCameraPic;
    public String mData;
    /**
     * Show did used for device lookups; set from the show_did extra or, on the newer poll API,
     * from the bind key itself.
     */
    private String did;
    /**
     * UID of the bound device; first the value given to showSuccess, later replaced by the UID of
     * the refreshed DeviceInfo, and used for tags, sharing and the next screens.
     */
    private String mUid;
    private boolean isWifiBind;
    private boolean isApDirect;
    private BindCircleProgress cpBindProgress;
    /**
     * Subscription rotating the waiting hints; disposed before a restart, on failure and in
     * onDestroy.
     */
    private Disposable timer = null;
    private boolean is4G;
    private boolean isSwitchWifi;
    /**
     * Bind key from the intent; when null, onCreate skips polling and goes straight to success,
     * and the success statistics are not reported.
     */
    private String bindkey;
    private DeviceInfo mDeviceInfo;
    private BroadcastReceiver mNetworkConnectChangeReceiver;
    /**
     * Set once a bind outcome is reported, so success, failure, the wifi-password link and
     * onDestroy do not report it again.
     */
    private boolean isEventSend;
    private long activityResumeTime;
    private long checkDuration;
    private BindCameraUsesView bcuvTag;
    /**
     * Use tags from the cloud, sorted; starts empty so showSuccess can hand it to the tag view
     * before the request returns.
     */
    private List<CameraUsesTag> mTags = new ArrayList<>();
    /**
     * Tag picked after saving a custom tag; it keeps its value across calls of
     * requestCameraUsesData(String).
     */
    private CameraUsesTag mCurrentSelectTag;
    private TextView btnDiagnosis;
    private boolean isShowDidTips = false;
    /**
     * Polling budget in milliseconds: 120000 ms is two minutes measured from startTimeMillis.
     */
    private static final long CHECK_BIND_KEY_TOTAL_TIME = 120000;
    /**
     * The single runnable instance for the poll; removeCallbacks matches by identity, so always
     * post this object and not a new one.
     */
    private Runnable checkBindKeyRunnable = new Runnable() {
        @Override
        public void run() {
            checkBindKey();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection_for_barcode_china);
        setTitle(R.string.pairing_step_wait_hint4);
        setBaseLineTitleBarColor(getResources().getColor(R.color.white));
        llBackground = (RelativeLayout) findView(R.id.llBackground);
        ivBind = (ImageView) findView(R.id.ivBind);
        tvBindHint = (TextView) findView(R.id.tvBindHint);
        tvBindHint.setText(getString(R.string.pairing_step_wait_hint1));
        btnNext = (Button) findView(R.id.next);
        btnNext.setOnClickListener(this);
        btnDeviceShare = (Button) findView(R.id.btnDeviceShare);
        btnDeviceShare.setOnClickListener(this);
        btnDiagnosis = (TextView) findView(R.id.tvTip);
        btnDiagnosis.setOnClickListener(this);
        tvListenWifiPasswdError = (TextView) findView(R.id.tvListenWifiPasswdError);
        tvListenWifiPasswdError.setOnClickListener(this);
        // setFlags replaces all paint flags with anti-aliasing alone, so any underline or other
        // flag set on the view is dropped.
        tvListenWifiPasswdError.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
        tvListenDeviceTypeError = (TextView) findView(R.id.tvListenDeviceTypeError);
        tvListenDeviceTypeError.setOnClickListener(this);
        tvListenDeviceTypeError.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
        ivSuccessCameraPic = (RelativeLayout) findView(R.id.ivCameraSuccessPic);
        bcuvTag = (BindCameraUsesView) findViewById(R.id.bcuvTag);
        // The tag view asks the activity to load tags and to show or hide loading; the selection
        // is read from the view later, so onTagSelected does nothing.
        bcuvTag.setOnCameraTagListener(new BindCameraUsesView.OnCameraTagListener() {
            @Override
            public void onRequestTags() {
                requestCameraUsesData();
            }

            @Override
            public void onTagSelected(CameraUsesTag tag) {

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
        cpBindProgress = (BindCircleProgress) findView(R.id.cpBindProgress);
        cpBindProgress.setVisibility(View.GONE);
        startTimeMillis = System.currentTimeMillis();
        // Extras shape the flow: INTENT_WIFI_BIND picks the newer poll API, apDirect hides both
        // help links, and sim4G hides the wifi-password link and shows the 4G tip on failure.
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
        // Entry paths: switchWifi shows only the switch-success view; no bind key goes straight to
        // success with show_did or uid; a bind key plus uid also shows success; a bind key without
        // uid polls now when the network is up, otherwise waits for connectivity.
        if (isSwitchWifi) {
            findView(R.id.switchWifiSuccess).setVisibility(View.VISIBLE);
            findView(R.id.switchWifiSuccess).setOnClickListener(this);
            tvListenWifiPasswdError.setText(R.string.pairing_failed_changeWifi);
            tvListenWifiPasswdError.setTextColor(getResources().getColor(R.color.color_FF8F1F));
        } else if (bindkey == null) {
            AntsLog.D("enter success view");
            String mShowDid = getIntent().getStringExtra("show_did");
            if (!TextUtils.isEmpty(mShowDid)) {
                did = mShowDid;
                showSuccess(mShowDid);
            } else {
                showSuccess(getIntent().getStringExtra("uid"));
            }
        } else {
            String uid = getIntent().getStringExtra("uid");
            if (TextUtils.isEmpty(uid)) {
                if (getHelper().isNetworkAvailable()) {
                    // The first poll runs at once on the handler, together with the progress
                    // animation and the rotating hints.
                    mHandler.post(checkBindKeyRunnable);
                    cpBindProgress.setVisibility(View.VISIBLE);
                    cpBindProgress.startAnimation();
                    loopBindTip();
                } else {
                    // Without network the receiver starts the poll, with a fallback poll scheduled
                    // after 2 s.
                    registerConnectivityReceiver();
                }
            } else {
                showSuccess(uid);
            }
        }
        registerRxBus();
        // Tags are requested early so the tag view usually has data by the time success is shown.
        requestCameraUsesData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Start time for the duration reported in uploadBindResult. If the result arrives before
        // the first onResume, this is still 0 and nothing is reported.
        activityResumeTime = System.currentTimeMillis();
    }

    /**
     * Toast with a custom TextView near the top, 540 px down, shown when a custom tag is chosen
     * but its name is empty.
     */
    private void showNoSelectUsesTip() {
        TextView textView = new TextView(this);
        textView.setText(R.string.pairing_connect_successful_cameraname_empty_hint);
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setPadding(getResources().getDimensionPixelSize(R.dimen.layout_margin_20dp),
                getResources().getDimensionPixelSize(R.dimen.layout_margin_10dp),
                getResources().getDimensionPixelSize(R.dimen.layout_margin_20dp),
                getResources().getDimensionPixelSize(R.dimen.layout_margin_10dp));
        textView.setBackgroundResource(R.drawable.bg_head_shake_prompt);
        Toast toast = new Toast(this);
        toast.setView(textView);
        toast.setGravity(Gravity.TOP, 0, 540);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Hides the soft keyboard for the given field; does nothing when either argument is null, and
     * any exception from the input service is only printed.
     */
    private void closeKeybord(EditText text, Context context) {
        if (context != null && text != null) {
            try {
                ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(text.getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void loopBindTip() {
        // Dispose any previous ticker so a restart does not leave two subscriptions writing the
        // hint.
        if (timer != null) {
            if (!timer.isDisposed()) {
                timer.dispose();
            }
            timer = null;
        }
        // cycle through the waiting hints every 3 seconds
        timer = Observable.interval(0, 3, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider())).
                        subscribe(aLong -> {
                            Log.d("loopBindTip", "---------------- " + aLong);
                            // The tick count maps to a hint by modulo: ticks 0, 1, 2, 3 show hints
                            // 1, 2, 3, then 1 again, and the first tick fires at once because the
                            // initial delay is 0.
                            tvBindHint.setText(bindTip[(int) (aLong % bindTip.length)]);
                        });
    }

    /**
     * Success variant that hides the tag picker; otherwise it follows showSuccess: it stops
     * polling, switches the UI, drops the cached visible entry for did, refreshes, looks the
     * device up by show did only, and fetches its abilities before revealing the next button.
     */
    private void bind4gSuccess(String did) {
        AntsLog.d(TAG, "showSuccess showdid =" + did);
        unregisterConnectivityReceiver();
        mHandler.removeCallbacks(checkBindKeyRunnable);
        hideTitleBar(true);
        llBackground.setBackgroundColor(getResources().getColor(R.color.white));
        tvBindHint.setVisibility(View.GONE);
        tvListenWifiPasswdError.setVisibility(View.GONE);
        tvListenDeviceTypeError.setVisibility(View.GONE);
        bcuvTag.setVisibility(View.GONE);
        cpBindProgress.stopAnimation();
        cpBindProgress.clearAnimation();
        cpBindProgress.setVisibility(View.GONE);
        ivBind.setVisibility(View.GONE);
        ivSuccessCameraPic.setVisibility(View.VISIBLE);
        playSound(R.raw.voice_bind_success);
        showLoading();
        DeviceInfo visibleDevice = DevicesManager.getInstance().getVisibleDeviceByShowDid(did);
        if (visibleDevice != null) {
            DevicesManager.getInstance().getVisibleDevices().remove(visibleDevice);
        }
        DevicesManager.getInstance().refreshDeviceList(getApplicationContext(), new DevicesManager.ResultCallback() {
            @Override
            public void handleCallBack(boolean success, int errorCode, Object object) {
                AntsLog.d(TAG, " success: " + success);
                AntsLog.E("get device success");
                // The lookup here uses did, so this path depends on the show did passed in.
                mDeviceInfo = DevicesManager.getInstance().getVisibleDeviceByShowDid(did);
                if (mDeviceInfo == null) {
                    AntsLog.E("get device null");
                    dismissLoading();
                    showWelcomeUse();
                } else {
                    // stickPosition is set to 0 each time the device is resolved, here and in
                    // showSuccess, alterCameraName, changeCameraName and toNext.
                    mDeviceInfo.stickPosition = 0;
                    mUid = mDeviceInfo.UID;
                    // handleLocalCache runs only after the refresh here, because the UID comes
                    // from the record; showSuccess runs it up front with the passed uid.
                    handleLocalCache(mUid);
                    AntsLog.E("get device ability");
                    // Both ability-fetch outcomes end the same way, so a failed fetch still lets
                    // the user continue.
                    DevicesManager.getInstance().fetchDeviceAbilities(mDeviceInfo,
                            new DevicesManager.DeviceCallback() {

                                @Override
                                public void onFailure(int errorCode, String errorMsg) {
                                    AntsLog.E("get device ability fail " + errorMsg);
                                    dismissLoading();
                                    showWelcomeUse();
                                }

                                @Override
                                public void onSuccess(DeviceInfo deviceInfo) {
                                    AntsLog.E("get device ability success");
                                    dismissLoading();
                                    showWelcomeUse();
                                }
                            });
                }
                // H21 devices get setSmartIaMode(1) over a newly opened P2P connection; both
                // response callbacks are empty, so the result is neither awaited nor checked.
                if (mDeviceInfo != null && mDeviceInfo.isDeviceH21()) {
                    AntsCamera camera = AntsCameraManagerProxy.openCamera(mDeviceInfo.toP2PDevice());
                    camera.connect();
                    camera.getCommandHelper().setSmartIaMode(1, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                        @Override
                        public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp data) {

                        }

                        @Override
                        public void onError(int errorCode) {

                        }
                    });
                }
            }
        });
        // Success statistics are reported only for a keyed bind with nothing reported yet;
        // uploadBindResult is sent either way.
        if (!isEventSend) {
            if (bindkey != null) {
                StatisticHelper.reportBarcodeBindResult(this, StatisticHelper.BarcodeBindEvent.SUCCESS);
                StatisticHelper.reportCheckBindResult(this, StatisticHelper.CheckBindKeyEventV2.SUCCESS);
                isEventSend = true;
            }
        }
        uploadBindResult(true, null);
    }

    /**
     * Main success path: it records uid, stops polling and the receiver, shows the success layout
     * with the tag picker, and resets per-device preferences. It then refreshes the device list
     * and resolves the DeviceInfo by UID or show did before showing the next button.
     */
    private void showSuccess(String uid) {
        mUid = uid;
        AntsLog.d(TAG, "showSuccess mUid=" + mUid);
        unregisterConnectivityReceiver();
        mHandler.removeCallbacks(checkBindKeyRunnable);
        hideTitleBar(true);
        llBackground.setBackgroundColor(getResources().getColor(R.color.white));
        tvBindHint.setVisibility(View.GONE);
        tvListenWifiPasswdError.setVisibility(View.GONE);
        tvListenDeviceTypeError.setVisibility(View.GONE);
        bcuvTag.setTags(mTags);
        bcuvTag.setVisibility(View.VISIBLE);
        handleLocalCache(uid);
        findView(R.id.rlCpBindProgress).setVisibility(View.GONE);
        cpBindProgress.stopAnimation();
        cpBindProgress.clearAnimation();
        cpBindProgress.setVisibility(View.GONE);
        ivBind.setVisibility(View.GONE);
        ivSuccessCameraPic.setVisibility(View.VISIBLE);
        playSound(R.raw.voice_bind_success);
        // Lookup by UID first, then by show did; whichever entry is found is removed from the
        // visible list before the refresh.
        DeviceInfo deviceInfo = DevicesManager.getInstance().getDeviceByUid(uid);
        if (deviceInfo == null) {
            deviceInfo = DevicesManager.getInstance().getVisibleDeviceByShowDid(did);
        }
        if (deviceInfo != null) {
            DevicesManager.getInstance().getVisibleDevices().remove(deviceInfo);
        }
        showLoading();
        DevicesManager.getInstance().refreshDeviceList(getApplicationContext(), new DevicesManager.ResultCallback() {
            @Override
            public void handleCallBack(boolean success, int errorCode, Object object) {
                AntsLog.d(TAG, " success: " + success);
                AntsLog.E("get device success");
                // The same two-step lookup after the refresh; mUid is then taken from the record,
                // so later calls use the record's UID even when only did matched.
                mDeviceInfo = DevicesManager.getInstance().getDeviceByUid(uid);
                if (mDeviceInfo == null) {
                    mDeviceInfo = DevicesManager.getInstance().getVisibleDeviceByShowDid(did);
                }
                if (mDeviceInfo == null) {
                    AntsLog.E("get device null");
                    dismissLoading();
                    showWelcomeUse();
                } else {
                    mDeviceInfo.stickPosition = 0;
                    AntsLog.E("get device ability");
                    mUid = mDeviceInfo.getUid();
                    DevicesManager.getInstance().fetchDeviceAbilities(mDeviceInfo,
                            new DevicesManager.DeviceCallback() {

                                @Override
                                public void onFailure(int errorCode, String errorMsg) {
                                    AntsLog.E("get device ability fail " + errorMsg);
                                    dismissLoading();
                                    showWelcomeUse();
                                }

                                @Override
                                public void onSuccess(DeviceInfo deviceInfo) {
                                    AntsLog.E("get device ability success");
                                    dismissLoading();
                                    showWelcomeUse();
                                }
                            });
                }
                // Same fire-and-forget smart mode command for H21 devices as in bind4gSuccess.
                if (mDeviceInfo != null && mDeviceInfo.isDeviceH21()) {
                    AntsCamera camera = AntsCameraManagerProxy.openCamera(mDeviceInfo.toP2PDevice());
                    camera.connect();
                    camera.getCommandHelper().setSmartIaMode(1, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                        @Override
                        public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp data) {

                        }

                        @Override
                        public void onError(int errorCode) {

                        }
                    });
                }
            }
        });
        if (!isEventSend) {
            if (bindkey != null) {
                StatisticHelper.reportBarcodeBindResult(this, StatisticHelper.BarcodeBindEvent.SUCCESS);
                StatisticHelper.reportCheckBindResult(this, StatisticHelper.CheckBindKeyEventV2.SUCCESS);
                isEventSend = true;
            }
        }
        uploadBindResult(true, null);

        // These preferences are written right after the refresh is started, not after it
        // completes.
        PreferenceHelper.getInstance().putLong("app_bind_device_time", System.currentTimeMillis());
        PreferenceHelper.getInstance().putBoolean("PREF_KEY_SHOW_FREE_CLOUD" + uid, true);
    }

    /**
     * Failure state: stops polling, the receiver and the hint ticker, shows the failure image and
     * either the 4G tip or the general failure panel, and relabels the next button.
     */
    private void showFailure(StatisticHelper.CheckBindKeyEventV2 errorEvent) {
        setTitle(R.string.pairing_failed);
        unregisterConnectivityReceiver();
        mHandler.removeCallbacks(checkBindKeyRunnable);
        ivBind.setImageResource(R.drawable.img_bind_failure);
        tvBindHint.setVisibility(View.GONE);
        // onClick compares the button text with this string to decide what the button does, so the
        // label doubles as the state.
        btnNext.setText(R.string.pairing_scan_to_add_camera_hint15);
        if (timer != null) {
            if (!timer.isDisposed()) {
                timer.dispose();
            }
            timer = null;
        }
        cpBindProgress.stopAnimation();
        cpBindProgress.clearAnimation();
        cpBindProgress.setVisibility(View.GONE);
        tvListenWifiPasswdError.setVisibility(View.GONE);
        tvListenDeviceTypeError.setVisibility(View.GONE);
        if (is4G) {
            View tvTip = findView(R.id.tv4GTip);
            tvTip.setVisibility(View.VISIBLE);
        } else {
            View llFail = findView(R.id.llFail);
            llFail.setVisibility(View.VISIBLE);
        }
        // Html.fromHtml renders markup from the string resource; tapping this view opens
        // TroubleshootingActivity through onClick with the sim4G flag.
        btnDiagnosis.setText(Html.fromHtml(getString(R.string.bind_fail_tip)));
        btnDiagnosis.setVisibility(View.VISIBLE);
        btnNext.setVisibility(View.VISIBLE);
        // The barcode event is always FAIL_CHECK_BINDKEY, while the check-bind event carries the
        // specific reason.
        if (!isEventSend) {
            StatisticHelper.reportBarcodeBindResult(this, StatisticHelper.BarcodeBindEvent.FAIL_CHECK_BINDKEY);
            StatisticHelper.reportCheckBindResult(this, errorEvent);
            isEventSend = true;
        }
        uploadBindResult(false, errorEvent);
    }

    /**
     * Offers a restart from ChoiceModeActivity and finishes this screen; the negative button only
     * closes the dialog.
     */
    private void showTimeoutDialog() {
        getHelper().showDialog(getString(R.string.yiiot_pairing_HotBinding_networkfailed_hint),
                R.string.yiiot_pairing_HotBinding_networkfailed_hint2, new DialogButtonListener() {
                    @Override
                    public void onNegativeClick(SimpleDialogFragment fragment) {
                        fragment.dismiss();
                    }

                    @Override
                    public void onPositiveClick(SimpleDialogFragment fragment) {
                        fragment.dismiss();
                        Intent intent = new Intent(ConnectionForBarcodeChinaActivity.this,
                                ChoiceModeActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
    }

    /**
     * INVISIBLE hides the share button for group-bindable devices but keeps its space in the
     * layout.
     */
    private void showWelcomeUse() {
        btnNext.setVisibility(View.VISIBLE);
        if (mDeviceInfo != null && mDeviceInfo.isGroupBindable) {
            btnDeviceShare.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fetches all tags, sorts them and selects the one whose tagName equals tag, or the first,
     * then continues to alterCameraName; used after a custom tag is saved, so the new tag gets
     * picked. Any exception inside, such as get(0) on an empty list, lands in the catch, which
     * still dismisses the loading shown by onClick.
     */
    public void requestCameraUsesData(String tag) {
        CloudApiClient cloudApiClient = new CloudApiClient(UserManager.getInstance().getUser().getUserToken(),
                UserManager.getInstance().getUser().getTokenSecret());
        cloudApiClient.getIotTagAll(new JsonResponseHandler() {

            @Override
            public void onResult(int errorCode, String message) {
                AntsLog.e(TAG, "=error==" + message);
                dismissLoading();
            }

            @Override
            public void onJsonResult(int statusCode, JSONObject json) {
                AntsLog.e(TAG, "===" + json.toString());
                try {
                    // 20000 is the success code checked throughout these cloud responses; any
                    // other code only dismisses the loading here.
                    if (json.optInt("code") == 20000) {
                        String data = json.optString("data");
                        AntsLog.e(TAG, data);
                        mTags = new Gson().fromJson(data, new TypeToken<ArrayList<CameraUsesTag>>() {
                        }.getType());
                        Collections.sort(mTags);
                        bcuvTag.setTags(mTags);
                        for (CameraUsesTag tagItem : mTags) {
                            // There is no break, so if names repeat, the last match wins.
                            if (tag.equals(tagItem.tagName)) {
                                mCurrentSelectTag = tagItem;
                            }
                        }
                        if (mCurrentSelectTag == null) {
                            mCurrentSelectTag = mTags.get(0);
                        }
                        bcuvTag.setCurrentTag(mTags.indexOf(mCurrentSelectTag));
                        alterCameraName();
                    }
                    dismissLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                    AntsLog.e(TAG, "requestCameraUsesData error ");
                    dismissLoading();
                }
            }
        });
    }

    /**
     * Same request without selection or loading handling: it only replaces mTags and passes them
     * to the tag view; errors are only logged.
     */
    public void requestCameraUsesData() {
        CloudApiClient cloudApiClient = new CloudApiClient(UserManager.getInstance().getUser().getUserToken(),
                UserManager.getInstance().getUser().getTokenSecret());
        cloudApiClient.getIotTagAll(new JsonResponseHandler() {

            @Override
            public void onResult(int errorCode, String message) {
                AntsLog.e(TAG, "=error==" + message);
            }

            @Override
            public void onJsonResult(int statusCode, JSONObject json) {
                AntsLog.e(TAG, "===" + json.toString());
                try {
                    if (json.optInt("code") == 20000) {
                        String data = json.optString("data");
                        mTags = new Gson().fromJson(data, new TypeToken<ArrayList<CameraUsesTag>>() {
                        }.getType());
                        Collections.sort(mTags);
                        bcuvTag.setTags(mTags);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    AntsLog.e(TAG, "requestCameraUsesData error ");
                }
            }
        });
    }

    /**
     * Prepends uid to the comma-separated NEW_BIND_DEVICE_LIST, so "B,C" becomes "A,B,C" for uid
     * A, and a repeated call adds A again. It then clears the pin fingerprint and alarm flags,
     * resets the freeze state to -1 and 1 try, stores the bind time and sets the alarm frequency
     * to 2.
     */
    private void handleLocalCache(String uid) {
        String list = PreferenceHelper.getInstance().getString("NEW_BIND_DEVICE_LIST");
        PreferenceHelper.getInstance().putString("NEW_BIND_DEVICE_LIST", uid + ","
                + list);
        PreferenceHelper.getInstance().remove("PINCODE_FINGERPRINT" + uid);
        PreferenceHelper.getInstance().remove(uid + AppConstants.appendRegionSuffix("ALARM_FLAG"));
        PreferenceHelper.getInstance().remove(uid + AppConstants.appendRegionSuffix("ALARM_VIDEO_FLAG"));
        PreferenceHelper.getInstance().putLong("freeze_time_start" + uid, -1L);
        PreferenceHelper.getInstance().putInt("freeze_try_times" + uid, 1);

        PreferenceHelper.getInstance().putLong("DEVICE_BIND_TIME_PREFIX_" + uid, System.currentTimeMillis());
        PreferenceHelper.getInstance().putInt(uid + AppConstants.appendRegionSuffix("ALARM_FREQUENCY"), 2);
    }

    /**
     * Nulls the field after unregistering, so the repeated calls from success, failure and
     * onDestroy do nothing.
     */
    private void unregisterConnectivityReceiver() {
        if (mNetworkConnectChangeReceiver != null) {
            unregisterReceiver(mNetworkConnectChangeReceiver);
            mNetworkConnectChangeReceiver = null;
        }
    }

    /**
     * Waits for the network: it restarts the budget and schedules a fallback poll in 2 s; each
     * connectivity broadcast that finds the network available cancels the pending poll and runs
     * one at once.
     */
    private void registerConnectivityReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.setPriority(1000);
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
        registerReceiver(mNetworkConnectChangeReceiver, intentFilter);
    }

    /**
     * One poll step: it asks the cloud whether the device behind bindkey is bound, then schedules
     * the next poll or shows success or failure. A wifi bind with a key uses checkDidBindKey and
     * treats the key as the show did; other keyed binds use checkBindKey; with no key nothing
     * happens.
     */
    private void checkBindKey() {
        boolean useNewApi = isWifiBind && bindkey != null;
        if (useNewApi) {
            did = bindkey;
            HttpClientFactory.getClient(false).checkDidBindKey(bindkey, new ResultCallback<CheckResult>() {
                @Override
                public void onResult(int errorCode, Bundle args) {
                    AntsLog.d(TAG, "onFailure errorCode=" + errorCode);
                    // Codes 55500 and 55501 stop polling and show a dialog whose confirm closes
                    // the screen; any other request error retries every 3 s until the budget ends.
                    if (errorCode == 55501 || errorCode == 55500) {
                        isShowDidTips = true;
                        mHandler.removeCallbacks(checkBindKeyRunnable);
                        showDeviceDidErrorToastTips(getString(R.string.pairing_failed_deviceCollect_hint));
                    } else if (System.currentTimeMillis() - startTimeMillis < CHECK_BIND_KEY_TOTAL_TIME) {
                        mHandler.postDelayed(checkBindKeyRunnable, 3000);
                    } else {
                        showFailure(StatisticHelper.CheckBindKeyEventV2.FAILED_LOCAL_TIMEOUT);
                    }
                }

                @Override
                public void onResult(int resultCode, final CheckResult checkResult) {
                    AntsLog.d(TAG, "checkDidBindKey onSuccess:" + checkResult.toString() + "code:" + resultCode);
                    if (resultCode == 20000) {
                        // Tags are requested again if the early load left none, so the picker has
                        // data on success.
                        if (mTags == null || mTags.isEmpty()) requestCameraUsesData();
                        // ret values -3, -2, -1, 4 and any unknown value end in failure with their
                        // own reasons, 0 and 3 keep polling, and 1 is success.
                        switch (checkResult.ret) {
                            case -3:
                                showFailure(StatisticHelper.CheckBindKeyEventV2.FAILED_SERVER_BINDKEY_TIMEOUT);
                                break;
                            case -2:
                                showFailure(StatisticHelper.CheckBindKeyEventV2.FAILED_SERVER_BINDKEY_NOTFOUND);
                                break;
                            case -1:
                                showFailure(StatisticHelper.CheckBindKeyEventV2.FAILED_SERVER_ERROR);
                                break;
                            case 0:
                                if (System.currentTimeMillis() - startTimeMillis < CHECK_BIND_KEY_TOTAL_TIME) {
                                    // The server's hint sets the delay: a checkAfter of 5 waits
                                    // 5000 ms, while 0, a negative value or anything above 20
                                    // falls back to 3000 ms.
                                    mHandler.postDelayed(checkBindKeyRunnable,
                                            (checkResult.checkAfter > 0 && checkResult.checkAfter <= 20) ? checkResult.checkAfter * 1000 : 3000);
                                } else {
                                    showFailure(StatisticHelper.CheckBindKeyEventV2.FAILED_LOCAL_TIMEOUT);

                                }
                                break;
                            case 1:
                                // showSuccess runs first; bindResultError then reports only when
                                // this success carries no uid, passing true for the did-based API.
                                showSuccess(checkResult.uid);
                                bindResultError(checkResult, true);
                                break;
                            // ret 3 keeps polling within the time budget, and ret 4 reports a
                            // failure.
                            case 3:
                                if (System.currentTimeMillis() - startTimeMillis < CHECK_BIND_KEY_TOTAL_TIME) {
                                    mHandler.postDelayed(checkBindKeyRunnable, 3000);
                                } else {
                                    showFailure(StatisticHelper.CheckBindKeyEventV2.FAILED_LOCAL_TIMEOUT);
                                }
                                break;
                            case 4:
                                showFailure(StatisticHelper.CheckBindKeyEventV2.FAILED_SERVER_OTHER);
                                break;
                            default:
                                showFailure(StatisticHelper.CheckBindKeyEventV2.FAILED_SERVER_OTHER);
                                break;
                        }
                    } else {
                        // A result code other than 20000 is treated like a request error: retry
                        // every 3 s within the budget.
                        if (System.currentTimeMillis() - startTimeMillis < CHECK_BIND_KEY_TOTAL_TIME) {
                            mHandler.postDelayed(checkBindKeyRunnable, 3000);
                        } else {
                            showFailure(StatisticHelper.CheckBindKeyEventV2.FAILED_LOCAL_TIMEOUT);
                        }
                    }
                }
            });
        } else if (bindkey != null) {
            // Older API; the cases mirror the branch above, but did is not assigned here.
            HttpClientFactory.getClient(false).checkBindKey(bindkey, new ResultCallback<CheckResult>() {
                @Override
                public void onResult(int errorCode, Bundle args) {
                    if (errorCode == 55501 || errorCode == 55500) {
                        isShowDidTips = true;
                        mHandler.removeCallbacks(checkBindKeyRunnable);
                        showDeviceDidErrorToastTips(getString(R.string.pairing_failed_deviceCollect_hint));
                    } else if (System.currentTimeMillis() - startTimeMillis < CHECK_BIND_KEY_TOTAL_TIME) {
                        mHandler.postDelayed(checkBindKeyRunnable, 3000);
                    } else {
                        showFailure(StatisticHelper.CheckBindKeyEventV2.FAILED_LOCAL_TIMEOUT);
                    }
                }

                @Override
                public void onResult(int resultCode, final CheckResult checkResult) {
                    AntsLog.d(TAG, "checkBindKey onSuccess:" + checkResult.toString() + "\r\nsuccessCode:" + resultCode);
                    if (resultCode == 20000) {
                        if (mTags == null || mTags.isEmpty()) requestCameraUsesData();
                        switch (checkResult.ret) {
                            case -3:
                                showFailure(StatisticHelper.CheckBindKeyEventV2.FAILED_SERVER_BINDKEY_TIMEOUT);
                                break;
                            case -2:
                                showFailure(StatisticHelper.CheckBindKeyEventV2.FAILED_SERVER_BINDKEY_NOTFOUND);
                                break;
                            case -1:
                                showFailure(StatisticHelper.CheckBindKeyEventV2.FAILED_SERVER_ERROR);
                                break;
                            case 0:
                                if (System.currentTimeMillis() - startTimeMillis < CHECK_BIND_KEY_TOTAL_TIME) {
                                    mHandler.postDelayed(checkBindKeyRunnable,
                                            (checkResult.checkAfter > 0 && checkResult.checkAfter <= 20) ? checkResult.checkAfter * 1000 : 3000);
                                } else {
                                    showFailure(StatisticHelper.CheckBindKeyEventV2.FAILED_LOCAL_TIMEOUT);
                                }
                                break;
                            case 1:
                                // Passing false marks the report as coming from checkBindKey.
                                showSuccess(checkResult.uid);
                                bindResultError(checkResult, false);
                                break;
                            case 3:
                                if (System.currentTimeMillis() - startTimeMillis < CHECK_BIND_KEY_TOTAL_TIME) {
                                    mHandler.postDelayed(checkBindKeyRunnable, 3000);
                                } else {
                                    showFailure(StatisticHelper.CheckBindKeyEventV2.FAILED_LOCAL_TIMEOUT);
                                }
                                break;
                            case 4:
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
            });


        }
    }

    /**
     * Reports a bind_result_error event with the raw result, the API flag, time and region when a
     * success (ret 1) has an empty uid; any exception while building or sending is only printed.
     */
    private void bindResultError(CheckResult checkResult, boolean did) {
        try {
            if (checkResult != null && checkResult.ret == 1) {
                if (TextUtils.isEmpty(checkResult.uid)) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("api_result", checkResult.toString());
                    params.put("is_did", String.valueOf(did));
                    params.put("timestamp", System.currentTimeMillis() + "");
                    params.put("region", RegionConfig.getSelectedServer());
                    StatisticHelper.reportEventFlagWithSuffix(ConnectionForBarcodeChinaActivity.this, true, "bind_result_error", params, UserManager.getInstance().getUser().getUserAccount());

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.switchWifiSuccess:
                Intent intent = new Intent(ConnectionForBarcodeChinaActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
                break;
            case R.id.next:
                // The label picks the action: the connect-service label opens the QR scanner after
                // a camera-permission request, the failure label starts diagnosis type 1006, and
                // the may-successful label saves the use tag and name.
                if (btnNext.getText().equals(getString(R.string.bind_connect_service))) {
                    PermissionUtil.newInstance(ConnectionForBarcodeChinaActivity.this).requestPermissions(this, 103, permissionRequestListener, permissionArray);
                    break;
                } else if (btnNext.getText().equals(getString(R.string.pairing_scan_to_add_camera_hint15))) {
                    StatisticHelper.reportYiEvent(this, YiEvent.PageGetBindResult_Reset);
                    DiagnosisNavigator.getInstance().setDiagnosisType(1006);
                    DiagnosisNavigator.getInstance().setWifiBindFlag(isWifiBind);
                    DiagnosisNavigator.getInstance().jump(this);
                }
                // Not an else-if, but the labels differ, so at most one of these blocks runs per
                // click.
                if (getString(R.string.pairing_may_successful_button).equals(btnNext.getText().toString())) {
                    // A custom tag needs a name; it is saved first and the save's callback chain
                    // goes on to alterCameraName, while a preset tag goes there directly.
                    if (bcuvTag.isCustomTagSelected()) {
                        String customName = bcuvTag.getCustomName();
                        if (TextUtils.isEmpty(customName)) {
                            showNoSelectUsesTip();
                            return;
                        }
                        showLoading();
                        saveCustomTag(customName);
                    } else {
                        alterCameraName();
                    }
                }
                break;
            case R.id.problemDiagnosis:
                StatisticHelper.reportYiEvent(this, YiEvent.PageGetBindResult_ProblemDiagnosis);
                DiagnosisNavigator.getInstance().setDiagnosisType(1005);
                // When getUrl returns yunyi.none, the QR scanner is opened after the camera
                // permission instead of jumping to diagnosis.
                if ("yunyi.none".equals(DiagnosisNavigator.getInstance().getUrl())) {
                    PermissionUtil.newInstance(ConnectionForBarcodeChinaActivity.this).requestPermissions(this, 103, permissionRequestListener, permissionArray);
                } else {
                    DiagnosisNavigator.getInstance().jump(this);

                }
                break;
            case R.id.tvListenWifiPasswdError:
                DiagnosisNavigator.getInstance().setDiagnosisType(1004);
                // This counts as the reported bind outcome, so onDestroy will not report a
                // close-window event afterwards; skipped in the switch-wifi flow.
                if (!isSwitchWifi) {
                    StatisticHelper.reportCheckBindResult(ConnectionForBarcodeChinaActivity.this, StatisticHelper.CheckBindKeyEventV2.WIFI_WRONG);
                    isEventSend = true;
                }
                if ("yunyi.none".equals(DiagnosisNavigator.getInstance().getUrl())) {
                    PermissionUtil.newInstance(ConnectionForBarcodeChinaActivity.this).requestPermissions(this, 103, permissionRequestListener, permissionArray);
                } else {
                    DiagnosisNavigator.getInstance().jump(this);
                }
                break;

            case R.id.tvListenDeviceTypeError:
                DiagnosisNavigator.getInstance().setDiagnosisType(1003);
                if ("yunyi.none".equals(DiagnosisNavigator.getInstance().getUrl())) {
                    PermissionUtil.newInstance(ConnectionForBarcodeChinaActivity.this).requestPermissions(this, 103, permissionRequestListener, permissionArray);
                } else {
                    DiagnosisNavigator.getInstance().jump(this);
                }
                break;
            case R.id.tvTip:
                Intent intentTrouble = new Intent(this, TroubleshootingActivity.class);
                intentTrouble.putExtra("sim4G", is4G);
                startActivity(intentTrouble);
                break;
            case R.id.btnDeviceShare:
                Intent shareIntent = new Intent(this, DeviceShareWaySelectActivity.class);
                // Uses mUid, which is set on the success paths.
                shareIntent.putExtra("uid", mUid);
                shareIntent.putExtra("DEVICE_SHARE_FROM_BIND", true);
                startActivity(shareIntent);
                StatisticHelper.reportClickEvent(this, StatisticHelper.ClickEvent.BIND_SHARE_DEVICE);
                break;
            default:
                break;
        }
    }

    /**
     * Only the camera permission is requested; a grant opens the QR scanner with INTENT_FROM 3,
     * and a denial does nothing.
     */
    private String[] permissionArray = {Manifest.permission.CAMERA};
    private PermissionCallback permissionRequestListener = new PermissionCallback() {
        @Override
        public void onPermissionGranted(int requestCode) {
            Intent intent = new Intent(ConnectionForBarcodeChinaActivity.this, AppVersionQRCodeScanActivity.class);
            intent.putExtra("INTENT_FROM", 3);
            startActivity(intent);
        }

        @Override
        public void onPermissionDenied(int requestCode, List<String> permissionList) {

        }
    };

    /**
     * Resolves the device before renaming. With no record yet, or one with watchedAp set, it
     * refreshes the list and looks up own devices by UID, then any device by did, before
     * changeCameraName; otherwise it renames straight away.
     */
    private void alterCameraName() {
        if (mDeviceInfo == null || mDeviceInfo.watchedAp) {
            showLoading();
            DevicesManager.getInstance().refreshDeviceList(this, new DevicesManager.ResultCallback() {
                @Override
                public void handleCallBack(boolean success, int errorCode, Object object) {
                    dismissLoading();
                    mDeviceInfo = DevicesManager.getInstance().getOwnDeviceByUid(mUid);
                    if (mDeviceInfo == null) {
                        mDeviceInfo = DevicesManager.getInstance().getDeviceByDid(did);
                    }
                    if (mDeviceInfo != null) {
                        mDeviceInfo.stickPosition = 0;
                    }
                    changeCameraName();
                    if (mDeviceInfo != null && mDeviceInfo.isDeviceH21()) {
                        AntsCamera camera = AntsCameraManagerProxy.openCamera(mDeviceInfo.toP2PDevice());
                        camera.connect();
                        camera.getCommandHelper().setSmartIaMode(1, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                            @Override
                            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp data) {

                            }

                            @Override
                            public void onError(int errorCode) {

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
     * Sends the chosen use tag, then sets the nickname only when the tag view's name is non-empty
     * and differs from the current one: "Kitchen" over "Camera" triggers the update, an equal name
     * skips it. toNext follows a successful update or the skip; a failed update shows a message
     * and stays here.
     */
    private void changeCameraName() {
        String nickName = bcuvTag.getCameraName();
        if (mDeviceInfo == null) {
            getHelper().showMessage(R.string.failed_to_update_device);
            return;
        }
        mDeviceInfo.stickPosition = 0;
        bindCameraUses();
        if (!TextUtils.isEmpty(nickName) && !nickName.equals(mDeviceInfo.nickName)) {
            showLoading(1);
            DevicesManager.getInstance().setNickName(mDeviceInfo, nickName, new DevicesManager.ResultCallback<Void>() {
                @Override
                public void handleCallBack(boolean success, int errorCode, Void object) {
                    dismissLoading(1);
                    if (success) {
                        toNext();
                    } else {
                        getHelper().showMessage(R.string.failed_to_update_device);
                    }
                }
            });
        } else {
            toNext();
        }
    }

    /**
     * Saves a custom tag name; on success it re-fetches the tags with the new one selected, which
     * carries on to alterCameraName, and any failure only dismisses the loading so the user can
     * retry.
     */
    private void saveCustomTag(String tagName) {
        CloudApiClient cloudApiClient = new CloudApiClient(UserManager.getInstance().getUser().getUserToken(),
                UserManager.getInstance().getUser().getTokenSecret());
        cloudApiClient.saveIotTag(tagName, new JsonResponseHandler() {

            @Override
            public void onResult(int errorCode, String message) {
                dismissLoading();
            }

            @Override
            public void onJsonResult(int statusCode, JSONObject json) {
                AntsLog.e("===", "==saveCustomTag=$response");
                AntsLog.e("===", "==saveCustomTag=$statusCode");
                if (json != null && json.optInt("code") == 20000) {
                    requestCameraUsesData(tagName);
                } else {
                    dismissLoading();
                }
            }
        });
    }

    /**
     * Both outcomes are only logged and nothing waits for them; without a selected tag no request
     * is made.
     */
    public void bindCameraUses() {

        CameraUsesTag selectTag = bcuvTag.getUsesTag();
        if (selectTag != null) {
            CloudApiClient cloudApiClient = new CloudApiClient(UserManager.getInstance().getUser().getUserToken(),
                    UserManager.getInstance().getUser().getTokenSecret());
            cloudApiClient.bindDeviceTag(selectTag.tagName, mUid, selectTag.id, "", new JsonResponseHandler() {
                @Override
                public void onJsonResult(int statusCode, JSONObject json) {
                    AntsLog.e("===", "==saveDevice=" + json.toString());
                }

                @Override
                public void onResult(int errorCode, String message) {
                    AntsLog.e("===", "==saveDevice=response:" + message);
                }
            });
        }
    }

    /**
     * Finishes this screen whenever a ConnectionExitEvent is posted, including the ones from
     * toMainActivity and doLast; AutoDispose ends the subscription with the activity's scope.
     */
    private void registerRxBus() {
        RxBus.getInstance().toObservable(ConnectionExitEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(connectionExitEvent -> {
                    AntsLog.d("ConnectionForBarcodeChinaActivity", "rxbus call ConnectionExitEvent");
                    finish();
                });
    }

    /**
     * After naming: on first launch with a device that is not group-bindable, it goes to the main
     * screen for doorbells or to toNextActivity otherwise, refreshing and resolving the device
     * first when no record is held; in every other case it just finishes.
     */
    private void toNext() {
        if (RuntimeFlags.firstLaunchFlag && !mDeviceInfo.isGroupBindable) {
            if (mDeviceInfo == null) {
                showLoading();
                DevicesManager.getInstance().refreshDeviceList(getApplicationContext(), new DevicesManager.ResultCallback() {
                    @Override
                    public void handleCallBack(boolean success, int errorCode, Object object) {
                        AntsLog.d(TAG, " success: " + success);
                        mDeviceInfo = DevicesManager.getInstance().getDeviceByUid(mUid);
                        if (mDeviceInfo == null) {
                            mDeviceInfo = DevicesManager.getInstance().getVisibleDeviceByShowDid(did);
                        }
                        if (mDeviceInfo == null) {
                            dismissLoading();
                            toMainActivity();
                        } else {
                            mDeviceInfo.stickPosition = 0;
                            DevicesManager.getInstance().fetchDeviceAbilities(mDeviceInfo,
                                    new DevicesManager.DeviceCallback() {

                                        @Override
                                        public void onFailure(int errorCode, String errorMsg) {
                                            dismissLoading();
                                            // Doorbell devices skip the alarm and cloud screens
                                            // and return to the main screen; both fetch outcomes
                                            // route the same way.
                                            if (mDeviceInfo.isSupportDoorBell()) {
                                                toMainActivity();
                                            } else {
                                                toNextActivity();
                                            }
                                        }

                                        @Override
                                        public void onSuccess(DeviceInfo deviceInfo) {
                                            dismissLoading();
                                            if (mDeviceInfo.isSupportDoorBell()) {
                                                toMainActivity();
                                            } else {
                                                toNextActivity();
                                            }
                                        }
                                    });
                        }
                        if (mDeviceInfo != null && mDeviceInfo.isDeviceH21()) {
                            AntsCamera camera = AntsCameraManagerProxy.openCamera(mDeviceInfo.toP2PDevice());
                            camera.connect();
                            camera.getCommandHelper().setSmartIaMode(1, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                                @Override
                                public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp data) {

                                }

                                @Override
                                public void onError(int errorCode) {

                                }
                            });
                        }
                    }
                });
            } else {
                mDeviceInfo.stickPosition = 0;
                if (mDeviceInfo.isSupportDoorBell()) {
                    toMainActivity();
                } else {
                    toNextActivity();
                }
            }
        } else {
            finish();
        }
    }

    /**
     * Posts the exit event, which also finishes this activity through registerRxBus, then the path
     * holder and a status event, then finishes.
     */
    private void toMainActivity() {
        RxBus.getInstance().post(new ConnectionExitEvent());
        // Uses the uid extra, not mUid, so it is empty or absent when this screen polled for the
        // bind.
        RxBus.getInstance().post(new PathHolder(getIntent().getStringExtra("uid")));
        RxBus.getInstance().post(new StatusConfig());
        finish();
    }

    /**
     * China region: when canAddDevice returns true it tries the free-cloud claim; otherwise it
     * opens alarm notification setup with needshow false and the selected tag, if the device
     * record is found. Other regions may show the cloud welcome, then close the flow through
     * doLast.
     */
    private void toNextActivity() {
        boolean isBound = DevicesManager.getInstance().canAddDevice(mUid);
        if (RegionConfig.isChinaCountry()) {
            if (isBound) {
                receiverFreeCloud(mUid);
            } else {
                // The device is re-resolved, and the alarm screen opens only when a record exists.
                mDeviceInfo = DevicesManager.getInstance().getDeviceByUid(mUid);
                if (mDeviceInfo == null) {
                    mDeviceInfo = DevicesManager.getInstance().getVisibleDeviceByShowDid(did);
                }
                if (mDeviceInfo != null) {
                    Intent intent = new Intent(this, CameraAlarmNotifyActivity.class);
                    intent.putExtra("uid", mUid);
                    intent.putExtra("needshow", false);
                    intent.putExtra(CameraUsesTag.class.getSimpleName(), bcuvTag.getUsesTag());
                    startActivity(intent);
                    finish();
                }
            }
        } else {
            // shouldShowWelcome gates only the welcome screen; doLast runs either way.
            if (CloudManager.getInstance().shouldShowWelcome()) {
                Intent intent = new Intent(this, CloudWelcomeActivity.class);
                startActivity(intent);
            }
            doLast();
        }
    }

    /**
     * Same three posts and finish as toMainActivity.
     */
    private void doLast() {
        RxBus.getInstance().post(new ConnectionExitEvent());
        RxBus.getInstance().post(new PathHolder(getIntent().getStringExtra("uid")));
        RxBus.getInstance().post(new StatusConfig());
        finish();
    }

    /**
     * Free-cloud claim: a "20000" code, or a device for which isH18OrM20Mi returns true, opens
     * alarm setup with needshow true; a failed request or a response without a code closes the
     * flow through doLast.
     */
    private void receiverFreeCloud(String uid) {
        CloudApiClient cloudApiClient = new CloudApiClient(UserManager.getInstance().getUser().getUserToken(),
                UserManager.getInstance().getUser().getUserTokenSecret());
        cloudApiClient.getInterests(uid, new JsonResponseHandler() {

            @Override
            public void onResult(int errorCode, String message) {
                AntsLog.e("===", "==error==" + message);
                doLast();
            }

            @Override
            public void onJsonResult(int statusCode, JSONObject json) {
                AntsLog.e("===", "==response==" + json.toString());
                AntsLog.e("===", "==code==" + statusCode);
                try {
                    // org.json getString throws JSONException when "code" is missing, which leads
                    // to doLast in the catch.
                    String code = json.getString("code");
                    mDeviceInfo = DevicesManager.getInstance().getDeviceByUid(uid);
                    if (mDeviceInfo == null) {
                        mDeviceInfo = DevicesManager.getInstance().getVisibleDeviceByShowDid(did);
                    }
                    if (mDeviceInfo != null) {
                        if (TextUtils.equals("20000", code) || mDeviceInfo.isH18OrM20Mi()) {
                            Intent intent = new Intent(ConnectionForBarcodeChinaActivity.this, CameraAlarmNotifyActivity.class);
                            intent.putExtra("uid", mUid);
                            intent.putExtra("needshow", true);
                            intent.putExtra(CameraUsesTag.class.getSimpleName(), bcuvTag.getUsesTag());
                            startActivity(intent);
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    doLast();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stops the receiver and the poll, reports the close-window time and event if a keyed bind
     * ended with no reported outcome, and disposes the hint ticker.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterConnectivityReceiver();
        mHandler.removeCallbacks(checkBindKeyRunnable);
        if (!isEventSend) {
            if (bindkey != null) {
                // Example: opened at 10000 ms and closed at 70000 ms reports 60000 ms.
                StatisticHelper.reportBindCloseWindowTime(this, System.currentTimeMillis() - startTimeMillis);
                StatisticHelper.reportCheckBindResult(this, StatisticHelper.CheckBindKeyEventV2.CLOSE_WINDOW);
            }
        }
        if (timer != null) {
            if (!timer.isDisposed()) {
                timer.dispose();
            }
            timer = null;
        }
    }

    /**
     * Every back path posts StatusConfig; in the switch-wifi flow it finishes directly instead of
     * using the default back handling.
     */
    @Override
    public void onBackPressed() {
        RxBus.getInstance().post(new StatusConfig());
        if (isSwitchWifi) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onNavigationIconClick(View v) {
        RxBus.getInstance().post(new StatusConfig());
        if (isSwitchWifi) {
            finish();
        } else {
            super.onNavigationIconClick(v);
        }
    }


    /**
     * Reports the time from the last onResume to the result, plus a success flag or a failure
     * reason, then a page event: resumed at 1000 ms and resolved at 46000 ms gives 45000 ms.
     * Nothing is sent when the resume time is unset or not earlier than now.
     */
    private void uploadBindResult(boolean result, StatisticHelper.CheckBindKeyEventV2 errorEvent) {
        long currentTime = System.currentTimeMillis();
        if (activityResumeTime > 0 && activityResumeTime < currentTime) {
            checkDuration = currentTime - activityResumeTime;
            HashMap<String, String> eventParams = new HashMap<>();
            if (result) {
                eventParams.put("result", "success");
            } else {
                eventParams.put("result", "failed");
                // Only three server reasons get their own names; local timeouts and
                // FAILED_SERVER_OTHER go out as other. errorEvent must be non-null on failure,
                // because a switch on a null enum throws.
                switch (errorEvent) {
                    case FAILED_SERVER_BINDKEY_NOTFOUND:
                        eventParams.put("failedReason", "failed_server_bindkey_notfound");
                        break;
                    case FAILED_SERVER_BINDKEY_TIMEOUT:
                        eventParams.put("failedReason", "failed_server_bindkey_timeout");
                        break;
                    case FAILED_SERVER_ERROR:
                        eventParams.put("failedReason", "failed_server_error");
                        break;
                    default:
                        eventParams.put("failedReason", "other");
                        break;
                }
            }
            StatisticHelper.reportYiEventDurationWithMap(this, YiEvent.PageGetBindResult, checkDuration, eventParams);
            if (result) {
                StatisticHelper.reportYiEvent(this, YiEvent.PageBindSuccess);
            } else {
                StatisticHelper.reportYiEvent(this, YiEvent.PageGetBindResultFail);
            }
        }
    }

    /**
     * One-button dialog with the given text; its positive action posts a DeviceListEvent and
     * closes the screen when the dialog reports it is no longer showing.
     */
    private void showDeviceDidErrorToastTips(String tips) {
        getHelper().showDialog(tips, R.string.ok,
                new DialogButtonListener() {
                    @Override
                    public void onNegativeClick(SimpleDialogFragment dialog) {
                    }

                    @Override
                    public void onPositiveClick(SimpleDialogFragment dialog) {
                        if (dialog != null && !dialog.getDialog().isShowing()) {
                            RxBus.getInstance().post(new DeviceListEvent());
                            finish();
                            dialog.dismiss();
                        }
                    }
                });
    }
}
