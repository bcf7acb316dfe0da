/*
 * Shows and edits the settings of one camera received in the "device" intent extra: its name,
 * description and alarm switch, plus rows that open the SD card, firmware, Wi-Fi, privacy and
 * feedback screens for that camera. The screen listens on the application event bus from onCreate
 * until onDestroy, taking in updated device records and closing when a reboot event arrives.
 * Removing the camera first asks for confirmation and stops running checks and connections for it.
 * It then unbinds the camera on the server and, on a success code, removes it from the local
 * database and the shared in-memory device list and posts a removal event. Shortly after creation
 * the camera's firmware version is saved in device config, and the screen connects to the camera
 * first if the version is not yet known.
 */
package com.dorvania.newui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.base.BaseTitleBarActivity;
import com.dorvania.base.Constants;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.bean.DeviceSearchResult;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraManage;
import com.dorvania.check.CheckNetCtrl;
import com.dorvania.db.DatabaseManager;
import com.dorvania.http.v2.HttpClientApi;
import com.dorvania.http.v2.HttpClientCallback;
import com.dorvania.http.v2.HttpClientFactory;
import com.dorvania.newui.cameraconfig.CameraConfigWifiActivity;
import com.dorvania.newui.setting.CameraFeedbackActivity;
import com.dorvania.newui.setting.CameraPrivacySettingActivity;
import com.dorvania.newui.setting.CameraSDCardSettingActivity;
import com.dorvania.newui.setting.CameraUpgradeActivity;
import com.dorvania.util.DeviceHelper;
import com.dorvania.version.DeviceVersionCtrl;
import com.dorvania.widget.MyProgressBar;
import com.dorvania.widget.MySwitch;
import com.dorvania.winexperience.WinExperienceIndexManager;
import com.dorvania.yicamera.R;
import com.syvolin.base.util.ScreenUtil;
import com.syvolin.log.AntsLog;
import com.squareup.otto.Subscribe;

import eu.inmite.android.lib.dialogs.CustomDialogCallback;

