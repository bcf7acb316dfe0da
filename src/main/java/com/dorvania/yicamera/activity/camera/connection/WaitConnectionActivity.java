/*
 * Shows a camera pairing step where the user confirms a voice cue before ConfigWifiActivity is
 * opened, with location checks in front of that step. Ticking tvVoice copies its selected state
 * onto btnResetSuccess. Pressing that button while unselected only shows a hint; otherwise it runs
 * checkLocation on Android M and later, or calls next() directly. checkLocation, validLocation and
 * onResume share locationFlag, permissionFlag and goToSettings, so a trip to the system location
 * settings leads to a re-check on return. Permission results arrive in permissionRequestListener
 * keyed by request code, and any FinishActivityEvent on RxBus closes the screen.
 */
package com.dorvania.yicamera.activity.camera.connection;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.WebViewActivity;
import com.dorvania.yicamera.base.DiagnosisNavigator;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.YiEvent;
import com.dorvania.yicamera.constants.AppUrls;
import com.dorvania.yicamera.bus.event.FinishActivityEvent;
import com.dorvania.yicamera.permission.PermissionCallback;
import com.dorvania.yicamera.permission.PermissionUtil;
import com.uber.autodispose.AutoDispose;
import com.syvolin.base.RxBus;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.log.AntsLog;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

/**
 * Click handling is split between onClick, for the layout views, and onMenuItemClick, for the
 * title-bar scan entry.
 */
public class WaitConnectionActivity extends CameraConnectionRootActivity implements View.OnClickListener {

    private View tvVoice;
    private Button btnResetSuccess;
    private Button btnSeeVideo;
    /**
     * Fine and coarse location are checked and requested together as one array.
     */
    private final String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Holds whether the GPS provider was enabled at the last check in checkLocation or
     * validLocation.
     */
    private boolean locationFlag;
    /**
     * Holds whether every location permission in locationPermissions was held at the last check.
     */
    private boolean permissionFlag;
    /**
     * Set only when a dialog sends the user to the location source settings. onResume consumes and
     * clears it, and the permission explanation dialog also clears it.
     */
    private boolean goToSettings;
    /**
     * Requested with code 120 before the QR scan screen may open.
     */
    private String[] permissionArray = {Manifest.permission.CAMERA};

