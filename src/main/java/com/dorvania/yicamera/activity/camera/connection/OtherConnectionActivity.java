/*
 * Offers three other ways to connect a camera, but on Android 8.1 (O_MR1) and newer it first needs
 * the GPS provider on and the location permissions held. checkLocation picks a prompt from those
 * two facts, and the cancel button of each prompt closes the activity. Prompts that send the user
 * to system settings or to a permission request set goToSettings, so the next onResume runs
 * validLocation once and clears the flag. Each of the three buttons opens its own flow and closes
 * this screen.
 */
package com.dorvania.yicamera.activity.camera.connection;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.activity.ap.HotSearchActivity;
import com.dorvania.yicamera.activity.n10.bind.GatewayBindTutorialActivity;
import com.dorvania.yicamera.permission.PermissionUtil;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.log.AntsLog;

public class OtherConnectionActivity extends SimpleBarRootActivity implements View.OnClickListener {
    /**
     * Result of PermissionUtil.hasPermissions for locationPermissions, refreshed by checkLocation
     * and validLocation.
     */
    private boolean permissionFlag;
    /**
     * True when the GPS provider is enabled; only that provider is checked.
     */
    private boolean locationFlag;

    private final String[] locationPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Set when a prompt leaves the screen for settings or a permission request; onResume clears
     * it, so the re-check runs once per trip.
     */
    private boolean goToSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.CameraConnectionTheme);
        super.onCreate(savedInstanceState);
        setNavigationIcon(R.drawable.icon_back);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        titleBar.setTitleTextColor(0xff535353);
        setContentView(R.layout.activity_other_connection);
        setTitle(R.string.other_connection);
        setTitleBarBackground(R.color.white);
        hideBaseLine(true);
        findViewById(R.id.hot_spots).setOnClickListener(this);
        findViewById(R.id.hotspot_binding).setOnClickListener(this);
        findViewById(R.id.cable_connection).setOnClickListener(this);
        // Below O_MR1 no location check or prompt is made, and the buttons work at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            checkLocation();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag after validLocation means a later resume with no prompt in between
        // does not re-check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 && goToSettings) {
            validLocation();
            goToSettings = false;
        }
    }

    private void checkLocation() {
        locationFlag = false;
        permissionFlag = PermissionUtil.newInstance(this).hasPermissions(locationPermissions);
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            AntsLog.D("location service enabled");
            locationFlag = true;
        } else {
            locationFlag = false;
        }
        // Four cases. GPS off with permission gives the open-location prompt. GPS off without
        // permission gives the location-and-permission prompt, and both of these send the user to
        // location settings. GPS on without permission gives the warning dialog. GPS on with
        // permission shows nothing.
        if(!locationFlag && permissionFlag){
            getHelper()
                    .showConfirmDialog(R.string.open_location_message, R.string.cancel, R.string.permission_to_set, new DialogButtonListener() {
                        @Override
                        public void onNegativeClick(SimpleDialogFragment dialog) {
                            dialog.dismiss();
                            finish();
                        }

                        @Override
                        public void onPositiveClick(SimpleDialogFragment dialog) {
                            dialog.dismiss();
                            Intent intent =new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                            goToSettings = true;
                        }
                    });
        }else if(!locationFlag && !permissionFlag){
            getHelper()
                    .showConfirmDialog(R.string.open_location_permission_message, R.string.cancel, R.string.permission_to_set, new DialogButtonListener() {
                        @Override
                        public void onNegativeClick(SimpleDialogFragment dialog) {
                            dialog.dismiss();
                            finish();
                        }

                        @Override
                        public void onPositiveClick(SimpleDialogFragment dialog) {
                            dialog.dismiss();
                            // Even when permission is also missing, this opens location settings
                            // only; once GPS is on, validLocation asks for the permission after
                            // the user returns.
                            Intent intent =new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                            goToSettings = true;

                        }
                    });
        }
        else if(!permissionFlag){
            showPermissionWarnDialog();
        }
    }

    /**
     * Explains why location is needed before the system permission request is made; cancelling
     * closes the activity.
     */
    private void showPermissionWarnDialog(){
        getHelper()
                .showConfirmDialog(R.string.bind_location_warn, R.string.cancel, R.string.area_select_continue_button, new DialogButtonListener() {
                    @Override
                    public void onNegativeClick(SimpleDialogFragment dialog) {
                        dialog.dismiss();
                        finish();
                    }

                    @Override
                    public void onPositiveClick(SimpleDialogFragment dialog) {
                        dialog.dismiss();
                        // No callback is passed with request code 110, so the outcome is read
                        // again by validLocation on the next onResume.
                        PermissionUtil.newInstance(OtherConnectionActivity.this).requestPermissions(null,110,null,locationPermissions);
                        goToSettings = true;
                    }
                });
    }

    /**
     * If GPS is still off, this falls back to checkLocation, which shows its prompt again; if GPS
     * is on but permission is missing, it requests the permission directly, without the warning
     * dialog.
     */
    private void validLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            AntsLog.D("location service enabled");
            locationFlag = true;
        } else {
            locationFlag = false;
        }
        if(!locationFlag) {
            AntsLog.D("location service disabled");
            checkLocation();
            return;
        }
        permissionFlag = PermissionUtil.newInstance(this).hasPermissions(locationPermissions);
        // This request does not set goToSettings, so a second denial is not re-checked on the
        // following resume.
        if(!permissionFlag){
            PermissionUtil.newInstance(OtherConnectionActivity.this)
                    .requestPermissions( null,110,null,locationPermissions);
        }
    }



    /**
     * Every route closes this screen after starting the next one, so going back from the next
     * screen skips this menu.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hot_spots:
                Intent intentHotSpot = new Intent(this, HotSearchActivity.class);
                // The two hotspot routes differ in target and in boolean extra: apHotspot here,
                // apDirect below.
                intentHotSpot.putExtra("apHotspot",true);
                startActivity(intentHotSpot);
                finish();
                break;
            case R.id.hotspot_binding:
                Intent intent = new Intent(this,ConfigWifiActivity.class);
                intent.putExtra("apDirect",true);
                startActivity(intent);
                finish();
                break;
            case R.id.cable_connection:
                toActivity(GatewayBindTutorialActivity.class);
                finish();
                break;
        }
    }

}
