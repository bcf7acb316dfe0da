/*
 * Shows the settings screen for a camera that has been shared to this user. It displays the
 * camera's nickname and its display ID, which can be copied to the clipboard. It also shows a
 * battery gauge taken from intent extras and, when permissions and capabilities allow, a row that
 * opens CameraShareSettingBaseActivity. The remove button asks for confirmation, revokes the share
 * on the invitee side, broadcasts a StatusConfig event and returns to MainActivity. A Handler
 * created in onCreate hides the copy tip after a delay and is cleared in onDestroy.
 */
package com.dorvania.yicamera.activity.camera.setting;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.base.DeviceShareManager;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.event.StatusConfig;
import com.dorvania.yicamera.db.DevicesManager;
import com.syvolin.base.RxBus;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;

import java.util.HashMap;
import java.util.Map;

public class CameraSharedSettingActivity extends SimpleBarRootActivity {
    private TextView tvCameraDIDCopy;
    private TextView tvCameraUid;
    private ImageView mIVEditCameraName;
    private TextView tvCameraSettingName;
    private DeviceInfo mDevice;
    private String deviceId;
    private String uid;
    private static final String TAG = "CameraSharedSettingActivity";
    private TextView tvCopySucTips;
    /**
     * Used only to hide the copy confirmation tip after a delay; it is set to null in onDestroy
     * once its pending callbacks are removed.
     */
    private Handler mHandler;
    private FrameLayout flPower;
    private ProgressBar powerProgress;
    private View ivCharge;
    private TextView tvPower;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_shared_setting);

        setTitle(R.string.system_settings);

        mHandler = new Handler();

        uid = getIntent().getStringExtra("uid");
        // The device is looked up by the "uid" extra; if none matches, the screen closes right
        // after the first views are found.
        mDevice = DevicesManager.getInstance().getDeviceByUid(uid);
        tvCameraUid = (TextView) findView(R.id.tvUID);
        tvCameraDIDCopy = (TextView) findView(R.id.tvCameraDIDCopy);

        mIVEditCameraName = (ImageView) findView(R.id.mIVEditCameraName);
        tvCameraSettingName = (TextView) findView(R.id.mCameraSettingName);
        if (mDevice == null) {
            finish();
            return;
        }
        tvCopySucTips = (TextView) findView(R.id.tvCopySucTips);
        tvCameraDIDCopy.setOnClickListener(this);
        if (mDevice != null) {
            // An empty nickname leaves the name view with its layout text.
            if (!TextUtils.isEmpty(mDevice.nickName)) {
                tvCameraSettingName.setText(mDevice.nickName);
            }
            // A missing display ID is shown as empty text rather than null.
            deviceId = TextUtils.isEmpty(mDevice.showDid) ? "" : mDevice.showDid;
            tvCameraUid.setText(deviceId);
            // This uses the same capability test as CameraShareSettingBaseActivity plus the speak
            // permission, so the entry row only appears when the talk mode setting there would be
            // visible. Otherwise the row keeps its layout visibility.
            if (mDevice.hasSpeakPermission() && mDevice.isSupportTalk_single() && mDevice.isSupportTalk_two() && !mDevice.poweredByBattery()) {
                findView(R.id.llCameraSetting).setVisibility(View.VISIBLE);

                findView(R.id.llCameraSetting).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CameraSharedSettingActivity.this, CameraShareSettingBaseActivity.class);
                        // Only the uid is passed; the next screen looks the device up again
                        // itself.
                        intent.putExtra("uid", uid);
                        startActivity(intent);
                    }
                });
            }
        }
        flPower = (FrameLayout) findView(R.id.flPower);
        powerProgress = (ProgressBar) findView(R.id.powerProgress);
        ivCharge = findView(R.id.ivCharge);
        tvPower = (TextView) findView(R.id.tvPower);
        // The battery gauge exists only for battery-powered devices; mains-powered ones hide the
        // whole power frame.
        if (null != mDevice && mDevice.poweredByBattery()) {
            //电池
            showBatteryPower();
        } else {
            flPower.setVisibility(View.GONE);
        }

        final Button btnCameraRemove = (Button) findView(R.id.btnCameraRemove);
        btnCameraRemove.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        HashMap<String, String> map = new HashMap<>();
        Intent i = new Intent();
        i.putExtra("uid", uid);
        switch (v.getId()) {
            case R.id.btnCameraRemove:
                doDeleteDevice();
                break;
            case R.id.tvCameraDIDCopy:
                map.put("YiPage_SettingList_camera_Copy number_click", "success");
                // The copy tap is reported under the camera name click event, with the copy action
                // as a map entry.
                StatisticHelper.reportEvent(this, "YiPage_SettingList_camera_name_click", map);

                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Text is copied and the tip is shown only when a display ID exists. The hide
                // below is scheduled either way.
                if (mDevice != null && !TextUtils.isEmpty(mDevice.showDid)) {
                    cmb.setText("" + mDevice.showDid);
                    tvCopySucTips.setVisibility(View.VISIBLE);
                }
                // The tip is hidden 1.5 s after each tap. Repeated taps queue several hides, and
                // the earliest one clears it.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tvCopySucTips.setVisibility(View.GONE);
                    }
                }, 1500);
                break;
            default:
                break;
        }
    }

    private void doDeleteDevice() {
        // Nothing happens until the user confirms; the negative button does nothing.
        getHelper().showConfirmDialog(R.string.device_share_msg_remove_camera, new DialogButtonListener() {
            @Override
            public void onNegativeButtonClick(SimpleDialogFragment dialogFragment) {

            }

            @Override
            public void onPositiveButtonClick(SimpleDialogFragment dialogFragment) {
                if(null != mDevice) {
                    deleteSharedDevice(mDevice);
                }
            }
        });
    }


    private void deleteSharedDevice(final DeviceInfo deviceInfo) {
        // The loading indicator is dismissed in the callback on both success and failure.
        showLoading();
        DeviceShareManager.getInstance().revokeDeviceShareByInvitee(deviceInfo.UID, new DeviceShareManager.DeviceShareCallback<Boolean>() {
            @Override
            public void onResult(boolean success, int resultCode, Boolean model) {
                dismissLoading();
                if (success) {
                    // The StatusConfig event is posted on RxBus so that subscribers can refresh
                    // their device state after the share is removed.
                    RxBus.getInstance().post(new StatusConfig());
                    Intent i = new Intent(CameraSharedSettingActivity.this, MainActivity.class);
                    // CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity, removing the
                    // screens above it and delivering the intent to that instance instead of
                    // creating a new one.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(i);
                    finish();
                } else {
                    // On failure the user stays on this screen with an error message, and the
                    // device is kept.
                    getHelper().showMessage(R.string.failed_to_remove_device);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Removing pending callbacks stops the delayed tip hide from touching views after the
            // activity is destroyed.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    /**
     * Reads the charging flag and the power level from the "CHARGE" and "POWER" extras. A level of
     * 0 or below, including a missing extra, hides the gauge. Otherwise the level is rounded into
     * a bucket: 1–5 shows 5, 6–25 shows 25, 26–50 shows 50, 51–75 shows 75 and 76 or above shows
     * 100. For example, 40 shows as 50.
     */
    private void showBatteryPower() {
        boolean isCharging = getIntent().getBooleanExtra("CHARGE", false);
        int powerValue = getIntent().getIntExtra("POWER", 0);
        //有电量显示，没电量隐藏UI
        if (powerValue > 0) {
            flPower.setVisibility(View.VISIBLE);

            if (isCharging) {
                ivCharge.setVisibility(View.VISIBLE);
                Drawable progressDrawable = getResources().getDrawable(R.drawable.power_progress_color);
                // Copying the old drawable's bounds makes the replacement draw in the same area as
                // the bar it replaces.
                progressDrawable.setBounds(powerProgress.getProgressDrawable().getBounds());
                powerProgress.setProgressDrawable(progressDrawable);
            } else {
                ivCharge.setVisibility(View.GONE);
                Drawable progressDrawable = getResources().getDrawable(R.drawable.power_progress_color_white);
                progressDrawable.setBounds(powerProgress.getProgressDrawable().getBounds());
                powerProgress.setProgressDrawable(progressDrawable);
            }

            // The yellow (6–25) and low (1–5) colours replace the base drawable only when not
            // charging, so a charging device keeps the charging colour at every level.
            if(powerValue >= 6 && powerValue <= 25) {
                if (!isCharging) {
                    Drawable progressDrawable = getResources().getDrawable(R.drawable.power_progress_color_yellow);
                    progressDrawable.setBounds(powerProgress.getProgressDrawable().getBounds());
                    powerProgress.setProgressDrawable(progressDrawable);
                }
                powerProgress.setProgress(25);
            } else if (powerValue >= 26 && powerValue <= 50) {
                powerProgress.setProgress(50);
            } else if (powerValue >= 51 && powerValue <= 75) {
                powerProgress.setProgress(75);
            } else if (powerValue >= 76) {
                powerProgress.setProgress(100);
            } else {
                powerProgress.setProgress(5);
                // For levels 1–5 a warning icon is placed at the right of the power text.
                tvPower.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_low_power_warning, 0);
                if (!isCharging) {
                    Drawable progressDrawable = getResources().getDrawable(R.drawable.power_low_progress_color);
                    progressDrawable.setBounds(powerProgress.getProgressDrawable().getBounds());
                    powerProgress.setProgressDrawable(progressDrawable);
                }
            }
        } else {
            flPower.setVisibility(View.GONE);
        }
    }
}