    /**
     * Decides what still blocks the move to Wi-Fi setup. GPS off leads to a settings dialog whose
     * message depends on whether permission is held. GPS on without permission leads to an
     * explanation dialog. With both satisfied, next() runs immediately and no dialog appears.
     */
    private void checkLocation() {
        locationFlag = false;
        // Permission is read before the provider state so the dialog branch below can choose its
        // message.
        permissionFlag = PermissionUtil.newInstance(this).hasPermissions(locationPermissions);
        //检测位置服务
        final LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            AntsLog.D("location service enabled");
            locationFlag = true;
        } else {
            locationFlag = false;
        }
        // GPS is off but permission is held, so only the location switch is missing and the dialog
        // offers the location source settings.
        if (!locationFlag && permissionFlag) {
            getHelper().showConfirmDialog(R.string.open_location_message, R.string.cancel,
                    R.string.permission_to_set, new DialogButtonListener() {
                        @Override
                        public void onLeftClick(SimpleDialogFragment fragment) {
                        }

                        @Override
                        public void onRightClick(SimpleDialogFragment fragment) {
                            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                            // Marks the trip so that onResume runs validLocation once the user
                            // comes back.
                            goToSettings = true;
                        }
                    });
        } else if (!locationFlag && !permissionFlag) { //未授予定位权限并且未打开GPS定位开关时走这里
            getHelper().showConfirmDialog(R.string.open_location_permission_message, R.string.cancel,
                    R.string.permission_to_set, new DialogButtonListener() {
                        @Override
                        public void onLeftClick(SimpleDialogFragment fragment) {
                        }

                        @Override
                        public void onRightClick(SimpleDialogFragment fragment) {
                            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                            goToSettings = true;
                        }
                    });
        } else if (!permissionFlag) {
            //定位已开启但未授予定位权限，先弹出说明弹窗
            showPermissionWarnDialog();
        } else {
            next();
        }
    }

    /**
     * Routes granted permissions by request code. Code 110 comes from the explanation dialog or
     * validLocation and continues to next(). Code 120 comes from the scan menu item and opens the
     * code scanner. Code 103 starts the diagnosis flow. Denials do nothing, so the user stays on
     * this screen.
     */
    private final PermissionCallback permissionRequestListener = new PermissionCallback() {
        @Override
        public void onPermissionGranted(int requestCode) {
            if (requestCode == 103) {
                DiagnosisNavigator navigator = DiagnosisNavigator.getInstance();
                navigator.setDiagnosisType(1001);
                // When the navigator's URL equals "yunyi.none", the QR scan activity opens with
                // INTENT_FROM 3 instead of calling jump.
                if ("yunyi.none".equals(navigator.getUrl())) {
                    Intent intent = new Intent(WaitConnectionActivity.this, AppVersionQRCodeScanActivity.class);
                    intent.putExtra("INTENT_FROM", 3);
                    startActivity(intent);
                } else {
                    navigator.jump(WaitConnectionActivity.this);
                }
            } else if (requestCode == 110) {
                next();
            } else if (requestCode == 120) {
                goScanCodeActivity();
            }

        }

        @Override
        public void onPermissionDenied(int requestCode, List<String> deniedPermissions) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait_connection);
        setTitle(R.string.yiiot_pairing_installationt_yiiot);

        setTitleBarBackground(R.color.white);
        hideBaseLine(true);

        TextView tvResetHint = (TextView) findView(R.id.tvResetHint);
        // The hint resource goes through Html.fromHtml, so its markup is rendered instead of shown
        // as text.
        tvResetHint.setText(Html.fromHtml(getString(R.string.pairing_step_waiting_hear1_yiiot)));

        TextView tvNOVoice = (TextView) findView(R.id.tvNOVoice);
        tvNOVoice.setOnClickListener(this);

        btnResetSuccess = findViewById(R.id.btnResetSuccess);
        // Starts unselected, so pressing the button only shows the voice hint until tvVoice is
        // ticked.
        btnResetSuccess.setSelected(false);
        btnResetSuccess.setOnClickListener(this);
        tvVoice = findViewById(R.id.tvVoice);
        tvVoice.setOnClickListener(this);

        btnSeeVideo = findViewById(R.id.btnSeeVideo);
        btnSeeVideo.setOnClickListener(this);

        final ImageView animView = (ImageView) findView(R.id.ivCameraAnim);
        //开始动画
        animView.post(new Runnable() {
            @Override
            public void run() {
                // Assumes the ImageView's drawable is an AnimationDrawable; any other drawable
                // type would throw ClassCastException here.
                AnimationDrawable anim = (AnimationDrawable) animView.getDrawable();
                if (!anim.isRunning()) {
                    anim.start();
                }
            }
        });

        registerRxBus();

        StatisticHelper.reportYiEvent(this, YiEvent.PageCameraConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onMenuItemClick(View v) {
        super.onMenuItemClick(v);
        View outerView = v;
        switch (outerView.getId()) {
            case R.id.scan_code_add:
                // Camera permission is requested with code 120, and goScanCodeActivity runs only
                // from the granted callback.
                PermissionUtil.newInstance(this).requestPermissions(this, 120, permissionRequestListener, permissionArray);
                break;
        }
    }

    private void goScanCodeActivity() {
        Intent intent = new Intent(this, ScanCodeAddDevicesActivity.class);
        // The flag is passed as the string "1", not as a boolean.
        intent.putExtra("wifi_bindkey_flag", "1");
        startActivity(intent);
    }

    /**
     * Passes on the apDirect extra this screen was started with, defaulting to false when absent.
     * It then finishes, so going back from Wi-Fi setup skips this step. The statistic is reported
     * after finish(), which only schedules the close.
     */
    private void next() {
        Intent intent = new Intent(WaitConnectionActivity.this, ConfigWifiActivity.class);
        intent.putExtra("apDirect", getIntent().getBooleanExtra("apDirect", false));
        startActivity(intent);
        finish();
        StatisticHelper.reportYiEvent(this, YiEvent.PageCameraConfig_HasVoicePrompt);
    }

    private void registerRxBus() {
        // Events are observed on the main thread so finish() runs there. AutoDispose ties the
        // subscription to getScopeProvider(), so it is disposed with the activity's scope.
        RxBus.getInstance().toObservable(FinishActivityEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(event -> WaitConnectionActivity.this.finish());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // goToSettings is set only on the trip to system settings, so returning from there runs
        // validLocation() once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && goToSettings) {
            validLocation();
            goToSettings = false;
        }

    }

    /**
     * Explains the need for location before the system permission prompt. Cancel only dismisses
     * the dialog; continue requests the location permissions with code 110.
     */
    private void showPermissionWarnDialog() {
        getHelper().showConfirmDialog(R.string.bind_location_warn,
                R.string.cancel, R.string.area_select_continue_button, new DialogButtonListener() {
                    @Override
                    public void onLeftClick(SimpleDialogFragment fragment) {
                        fragment.dismiss();
                    }

                    @Override
                    public void onRightClick(SimpleDialogFragment fragment) {
                        fragment.dismiss();
                        PermissionUtil.newInstance(WaitConnectionActivity.this).requestPermissions(null, 110,
                                permissionRequestListener, WaitConnectionActivity.this.locationPermissions);
                        // Cleared so the onResume that follows the system permission prompt does
                        // not run validLocation.
                        goToSettings = false;
                    }
                });
    }

    /**
     * Re-check run from onResume after the settings trip. If GPS is still off, it only logs and
     * stays on this screen without another dialog. If GPS is on, it requests the permissions with
     * code 110, or calls next() when they are already held.
     */
    private void validLocation() {
        //检测位置服务
        final LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvVoice:
                // Toggles the confirmation and copies the new state onto btnResetSuccess, whose
                // selected state is the gate for continuing.
                tvVoice.setSelected(!tvVoice.isSelected());
                btnResetSuccess.setSelected(tvVoice.isSelected());
                break;
            case R.id.btnResetSuccess:
                // Unselected means the voice cue is not confirmed yet. A single-button,
                // non-cancelable hint dialog is shown and nothing else happens.
                if (!btnResetSuccess.isSelected()) {
                    SimpleDialogFragment.newInstance()
                            .setMessage(getString(R.string.pairing_step_voiceHint_yiiot1))
                            .setRightButtonTextColor(R.color.color_4286FE)
                            .setRightButtonText(getString(R.string.ok))
                            .setSingleButton(true)
                            .cancelable(false)
                            .setDialogClickListener(new DialogButtonListener() {
                                @Override
                                public void onLeftClick(SimpleDialogFragment fragment) {
                                }

                                @Override
                                public void onRightClick(SimpleDialogFragment fragment) {
                                }
                            })
                            .show(getSupportFragmentManager());
                } else {
                    // Location checks run only from Android M, where runtime permissions apply;
                    // earlier versions go straight to next().
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        checkLocation();
                    } else {
                        next();
                    }
                }
                break;
            case R.id.tvNOVoice:
                startActivity(new Intent(WaitConnectionActivity.this, ResetCameraActivity.class));
                break;
            case R.id.btnSeeVideo:
                WebViewActivity.launch(this, getString(R.string.binding_demo_video), AppUrls.bindTeachingUrl);
                break;
        }
    }
}
