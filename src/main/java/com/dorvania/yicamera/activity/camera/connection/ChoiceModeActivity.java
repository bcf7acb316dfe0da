/*
 * Lets the user choose how to connect a camera (Wi-Fi, 4G, hotspot search, direct hotspot, cable
 * or QR scan) and opens the matching screen, finishing itself. On Android M and later it checks at
 * creation that the GPS provider is on and that location permission is held. If not, it shows
 * dialogs that send the user to settings or request the permission. The goToSettings flag links
 * those dialogs to onResume: it is set when the user is sent away, and onResume then calls
 * validLocation once and clears it. Cancelling any of these dialogs finishes the activity.
 */
package com.dorvania.yicamera.activity.camera.connection;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.activity.WebViewActivity;
import com.dorvania.yicamera.activity.ap.HotSearchActivity;
import com.dorvania.yicamera.activity.n10.bind.GatewayBindTutorialActivity;
import com.dorvania.yicamera.base.DiagnosisNavigator;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.YiEvent;
import com.dorvania.yicamera.constants.AppUrls;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.permission.PermissionCallback;
import com.dorvania.yicamera.permission.PermissionUtil;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.log.AntsLog;

import java.util.List;

public class ChoiceModeActivity extends SimpleBarRootActivity implements View.OnClickListener {
    /**
     * Request code for the QR scanner; onActivityResult finishes this screen when the scanner
     * returns RESULT_OK.
     */
    public static final int REQUEST_CODE_DEVICE_QR_SCAN = 1;

    private String[] permissionArray = {
            "android.permission.CAMERA"
    };

    /**
     * True after the user is sent to location settings or a permission prompt, so the next
     * onResume rechecks location. It is cleared by onResume and by onRequestPermissionsResult.
     */
    private boolean goToSettings;
    /**
     * Result of the most recent GPS provider check.
     */
    private boolean locationFlag;
    /**
     * Whether both location permissions were held at the most recent check.
     */
    private boolean permissionFlag;

    private final String[] locationPermissions = {
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"};

    /**
     * Launches the scanner with INTENT_FROM 2 and request code 1 and reports a statistics event,
     * as the camera-type picker does. A denial does nothing.
     */
    private PermissionCallback permissionRequestListener = new PermissionCallback() {

        @Override
        public void onPermissionGranted(int requestCode) {
            Intent intent = new Intent(ChoiceModeActivity.this, AppVersionQRCodeScanActivity.class);
            intent.putExtra("INTENT_FROM", 2);
            startActivityForResult(intent, REQUEST_CODE_DEVICE_QR_SCAN);
            StatisticHelper.reportYiEvent(ChoiceModeActivity.this, YiEvent.BindTypeQRCodeScan);

        }

        @Override
        public void onPermissionDenied(int requestCode, List<String> deniedPermissionList) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that the base activity builds its window with
        // it.
        setTheme(R.style.CameraConnectionTheme);
        super.onCreate(savedInstanceState);
        setNavigationIcon(R.drawable.icon_back);
        // Keeps the display on while this screen is in front.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        titleBar.setTitleTextColor(0xFF535353);
        setContentView(R.layout.activity_choice_mode);
        setTitle(R.string.yiiot_connection_mode);
        setTitleBarBackground(R.color.white);
        hideBaseLine(true);
        // 添加教学视频
        if (RegionConfig.isChinaServer())
            addTextMenu(R.id.add, R.string.yiiot_pairing_DemoVideo);

        findViewById(R.id.rlScanAdd).setOnClickListener(this);

        // The scan entry, like the demo-video menu item above, appears only on the China server,
        // so the rlScanAdd case in onClick can only be reached there.
        if (RegionConfig.isChinaServer()) {
            findViewById(R.id.rlScanAdd).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rlScanAdd).setVisibility(View.GONE);
        }

        findViewById(R.id.connection_wifi).setOnClickListener(this);
        findViewById(R.id.connection_4g).setOnClickListener(this);
        findViewById(R.id.hot_spots).setOnClickListener(this);
        findViewById(R.id.hotspot_binding).setOnClickListener(this);
        findViewById(R.id.cable_connection).setOnClickListener(this);
        ((TextView) findViewById(R.id.tvScanAdd)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/alibaba_puhuiyi_bold.otf"));
        ((TextView) findViewById(R.id.tvBindWay)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/alibaba_puhuiyi_bold.otf"));

        // The 4G option is always made visible, unlike the scan entry.
        findViewById(R.id.connection_4g).setVisibility(View.VISIBLE);

        // Location checks run only on M and later, which matches the same version check in
        // onResume.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            checkLocation();
        }


    }

    /**
     * Sorts the state into four cases. With GPS off and permission held, it shows the
     * open-location dialog. With GPS off and no permission, it shows a different message with the
     * same settings action. With GPS on and no permission, it shows the permission warning. With
     * GPS on and permission held, it shows nothing. Each positive button sets goToSettings so
     * onResume re-validates, and each negative button closes the screen.
     */
    private void checkLocation() {
        locationFlag = false;
        permissionFlag = PermissionUtil.newInstance(this).hasPermissions(locationPermissions);
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // gps定位
            AntsLog.D("location service enabled");
            locationFlag = true;
        } else {
            locationFlag = false;
        }

        if (!locationFlag && permissionFlag) {
            getHelper().showDialog(R.string.open_location_message, R.string.cancel, R.string.permission_to_set, new DialogButtonListener() {
                @Override
                public void onPositiveClick(SimpleDialogFragment dialog) {
                    dialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                    goToSettings = true;
                }

                @Override
                public void onNegativeClick(SimpleDialogFragment dialog) {
                    dialog.dismiss();
                    finish();
                }
            });
        } else if (!locationFlag && !permissionFlag) {
            getHelper().showDialog(R.string.open_location_permission_message, R.string.cancel, R.string.permission_to_set, new DialogButtonListener() {
                @Override
                public void onPositiveClick(SimpleDialogFragment dialog) {
                    dialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                    goToSettings = true;
                }

                @Override
                public void onNegativeClick(SimpleDialogFragment dialog) {
                    dialog.dismiss();
                    finish();
                }
            });
        } else if (!permissionFlag) {
            showPermissionWarnDialog();
        }

    }


