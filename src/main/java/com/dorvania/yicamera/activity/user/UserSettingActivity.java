/*
 * Settings screen for the signed-in user, with entries for traffic statistics, checking for app
 * updates outside China, logging out, and a debug switch. Clicks from these rows come through the
 * base class listener into onClick. Logout is confirmed in a dialog, then clears user and cloud
 * session state and restarts the task at the region's login screen. The debug switch state is
 * persisted in preferences and mirrored to ConfigStore's log switch through onSwitchChanged.
 */
package com.dorvania.yicamera.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.activity.login.LoginPlatformInternationalActivity;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.base.AppUpgradeManager;
import com.dorvania.yicamera.permission.PermissionCallback;
import com.dorvania.yicamera.region.ConfigStore;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.activity.login.LoginPlatformActivity;
import com.dorvania.yicamera.view.LabelLayout;
import com.dorvania.yicamera.view.zjSwitch;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.syvolin.log.AntsLog;

import java.util.List;

public class UserSettingActivity extends SimpleBarRootActivity implements com.dorvania.yicamera.view.OnSwitchChangedListener {

    private static final String TAG = "UserSettingActivity";
    private boolean isDebug = false;
    private zjSwitch swDebug;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting);
        setTitle(R.string.user_setting);

        // In the China region the version-check row is hidden; its click listener is still set
        // below but cannot be reached while the row is gone.
        if (RegionConfig.isChinaCountry()) {
            findView(R.id.llCheckVersion).setVisibility(View.GONE);
        }
        findView(R.id.llTrafficStatistics).setOnClickListener(this);
        findView(R.id.llCheckVersion).setOnClickListener(this);
        findView(R.id.btnLogout).setOnClickListener(this);
        findView(R.id.llDebug).setOnClickListener(this);
        // Restores the last saved debug setting so the switch opens in the state the user left it.
        isDebug = PreferenceHelper.getInstance().getBoolean("isUserSettingDebug", false);
        LabelLayout llDebug = (LabelLayout) findView(R.id.llDebug);
        swDebug = (zjSwitch) llDebug.getIndicatorView();
        swDebug.setOnSwitchChangedListener(this);
        swDebug.setChecked(isDebug);
        // The debug row is fully set up and then hidden, so its saved state is still applied even
        // though the row is not shown.
        llDebug.setVisibility(View.GONE);
    }

    private PermissionCallback permissionRequestListener = new PermissionCallback() {
        @Override
        public void onPermissionGranted(int i) {

        }

        @Override
        public void onPermissionDenied(int i, List<String> list) {

        }
    };

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.llTrafficStatistics:
                toActivity(TrafficStatisticsActivity.class);
                break;
            case R.id.llCheckVersion:
                AppUpgradeManager.checkInternationAppAndUpgrade(this, false);
                break;
            case R.id.btnLogout:
                // Nothing happens until the user confirms; the negative button just closes the
                // dialog.
                getHelper().showConfirmDialog(R.string.sure_logout, new DialogButtonListener() {
                    @Override
                    public void onNegativeClick(SimpleDialogFragment simpleDialogFragment) {

                    }

                    @Override
                    public void onPositiveClick(SimpleDialogFragment simpleDialogFragment) {
                        // User session state is cleared first, then CloudManager is told about the
                        // logout, before the login screen is opened.
                        UserManager.getInstance().logout2(UserSettingActivity.this.getApplicationContext());
                        CloudManager.getInstance().onLogout();
                        // The login screen is chosen by isChinaServer, whereas other region checks
                        // on this screen use isChinaCountry.
                        Intent intent = new Intent(UserSettingActivity.this, RegionConfig.isChinaServer() ?  LoginPlatformActivity.class:LoginPlatformInternationalActivity.class);
                        // CLEAR_TASK together with NEW_TASK drops every activity in the task, so
                        // Back from the login screen cannot return to this logged-in screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
                break;
            case R.id.llDebug:
                AntsLog.d(TAG, "onClick llDebug");
                // A tap on the row stands in for a tap on the switch: the inverted state is
                // persisted first, then the switch is flipped to match.
                onSwitchChanged(swDebug, !swDebug.isChecked());
                swDebug.setChecked(!swDebug.isChecked());
                break;
        }
    }

    @Override
    public void onSwitchChanged(zjSwitch obj, boolean status) {
        // Every callback stores status under "isHardDecode" before checking which switch sent it;
        // the debug keys below are written only for swDebug.
        PreferenceHelper.getInstance().putBoolean("isHardDecode", status);
        if (obj == swDebug) {
            AntsLog.d(TAG, "onSwitchChanged " + "obj==swDebug status=" + status);
            PreferenceHelper.getInstance().putBoolean("isUserSettingDebug", status);
            // ConfigStore takes the log switch as an int, 1 for on and 0 for off.
            ConfigStore.saveLogSwitch(status ? 1 : 0);
        }
    }
}
