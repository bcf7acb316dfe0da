/*
 * Shows a camera's current and available firmware versions with release notes, and starts a
 * firmware upgrade on request. When the launching intent carries an "UPDATE_MESSAGE" bundle, its
 * values are shown directly and the upgrade button appears; otherwise getVersions asks the camera
 * and the version check. Tapping the button disables it and hands the SD card check and the
 * upgrade to a DeviceVersionCtrl. Its callbacks enable the button again on each outcome except an
 * accepted upgrade or reboot. onPause reports the upgrade result to statistics once per attempt,
 * and cancelling a dialog cancels the upgrade on the camera.
 */
package com.dorvania.newui.setting;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.base.BaseCameraSettingActivity;
import com.dorvania.base.Constants;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.syvolin.camera.sdk.AntsCamera;
import com.dorvania.camera.sdk.AntsCameraGetDataHelper;
import com.syvolin.camera.sdk.AntsCameraManage;
import com.dorvania.util.DeviceHelper;
import com.dorvania.util.StatisticHelper;
import com.dorvania.version.DeviceVersionCtrl;
import com.dorvania.version.DevicesVersionManager;
import com.dorvania.yicamera.R;
import com.syvolin.base.util.ScreenUtil;

import eu.inmite.android.lib.dialogs.ISimpleDialogCancelListener;

import java.util.Timer;

