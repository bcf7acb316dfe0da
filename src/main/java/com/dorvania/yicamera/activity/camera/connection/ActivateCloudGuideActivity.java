/*
 * Final step of the bind guide: it offers cloud service for the camera whose "uid" extra was
 * passed in, and pushes the AI-alert and voice-control choices from earlier screens to the camera
 * and server. onCreate reads the extras, opens and connects the camera, and subscribes to
 * CloseCloudOrderEvent. onResume fetches free cloud info, which sets cloudActivated and so
 * switches the buttons between an open-cloud mode and an activate mode. In activate mode the open
 * button shows a plan dialog; confirming activates the plan and re-reads the device cloud state
 * before opening ActivateSucessActivity. The close button and the order-closed event both go
 * straight to MainActivity.
 */
package com.dorvania.yicamera.activity.camera.connection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.base.AntsCameraManagerProxy;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.AlertSwitchInfo;
import com.syvolin.cloud.newCloud.bean.DeviceCloudInfo;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.YiEvent;
import com.dorvania.yicamera.constants.AppConstants;
import com.syvolin.base.RxBus;
import com.dorvania.yicamera.event.model.BindCompleteEvent;
import com.dorvania.yicamera.event.model.CloseCloudOrderEvent;
import com.dorvania.yicamera.event.model.CloudAccountEvent;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.http.api.HttpClientFactory;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.dorvania.yicamera.util.DateUtil;
import com.uber.autodispose.AutoDispose;
import com.syvolin.base.bean.SimpleObserver;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.base.ui.DialogClickListener;
import com.syvolin.base.ui.DialogView;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.cloud.newCloud.bean.FreeCloudInfo;
import com.syvolin.cloud.newCloud.manager.CloudManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class ActivateCloudGuideActivity extends SimpleBarRootActivity implements View.OnClickListener {
    private TextView openButton, closeButton;
    private ImageView hintImage;
    private TextView titleText;
    private TextView subTitleText;
    private TextView bottomHintText;

    /**
     * Both flags come from intent extras set by earlier guide screens and decide what onClick
     * writes to the camera and server.
     */
    private boolean aiOpen;
    private boolean voiceControlOpen;
    private String deviceUid;
    private DeviceInfo deviceInfo;
    private AntsCamera camera;
    private FreeCloudInfo freeCloudInfo;
    /**
     * Set to true only when the fetched free cloud info says activation is due; it picks what the
     * open button does.
     */
    private boolean cloudActivated = false;
    /**
     * Filled by prepareAlertSettings and sent by saveAlertSettings; its fields are written back to
     * preferences only after the server accepts them.
     */
    private AlertSwitchInfo alertSwitchInfo = new AlertSwitchInfo();

    /**
     * The empty body swallows the back key, so this screen can only be left through its buttons or
     * the order-closed event.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_open:
                // Until free info marks activation as due, the open button hands off to
                // CloudManager.openCloudService; after that it opens the plan dialog instead.
                if (!cloudActivated) {
                    CloudManager.getInstance().openCloudService();
                } else {
                    handleOpenChoice(true);
                }
                break;
            case R.id.btn_close:
                handleOpenChoice(false);
                break;
            // Other ids return early, so no settings are sent for them.
            default:
                return;
        }
        // This runs after either button, even after enterMainScreen has called finish(), because
        // finish only schedules teardown. So every open or close tap sends both choices. For
        // example, aiOpen false skips the server update but still reports false.
        reportMotionAlertSetting(aiOpen);
        applyVoiceControl();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_ai_guide);
        hideBaseLine(true);
        hideNavigationIcon(true);
        openButton = (TextView) findView(R.id.btn_open);
        closeButton = (TextView) findView(R.id.btn_close);
        hintImage = (ImageView) findView(R.id.iv_hint);
        titleText = (TextView) findView(R.id.tv_title);
        subTitleText = (TextView) findView(R.id.tv_sub_title);
        bottomHintText = (TextView) findView(R.id.tv_bottom_hint);
        hintImage.setImageResource(R.drawable.ic_cloud_hint);
        titleText.setText(R.string.bind_guide_cloud_title);
        subTitleText.setText(R.string.bind_guide_cloud_subtitle);
        openButton.setText(R.string.guide_open_ai_cloud);
        closeButton.setText(R.string.guide_no_established);
        closeButton.setOnClickListener(this);
        openButton.setOnClickListener(this);

        Intent intent = getIntent();
        // The keys match those put by OpenAiGuideActivity and OpenVoiceGuideActivity; a missing
        // extra reads as false.
        aiOpen = intent.getBooleanExtra("isAiopen", false);
        voiceControlOpen = intent.getBooleanExtra("isVoiceControlOpen", false);
        deviceUid = getIntent().getStringExtra("uid");
        // deviceInfo is dereferenced on the next line, so the uid must match a device known to
        // DevicesManager.
        deviceInfo = DevicesManager.getInstance().getDeviceByUid(deviceUid);
        // The key is the device UID plus the region-suffixed "ALARM_FLAG"; "1" is used when
        // nothing is stored.
        alertSwitchInfo.mFlag = PreferenceHelper.getInstance().getString(deviceInfo.UID + AppConstants.appendRegionSuffix("ALARM_FLAG"), "1");
        // setHumanAlarmMode and applyVoiceControl later send commands over this connection.
        camera = AntsCameraManagerProxy.openCamera(deviceInfo.toP2PDevice());
        camera.connectWithUpdateNonce();
        subscribeAiEvents();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposeSubscription();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every resume means that returning from another screen, such as the one
        // opened by openCloudService, refreshes the button mode.
        loadFreeCloudInfo();
    }


    /**
     * Maps a cycle in months to a label: 1, 3, 6 and 12 each have their own string, and any other
     * value, for example 2, is passed as the format argument of the generic string.
     */
    private String formatServiceCycle(Context context, int serviceCycle) {
        String content;
        if (serviceCycle == 1) {
            content = context.getString(R.string.cloud_service_choose_service_time_month);
        } else if (serviceCycle == 3) {
            content = context.getString(R.string.cloud_service_choose_service_time_quarter);
        } else if (serviceCycle == 6) {
            content = context.getString(R.string.cloud_service_choose_service_time_half_year);
        } else if (serviceCycle == 12) {
            content = context.getString(R.string.cloud_service_choose_service_time_year);
        } else {
            content = String.format(context.getString(R.string.cloud_service_choose_service_times_month), serviceCycle);
        }
        return content;
    }

    /**
     * For example, cycle 3 and loop 7 give the quarter label, a space, and the times string
     * formatted with 7.
     */
    private String formatServiceDescription(Context context, int serviceCycle, int serviceLoop) {
        String serviceTime = formatServiceCycle(context, serviceCycle);
        String serviceTimes = String.format(context.getString(R.string.cloud_payment_order_record_times_type), serviceLoop);
        return serviceTime + " " + serviceTimes;
    }

    /**
     * Only an enabled choice pushes alert settings to the server; both statistics events are
     * reported either way, carrying the flag.
     */
    private void reportMotionAlertSetting(boolean enable) {
        if (enable) {
            prepareAlertSettings();
        }
        StatisticHelper.reportStringBoolEvent(this, "MotionAlertSettingResult", enable);
        StatisticHelper.reportMotionDetectSetting(this, deviceInfo.model, enable);
    }

    /**
     * Receives the outcome of saveAlertSettings: success turns on the camera's human alarm mode,
     * failure shows an error.
     */
    private void handleAiOpenResult(boolean open) {
        if (open) {
            setHumanAlarmMode(true);
        } else {
            getHelper().showMessage(R.string.open_ai_error);
        }
    }

    /**
     * Kept so onDestroy can dispose it, even though AutoDispose also ties it to the activity
     * scope.
     */
    Disposable eventDisposable;

    private void subscribeAiEvents() {
        // Any CloseCloudOrderEvent posted on RxBus while this screen lives is handled on the main
        // thread and leads to the main screen.
        eventDisposable = RxBus.getInstance()
                .toObservable(CloseCloudOrderEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(new Consumer<CloseCloudOrderEvent>() {
                    @Override
                    public void accept(CloseCloudOrderEvent closeCloudOrderEvent) throws Exception {
                        enterMainScreen();
                    }
                });

    }

    private void setHumanAlarmMode(boolean open) {
        // 1 means on and 0 means off; the null callback means the camera's reply is not observed.
        camera.getCommandHelper().setAlarmMode(open ? 1 : 0, null);
        StatisticHelper.reportStringBoolEvent(this, "HumanSettingResult", open);
    }

    private void disposeSubscription() {
        if (eventDisposable != null && !eventDisposable.isDisposed()) {
            eventDisposable.dispose();
        }
    }

    //打开后跳转到激活界面 关闭直接跳转主界面
    private void handleOpenChoice(boolean open) {
        if (open) {
            showServiceCodeDialog();
        } else {
            enterMainScreen();
        }
    }

    private void loadFreeCloudInfo() {
        // Devices without cloud support skip the fetch, which leaves freeCloudInfo null and
        // cloudActivated false.
        if (!deviceInfo.isSupportCloudDevice()) {
            return;
        }
        // The loading indicator is dismissed in both onNext and onError.
        showLoading();
        CloudManager.getInstance()
                .queryFreeCloudInfo(deviceUid)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(new SimpleObserver<FreeCloudInfo>() {
                    @Override
                    public void onNext(FreeCloudInfo freeCloudInfo) {
                        dismissLoading();
                        ActivateCloudGuideActivity.this.freeCloudInfo = freeCloudInfo;
                        // True switches the buttons to activate mode and shows the bottom hint.
                        // False restores the onCreate texts and hides the hint; INVISIBLE keeps
                        // its layout space.
                        if (freeCloudInfo.shouldActive()) {
                            cloudActivated = true;
                            openButton.setText(R.string.guide_activate);
                            closeButton.setText(R.string.guide_close_activate);
                            bottomHintText.setVisibility(View.VISIBLE);
                        } else {
                            cloudActivated = false;
                            openButton.setText(R.string.guide_open_ai_cloud);
                            closeButton.setText(R.string.guide_no_established);
                            bottomHintText.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        dismissLoading();
                    }
                });
    }

    private void applyVoiceControl() {
        StatisticHelper.reportYiEvent(this, YiEvent.VoiceCommandClick);
        //voice control
        int command = voiceControlOpen ? 2 : 1;
        // voiceControlOpen sends command 2, otherwise 1; no callback is given.
        camera.getCommandHelper().setSmartVoiceControl(command, null);
    }

    private void prepareAlertSettings() {
        alertSwitchInfo.mIsVideo = "1";
        // H18 and M20Mi models always send flag "1"; other models send the stored flag. Stored
        // start and end times default to 8 and 18.
        alertSwitchInfo.mFlag = deviceInfo.isH18OrM20Mi() ? "1"
                : PreferenceHelper.getInstance().getString(deviceInfo.UID + AppConstants.appendRegionSuffix("ALARM_FLAG"), "1");
        alertSwitchInfo.mStart = PreferenceHelper.getInstance().getInt(deviceInfo.UID + AppConstants.appendRegionSuffix("ALARM_START_TIME"), 8);
        alertSwitchInfo.mEnd = PreferenceHelper.getInstance().getInt(deviceInfo.UID + AppConstants.appendRegionSuffix("ALARM_END_TIME"), 18);
        saveAlertSettings();
    }

    private void saveAlertSettings() {
        showLoading();
        // Both the client choice and the final boolean depend on the model check, with the boolean
        // inverted. The Void overload stores the sent values and reports success; the Bundle
        // overload shows a failure message.
        HttpClientFactory.getClient(deviceInfo.isH18OrM20Mi()).setAlertSwitch(deviceInfo.DID, UserManager.getInstance().getUser().getUserAccount(), alertSwitchInfo, !deviceInfo.isH18OrM20Mi(), new ResultCallback<Void>() {
            @Override
            public void onResult(int requestCode, Void data) {
                dismissLoading();
                // Storing only after success keeps preferences in line with what the server holds,
                // and the next prepareAlertSettings reads these keys.
                PreferenceHelper.getInstance().putString(deviceInfo.UID + AppConstants.appendRegionSuffix("ALARM_FLAG"), alertSwitchInfo.mFlag);
                PreferenceHelper.getInstance().putString(deviceInfo.UID + AppConstants.appendRegionSuffix("ALARM_VIDEO_FLAG"), alertSwitchInfo.mIsVideo);
                PreferenceHelper.getInstance().putInt(deviceInfo.UID + AppConstants.appendRegionSuffix("ALARM_START_TIME"), alertSwitchInfo.mStart);
                PreferenceHelper.getInstance().putInt(deviceInfo.UID + AppConstants.appendRegionSuffix("ALARM_END_TIME"), alertSwitchInfo.mEnd);
                handleAiOpenResult(true);
            }

            @Override
            public void onResult(int requestCode, Bundle bundle) {
                dismissLoading();
                getHelper().showMessage(R.string.set_failed);
                handleAiOpenResult(false);
            }
        });
    }

    private void showServiceCodeDialog() {
        View serviceCodeView = getLayoutInflater().inflate(R.layout.dialog_service_code, null);
        EditText editText = serviceCodeView.findViewById(R.id.serviceCodeEditPassword);
        // The shared service-code layout is reused: its password field is hidden and the plan info
        // block is shown.
        editText.setVisibility(View.GONE);
        serviceCodeView.findViewById(R.id.serviceCodeLayout).setVisibility(View.VISIBLE);
        TextView dialogTitle = serviceCodeView.findViewById(R.id.serviceCodeTitle);
        TextView serviceCodeType = serviceCodeView.findViewById(R.id.serviceCodeTypeText);
        TextView serviceCodeTime = serviceCodeView.findViewById(R.id.serviceCodeTimeText);
        // The dialog is reached only when cloudActivated is true, and that flag is set in the same
        // callback that stores freeCloudInfo.
        String serviceInfo = formatServiceDescription(this, freeCloudInfo.getServiceCycle(), freeCloudInfo.getServiceLoop());

        dialogTitle.setText(R.string.cloud_service_choose_service_code_use);
        serviceCodeType.setText(getString(R.string.cloud_service_choose_service_code_content) + serviceInfo);
        serviceCodeTime.setText(getString(R.string.cloud_payment_order_service_trial_end_time) + DateUtil.formatDate(freeCloudInfo.getExpiredTime()));
        getHelper().showViewDialog(serviceCodeView, R.string.cancel, R.string.btn_activate, new DialogClickListener() {
            @Override
            public void onDialogLeftBtnClick(DialogView view) {
                view.dismiss();
            }

            @Override
            public void onDialogRightBtnClick(DialogView view) {
                // The dialog is not dismissed here; a failed activation stacks the retry dialog on
                // top of it.
                activateCloudService();
            }
        });
    }

    /**
     * Success goes on to openActivateSuccessIfNeeded; failure opens a retry dialog that calls this
     * method again.
     */
    private void activateCloudService() {
        showLoading();
        CloudManager.getInstance()
                .activateFreeCloud(deviceUid)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(new SimpleObserver<String>() {
                    @Override
                    public void onNext(String result) {
                        dismissLoading();
                        openActivateSuccessIfNeeded();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        dismissLoading();
                        showActivateFailDialog();
                    }
                });
    }

    private void openActivateSuccessIfNeeded() {
        // The camera's cloud state is asked for afresh, then read back.
        CloudManager.getInstance().queryDeviceCloudInfo(deviceUid).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleObserver<DeviceCloudInfo>() {
            @Override
            public void onNext(DeviceCloudInfo data) {
                // The success screen opens only when the fetched cloud state is in service. A null
                // answer or a failed fetch opens nothing.
                if (data != null && data.isInService()) {
                    Intent successIntent = new Intent(ActivateCloudGuideActivity.this, ActivateSucessActivity.class);
                    successIntent.putExtra("uid", deviceUid);
                    // This screen is not finished here; the success screen's start button later
                    // returns to MainActivity.
                    startActivity(successIntent);
                }
            }

        });
    }

    /**
     * Posts BindCompleteEvent and CloudAccountEvent before leaving. CLEAR_TOP with SINGLE_TOP
     * reuses an existing MainActivity in the task and removes the activities above it, and
     * finish() removes this one.
     */
    public void enterMainScreen() {
        StatisticHelper.reportClickEvent(this, StatisticHelper.ClickEvent.BIND_START_USE);
        RxBus.getInstance().post(new BindCompleteEvent());
        RxBus.getInstance().post(new CloudAccountEvent(deviceUid));
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        this.finish();
    }

    /**
     * Close only dismisses, leaving the user on the guide. Retry starts a new activation and then
     * dismisses.
     */
    public void showActivateFailDialog() {
        getHelper().showDialog(getString(R.string.activate_fail), getString(R.string.dialog_close), getString(R.string.activate_retry), new DialogClickListener() {

            @Override
            public void onDialogLeftBtnClick(DialogView view) {
                view.dismiss();
            }

            @Override
            public void onDialogRightBtnClick(DialogView view) {
                activateCloudService();
                view.dismiss();
            }
        });
    }
}
