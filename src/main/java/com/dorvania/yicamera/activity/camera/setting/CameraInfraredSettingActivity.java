/*
 * Lets the user pick a camera's infrared mode (auto, day or night) and hands the confirmed choice
 * back to the calling screen. On create it opens and connects the camera for the "uid" extra. It
 * then marks the current mode from cached device info, or from a device-info request when nothing
 * is cached. A tap on a row sends setDayNight, and only a successful reply moves the checkmark and
 * records selectMode. Leaving by back or the navigation icon compares selectMode with the caller's
 * "InfraredID" extra and sets RESULT_OK with the new value only when they differ.
 */
package com.dorvania.yicamera.activity.camera.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.base.AntsCameraManagerProxy;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.log.AntsLog;

public class CameraInfraredSettingActivity extends SimpleBarRootActivity implements View.OnClickListener {

    private static final String TAG = "CameraInfraredSettingActivity";
    /**
     * Mode codes are sent to setDayNight and read back from day_night_mode; DAY (2) marks the
     * infrared-off row and NIGHT (3) marks the infrared-on row.
     */
    private static final int MODE_AUTO = 1;
    private static final int MODE_DAY = 2;
    private static final int MODE_NIGHT = 3;
    private static final int GET_DEVICEINFO_ID = 1;
    /**
     * Last mode the camera confirmed in this session. It stays -1 until a setDayNight call
     * succeeds, even after the initial mode has been shown from device info.
     */
    private int selectMode = -1;
    private RelativeLayout rlAutoSwithInfrared;
    private RelativeLayout rlOpenInfrared;
    private RelativeLayout rlCloseInfrared;
    private ImageView ivAutoSwith;
    private ImageView ivOpenInfrared;
    private ImageView ivCloseInfrared;

    private AntsCamera mAntsCamera;
    private DeviceInfo mDevice;

    private String uid;

    /**
     * The UI changes only after the reply arrives, so a failed command leaves both the checkmark
     * and selectMode on their previous values; onError only hides the loading indicator.
     */
    private void doSwitchInfraredMode(final int mode) {
        showLoading();
        mAntsCamera.getCommandHelper().setDayNight(mode, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
            @Override
            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
                dismissLoading();
                onSelectItem(mode);
                selectMode = mode;
            }

            @Override
            public void onError(int error) {
                dismissLoading();
            }
        });
    }

    /**
     * Shows the camera's current mode without touching selectMode, so just opening the screen
     * never counts as a change. A null response is ignored and leaves no row checked.
     */
    private void handleDeviceInfo(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp deviceInfo) {
        if (deviceInfo == null) {
            return;
        }
        AntsLog.d(TAG, "day_night_mode=" + deviceInfo.day_night_mode);
        onSelectItem(deviceInfo.day_night_mode);
    }

    private void initView() {
        rlAutoSwithInfrared = (RelativeLayout) findViewById(R.id.rlAutoSwithInfrared);
        rlOpenInfrared = (RelativeLayout) findViewById(R.id.rlOpenInfrared);
        rlCloseInfrared = (RelativeLayout) findViewById(R.id.rlCloseInfrared);
        ivAutoSwith = (ImageView) findViewById(R.id.ivAutoSwith);
        ivOpenInfrared = (ImageView) findViewById(R.id.ivOpenInfrared);
        ivCloseInfrared = (ImageView) findViewById(R.id.ivCloseInfrared);

        rlAutoSwithInfrared.setOnClickListener(this);
        rlOpenInfrared.setOnClickListener(this);
        rlCloseInfrared.setOnClickListener(this);
    }

    /**
     * Codes 1 to 3 each check exactly one indicator and clear the other two; any other value
     * leaves all three indicators as they were.
     */
    private void onSelectItem(int infraredID) {
        switch (infraredID) {
            case MODE_AUTO:
                ivAutoSwith.setSelected(true);
                ivOpenInfrared.setSelected(false);
                ivCloseInfrared.setSelected(false);
                break;
            case MODE_DAY:
                ivAutoSwith.setSelected(false);
                ivOpenInfrared.setSelected(false);
                ivCloseInfrared.setSelected(true);
                break;
            case MODE_NIGHT:
                ivAutoSwith.setSelected(false);
                ivOpenInfrared.setSelected(true);
                ivCloseInfrared.setSelected(false);
                break;
            default:
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // Sends the hardware back key through the same result logic as the toolbar icon.
        onNavigationIconClick(null);
    }

    @Override
    public void onClick(View v) {
        // The "open" row maps to MODE_NIGHT and the "close" row to MODE_DAY, which matches the
        // indicators onSelectItem checks for those codes.
        switch (v.getId()) {
            case R.id.rlAutoSwithInfrared:
                doSwitchInfraredMode(MODE_AUTO);
                break;
            case R.id.rlOpenInfrared:
                doSwitchInfraredMode(MODE_NIGHT);
                break;
            case R.id.rlCloseInfrared:
                doSwitchInfraredMode(MODE_DAY);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this screen is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_camera_infrared_setting);
        setTitle(R.string.camera_infrared_setting);

        Intent intent = getIntent();
        uid = intent.getStringExtra("uid");
        mDevice = DevicesManager.getInstance().getDeviceByUid(uid);
        // The camera is opened and connected before initView wires the rows, so every later
        // command on this screen goes through this one instance.
        mAntsCamera = AntsCameraManagerProxy.openCamera(mDevice.toP2PDevice());
        mAntsCamera.connect();

        initView();

        // Cached device info avoids a round trip. Otherwise the mode is fetched, and if that fails
        // the screen stays with no row checked.
        if( mAntsCamera.getCameraInfo().deviceInfo != null) {
            handleDeviceInfo(mAntsCamera.getCameraInfo().deviceInfo);
        } else {
            showLoading(1);
            mAntsCamera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                @Override
                public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
                    dismissLoading(1);
                    AntsLog.d(TAG, "get device info return success.");
                    handleDeviceInfo(result);
                }

                @Override
                public void onError(int error) {
                    dismissLoading(1);
                    AntsLog.d(TAG, "get device info return error:" + error);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNavigationIconClick(View view) {
        // Returns RESULT_OK only when the confirmed mode differs from the one the caller passed
        // in; a -1 selectMode (nothing confirmed) counts as no change.
        int oldInfraredID = getIntent().getIntExtra("InfraredID", -1);
        if (selectMode == -1 || oldInfraredID == selectMode) {
            finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra("InfraredID", selectMode);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