public class CameraUpgradeActivity extends BaseCameraSettingActivity implements View.OnClickListener,
        ISimpleDialogCancelListener {

    private TextView tvCurrentVersionNo, tvNewVersionNo, tvCameraUpgradeMemo;
    private Button btnUpgrade;
    private DeviceInfo mDevice;
    private AntsCamera mAntsCamera;
    private Timer timer;
    private DeviceVersionCtrl dvCtrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_upgrade);
        setTitle(R.string.camera_upgrade);
        setUpLeftBackButton();
        ScreenUtil.makeStatusBarTransparent(this, false);

        mDevice = (DeviceInfo) getIntent().getSerializableExtra("device");
        mAntsCamera = AntsCameraManage.getAntsCamera(mDevice.toP2PDevice());
        registerAntsCameraCallback(mAntsCamera);
        mAntsCamera.connectToCamera();

        tvCurrentVersionNo = (TextView) findViewById(R.id.tvCurrentVersionNo);
        tvNewVersionNo = (TextView) findViewById(R.id.tvNewVersionNo);
        tvCameraUpgradeMemo = (TextView) findViewById(R.id.tvCameraUpgradeMemo);
        tvCameraUpgradeMemo.setMovementMethod(new ScrollingMovementMethod());
        btnUpgrade = (Button) findViewById(R.id.btnUpgrade);
        // Hidden until an available update is known, so an upgrade cannot start without a version
        // to move to.
        btnUpgrade.setVisibility(View.GONE);

        btnUpgrade.setOnClickListener(this);

        mDevice = (DeviceInfo) getIntent().getSerializableExtra("device");
        mAntsCamera = AntsCameraManage.getAntsCamera(mDevice.toP2PDevice());
        mAntsCamera.connectToCamera();
        Bundle bundle = getIntent().getBundleExtra("UPDATE_MESSAGE");
        // The bundle is read with the keys "currentVersion", "strNewVersion" and "strMessage"; a
        // missing key leaves that field empty.
        if (bundle != null) {
            tvCurrentVersionNo.setText(bundle.getString("currentVersion"));
            tvNewVersionNo.setText(bundle.getString("strNewVersion"));
            tvCameraUpgradeMemo.setText(bundle.getString("strMessage"));
            btnUpgrade.setVisibility(View.VISIBLE);
        } else {
            getVersions(); // 获取版本
        }
    }

    private void getVersions() {
        mProgressBar.show();
        // Copied to a final local so the anonymous callback can save the version under the
        // device's UID.
        final String mDeviceUID = mDevice.UID;
        DeviceVersionCtrl.getCurrentVersion(mAntsCamera, true, new DeviceVersionCtrl.onCheckVersionCallback() {

            @Override
            public void onGetCameraCurrentVersion(String strVersion) {
                tvCurrentVersionNo.setText(strVersion);
                DeviceHelper mHelper = new DeviceHelper(getApplicationContext());
                // Stores the reported current version against the device UID through DeviceHelper.
                mHelper.saveConfig(mDeviceUID, strVersion);
            }

            @Override
            public void onCheckVersion(boolean bCheckSuccess, boolean bNeedUpdate, boolean bForceUpdate,
                    String strUpdateUrl, String strNewVersion, String strMessage) {
                // The progress bar is dismissed before the finishing check, so it is cleared even
                // when the activity is closing and the views are left alone.
                mProgressBar.dismiss();
                if (isFinishing())
                    return;
                if (bCheckSuccess) {
                    // Both branches show the new version and notes; only a needed update adds the
                    // upgrade button.
                    if (bNeedUpdate) {
                        tvNewVersionNo.setText(strNewVersion);
                        tvCameraUpgradeMemo.setText(strMessage);
                        btnUpgrade.setVisibility(View.VISIBLE);
                    } else {
                        tvNewVersionNo.setText(strNewVersion);
                        tvCameraUpgradeMemo.setText(strMessage);
                    }
                } else {
                    // On a failed check the fields are cleared so no stale version or notes
                    // remain.
                    getHelper().showDialog(R.string.failed_to_get_camera_new_version);
                    tvCameraUpgradeMemo.setText("");
                    tvNewVersionNo.setText("");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnUpgrade: {
            checkSDCardInfoAndDoUpgrade();
            break;
        }
        }
    }

    private void checkSDCardInfoAndDoUpgrade() {

        // Disabling the button stops repeated upgrade requests while one is running; the callbacks
        // below enable it again when the flow stops short.
        mProgressBar.show();
        // 更新中
        btnUpgrade.setEnabled(false);
        mAntsCamera.connectToCamera();
        // The controller is fetched for this camera's UID with the activity as context, and it is
        // kept in dvCtrl so onPause can read its upgrade result.
        dvCtrl = DevicesVersionManager.get().getDeviceVersionCtrlForUpgrade(mAntsCamera, this,
                mAntsCamera.getUID());
        dvCtrl.checkSDCardInfoAndDoUpgrade(mAntsCamera, mProgressBar, new DeviceVersionCtrl.onDoUpdateCallback() {
            @Override
            public void onTFCardError() {
                btnUpgrade.setEnabled(true);

            }

            @Override
            public void onGetTFCardFailed(int errorCode) {
                btnUpgrade.setEnabled(true);

            }

            @Override
            public void onRebootPositiveButtonClicked(int requestCode) {
                // Accepting the reboot closes this screen and posts REBOOT_CAMERA on the
                // application bus for other listeners.
                finish();
                AntsApplication.bus.post(Constants.REBOOT_CAMERA);
            }

            @Override
            public void onRebootNegativeButtonClicked(int requestCode) {
                btnUpgrade.setEnabled(true);

            }

            @Override
            public void onRebootCancelled(int requestCode) {
                btnUpgrade.setEnabled(true);

            }

            // An accepted upgrade leaves the button disabled, since the upgrade then goes ahead.
            @Override
            public void onUpgradePositiveButtonClicked(int requestCode) {

            }

            @Override
            public void onUpgradeNegativeButtonClicked(int requestCode) {
                btnUpgrade.setEnabled(true);
            }

            @Override
            public void onUpgradeCancelled(int requestCode) {
                btnUpgrade.setEnabled(true);
            }
        });
    }

    @Override
    protected void onPause() {
        // Reports only when the upgrade button was clicked in the controller, then resets its
        // result so the next pause does not report the same attempt again.
        if (dvCtrl != null && dvCtrl.getIsUpdateButtonClicked()) {
            StatisticHelper.onUpdateFinish(this, dvCtrl.getIsDownloadSuccess(), dvCtrl.getProgress());
            dvCtrl.resetUpdateResult();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Any exception from cancelling the timer is ignored so destruction continues.
        if (timer != null) {
            try {
                timer.cancel();
            } catch (Exception e) {
            }
        }
        super.onDestroy();
    }

    @Override
    public void onCancelled(int requestCode) {
        // Runs when a simple dialog bound to this activity is cancelled: it cancels the upgrade on
        // the camera, stops the timer if there is one and lets the user try again.
        AntsCameraGetDataHelper.cancelUpgrade(mAntsCamera);
        if (timer != null)
            timer.cancel();
        btnUpgrade.setEnabled(true);
    }

}