public class CameraSettingActivity extends BaseTitleBarActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "CameraSettingActivity";
    private TextView tvUID, edtName, edtLocation;
    private MyProgressBar mProgressBar;
    private static final int MENU_SAVE = 0;
    /**
     * The device being configured; each updated DeviceInfo from the bus replaces it, so every
     * screen opened later receives the newest copy.
     */
    private DeviceInfo mDevice;
    private TextView mTvCameraName;
    private TextView mTvCameraDescription;
    private ImageView mIvNetConnectState;
    private ImageView pointIv;

    private MySwitch mSwhAlarm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting);
        setTitle(R.string.camera_setting);
        setUpLeftBackButton();
        ScreenUtil.makeStatusBarTransparent(this, false);
        AntsApplication.bus.register(this);
        mProgressBar = new MyProgressBar(this);
        mDevice = (DeviceInfo) this.getIntent().getSerializableExtra(
                "device");
        mTvCameraName = (TextView) findViewById(R.id.tvCameraName);
        mTvCameraDescription = (TextView) findViewById(R.id.tvCameraDescription);
        mIvNetConnectState = (ImageView) findViewById(R.id.ivNetConnectState);
        pointIv = (ImageView) findViewById(R.id.pointIv);
        // The dot is shown only when the per-UID config flag is set, and the flag defaults to
        // false.
        boolean isNeedUpdate = getHelper().getConfig("NEED_UPDATE" + mDevice.UID, false);
        if (isNeedUpdate) {
            pointIv.setVisibility(View.VISIBLE);
        }
        mTvCameraName.setText(mDevice.nickName);
        mTvCameraDescription.setText(mDevice.description);

        mSwhAlarm = (MySwitch) this.findViewById(R.id.swhAlarm);
        mSwhAlarm.setOnCheckedChangeListener(this);
        if (mDevice.isAlarm) {
            mSwhAlarm.setChecked(true);
        } else {
            mSwhAlarm.setChecked(false);
        }
        findViewById(R.id.btnCameraRemove).setOnClickListener(this);
        findViewById(R.id.rlSDCardManage).setOnClickListener(this);
        findViewById(R.id.rlCameraName).setOnClickListener(this);
        findViewById(R.id.rlCameraDescription).setOnClickListener(this);
        findViewById(R.id.rlFirmwareUpgrade).setOnClickListener(this);
        findViewById(R.id.rlWifiReconfig).setOnClickListener(this);
        findViewById(R.id.rlPrivacyReconfig).setOnClickListener(this);
        findViewById(R.id.rlCheckIntranet).setOnClickListener(this);
        findViewById(R.id.rlFeedback).setOnClickListener(this);
        // The version lookup is posted 100 ms later on the creating thread's looper, so it runs
        // after onCreate returns and can itself start a camera connection.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getVersions();
            }
        }, 100);
    }

    /**
     * Refreshes the shown name and description, then copies the new values into the entry of the
     * shared device list that has the same UID. Only the first match is updated, and nothing
     * changes in the list if no entry has that UID.
     */
    @Subscribe
    public void onDeviceInfoUpdated(DeviceInfo deviceInfo) {
        mDevice = deviceInfo;
        mTvCameraName.setText(mDevice.nickName);
        mTvCameraDescription.setText(mDevice.description);
        for (DeviceInfo memDeviceInfo : AntsApplication.myDeviceList) {
            if (memDeviceInfo.UID.equals(deviceInfo.UID)) {
                memDeviceInfo.copyFrom(deviceInfo);
                break;
            }
        }
    }

    /**
     * The bus delivers every posted object here, and the identity comparison means only the exact
     * REBOOT_CAMERA constant closes this screen.
     */
    @Subscribe
    public void onEvent(Object msg) {
        if (msg == Constants.REBOOT_CAMERA) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A check started from this screen is ended here so its callback does not update views of
        // a destroyed activity.
        if (mCheckNet != null)
            mCheckNet.TerminateCheck();
        AntsApplication.bus.unregister(this);
    }

    /**
     * Most rows pass the current mDevice under "device". Feedback is given only the UID string
     * under that key, and Wi-Fi setup gets a DeviceSearchResult built from the UID and nickname.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlPrivacyReconfig:
                Intent pmIntent = new Intent(this, CameraPrivacySettingActivity.class);
                pmIntent.putExtra("device", mDevice);
                startActivity(pmIntent);
                break;
            case R.id.rlCameraName:
            case R.id.rlCameraDescription:
                Intent intent = new Intent(this, AddDeviceActivity.class);
                intent.putExtra("device", mDevice);
                // Name and description share one editor screen, and the isLocation extra switches
                // it to the description.
                if (v.getId() == R.id.rlCameraDescription) {
                    intent.putExtra("isLocation", true);
                }
                startActivity(intent);
                break;
            case R.id.rlSDCardManage:
                Intent sdIntent = new Intent(CameraSettingActivity.this,
                        CameraSDCardSettingActivity.class);
                sdIntent.putExtra("device", mDevice);
                startActivity(sdIntent);
                break;
            case R.id.rlWifiReconfig:
                Intent configIntent = new Intent(
                        CameraSettingActivity.this, CameraConfigWifiActivity.class);
                DeviceSearchResult result = new DeviceSearchResult();
                result.UID = mDevice.UID;
                result.name = mDevice.nickName;
                configIntent.putExtra("searchResult", result);
                startActivity(configIntent);
                break;
            case R.id.rlCheckIntranet:
                testIntranet();
                break;
            case R.id.rlFirmwareUpgrade:
                Intent intentUpgrade = new Intent(CameraSettingActivity.this,
                        CameraUpgradeActivity.class);
                intentUpgrade.putExtra("device", mDevice);
                startActivity(intentUpgrade);
                break;
            case R.id.rlFeedback:
                Intent feedbackIntent = new Intent(CameraSettingActivity.this, CameraFeedbackActivity.class);
                feedbackIntent.putExtra("device", mDevice.UID);
                startActivity(feedbackIntent);
                break;
            case R.id.btnCameraRemove:
                doDeleteDevice();
                break;
        }

    }

    /**
     * Handle of the latest intranet check, kept so removal and onDestroy can end it; it stays null
     * until the first check starts.
     */
    private CheckNetCtrl mCheckNet = null;

    private void testIntranet() {
        // Each tap starts a new check and overwrites this handle, so only the most recent check
        // can be terminated later.
        mCheckNet = CheckNetCtrl.NetCheck(this,
                mDevice, new CheckNetCtrl.INetCheckCallback() {

                    @Override
                    public void onEndCheck(boolean bIsOK) {
                        onEndCheckNet(bIsOK);
                    }
                });
    }

    protected void onEndCheckNet(boolean bIsOK) {

        // The icon shows the check result. Its click listener reads isInternetConnectable at tap
        // time and opens the internet FAQ only when that flag is false.
        mIvNetConnectState.setImageResource(bIsOK ? R.drawable.camera_state_online
                : R.drawable.camera_state_offline);
        mIvNetConnectState.setVisibility(View.VISIBLE);
        mIvNetConnectState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mDevice.isInternetConnectable)
                    CheckNetCtrl.gotoInternetFAQ(CameraSettingActivity.this);

            }
        });
    }

    private void doDeleteDevice() {
        // Only the positive button starts the removal, for the UID of mDevice at the moment it is
        // pressed.
        getHelper().showCustomDialog(getSupportFragmentManager(),
                null,
                getString(R.string.sure_to_delete_device),
                new CustomDialogCallback() {
                    @Override
                    public void onPositiveButtonClicked(int requestCode) {
                        startDeleteMyDevice(mDevice.UID);

                    }
                });
    }

    private void startDeleteMyDevice(final String UID) {
        // Checks and connections for this UID are stopped before the unbind request is sent. The
        // request uses the stored user name, and the progress bar stays up until one of the two
        // callbacks dismisses it.
        stopOtherConnect(UID);
        getHelper().getConfig("USER_PASSWORD");
        getHelper().getConfig("TOKEN");
        getHelper().getConfig("TOKEN_SECRET");
        final String account = getHelper().getConfig("USER_NAME");
        mProgressBar.show();
        HttpClientApi httpClientApi = HttpClientFactory.getHttpClientApi();
        httpClientApi.unbindDevice(account, UID, new HttpClientCallback<Void>() {
            @Override
            public void onSuccess(int successCode, Void result) {
                int responseCode = successCode;
                mProgressBar.dismiss();
                // Only the codes 20000 and 20243 count as removed. Any other code that reaches
                // onSuccess is reported as a failure, and the local data is kept.
                if (responseCode == 20000 || responseCode == 20243) {
                    DatabaseManager.getInstance().removeDeviceByUID(UID);
                    // The list entry is removed by equality with mDevice, after the database row
                    // is deleted by UID.
                    AntsApplication.myDeviceList.remove(mDevice);
                    getHelper().showMessage(R.string.success_to_delete_device);
                    // RESULT_OK is set before finish so the caller receives it.
                    CameraSettingActivity.this.setResult(RESULT_OK);
                    finish();
                    // Playback and the connection for this camera are shut down. CAMERA_REMOVED
                    // then lets other subscribers, such as the play screen, close themselves.
                    AntsCamera camera = AntsCameraManage.getAntsCamera(mDevice.toP2PDevice());
                    camera.stopPlay();
                    camera.disconnect();
                    AntsApplication.bus.post(Constants.CAMERA_REMOVED);
                } else {
                    getHelper().showMessage(R.string.failed_to_remove_device);
                }
                AntsLog.d(TAG, "unbind device success.");
            }

            @Override
            public void onFailure(int errorCode, Bundle errorInfo) {
                // On a transport failure nothing local changes; the user sees a network error.
                mProgressBar.dismiss();
                AntsLog.d(TAG, "unbind device fail");
                getHelper().showMessage(R.string.network_error);
            }
        });
    }

    private void stopOtherConnect(String strID) {    //停止别的检查，连接
        if (mCheckNet != null) {
            mCheckNet.TerminateCheck();
        }
        WinExperienceIndexManager.stopCheckAndConnect(strID);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The new state is written to the shared list entry with this UID, to mDevice and to the
        // database. If the list has no such entry, nothing is saved, not even in mDevice.
        for (DeviceInfo deviceInfo : AntsApplication.myDeviceList) {
            if (deviceInfo.UID.equals(mDevice.UID)) {
                deviceInfo.isAlarm = isChecked;
                mDevice.isAlarm = isChecked;
                DatabaseManager.getInstance().updateDevice(deviceInfo);
                break;
            }
        }
    }

    private void getVersions() {
        // The version is saved in config under the UID right away if the camera object already has
        // it. Otherwise the code connects and asks DeviceVersionCtrl, whose current-version
        // callback does the save, and the update-check result is ignored.
        AntsCamera mAntsCamera = AntsCameraManage.getAntsCamera(mDevice.toP2PDevice());
        if (!TextUtils.isEmpty(mAntsCamera.getFirmwareVersion())) {
            DeviceHelper mHelper = new DeviceHelper(getApplicationContext());
            mHelper.saveConfig(mDevice.UID, mAntsCamera.getFirmwareVersion());
        } else {
            mAntsCamera.connectToCamera();
            // The UID is captured now because a bus update can replace mDevice before the callback
            // runs.
            final String mDeviceUID = mDevice.UID;
            DeviceVersionCtrl.getCurrentVersion(mAntsCamera, true, new DeviceVersionCtrl.onCheckVersionCallback() {
                @Override
                public void onGetCameraCurrentVersion(String strVersion) {
                    DeviceHelper mHelper = new DeviceHelper(getApplicationContext());
                    mHelper.saveConfig(mDeviceUID, strVersion);
                }

                @Override
                public void onCheckVersion(boolean isSucess,
                                           boolean bIsNewVer, boolean bIsForce,
                                           String newVer, String message,
                                           String strVerDescription) {

                }
            });
        }
    }

}