    /**
     * Explains why location is needed. Continue requests both location permissions with code 110
     * and no callback; Cancel finishes the activity.
     */
    private void showPermissionWarnDialog() {
        getHelper().showDialog(R.string.bind_location_warn, R.string.cancel, R.string.area_select_continue_button, new DialogButtonListener() {
            @Override
            public void onPositiveClick(SimpleDialogFragment dialog) {
                dialog.dismiss();
                PermissionUtil.newInstance(ChoiceModeActivity.this).requestPermissions(null,
                        110,
                        null, locationPermissions);
                goToSettings = true;
            }

            @Override
            public void onNegativeClick(SimpleDialogFragment dialog) {
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Called from onResume after a detour to settings or a permission prompt. If GPS is still off,
     * it falls back to checkLocation, which shows the dialog again. If GPS is on and permission is
     * missing, it requests the permission directly, without the warning dialog.
     */
    private void validLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // gps定位
            AntsLog.D("location service enabled");
            locationFlag = true;
        } else {
            locationFlag = false;
        }

        if (!locationFlag) {
            AntsLog.D("location service disabled");
            checkLocation();
            return;
        } else {
            permissionFlag = PermissionUtil.newInstance(this).hasPermissions(locationPermissions);
            if (!permissionFlag) {
                PermissionUtil.newInstance(this).requestPermissions(null,
                        110,
                        null, locationPermissions);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_DEVICE_QR_SCAN && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Diagnosis reporting is turned off for every option and turned back on only for the 4G
        // path below.
        DiagnosisNavigator.getInstance().setReportEnabled(false);
        switch (v.getId()) {
            case R.id.connection_wifi:
                toActivity(WaitConnectionActivity.class);
                finish();
                break;
            case R.id.connection_4g:
                DiagnosisNavigator.getInstance().setReportEnabled(true);
                toActivity(Wait4GConnectionActivity.class);
                finish();
                break;
            case R.id.hot_spots:
                // The hotspot and cable options act only while their view is visible; a click on a
                // hidden view is ignored.
                if (v.getVisibility() == View.VISIBLE) {
                    // Hotspot search and direct hotspot binding differ in target and boolean
                    // extra: apHotspot goes to HotSearchActivity, and apDirect goes to
                    // WaitConnectionActivity.
                    Intent hotSearchIntent = new Intent(ChoiceModeActivity.this, HotSearchActivity.class);
                    hotSearchIntent.putExtra("apHotspot", true);
                    startActivity(hotSearchIntent);
                    finish();
                }
                break;
            case R.id.hotspot_binding:
                if (v.getVisibility() == View.VISIBLE) {
                    Intent hotSearchIntent = new Intent(ChoiceModeActivity.this, WaitConnectionActivity.class);
                    hotSearchIntent.putExtra("apDirect", true);
                    startActivity(hotSearchIntent);
                    finish();
                }
                break;
            case R.id.cable_connection:
                if (v.getVisibility() == View.VISIBLE) {
                    toActivity(GatewayBindTutorialActivity.class);
                    finish();
                }
                break;
            case R.id.rlScanAdd:
                // Requests camera permission with code 103; the scanner opens only from the
                // granted callback.
                PermissionUtil.newInstance(this).requestPermissions(this, 103,
                        permissionRequestListener, permissionArray);
                break;
        }
    }

    @Override
    public void onMenuItemClick(View v) {
        super.onMenuItemClick(v);
        int id = v.getId();
        if (id == R.id.add) {
            WebViewActivity.launch(ChoiceModeActivity.this, getString(R.string.binding_demo_video), AppUrls.bindTeachingUrl);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Clears the flag once a permission result arrives, so the resume that follows the system
        // prompt does not run validLocation again.
        goToSettings = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The flag is cleared after validLocation runs, so each detour triggers one recheck.
            if (goToSettings) {
                validLocation();
                goToSettings = false;
            }
        }
    }
}
