/*
 * Lets the user pick one of three alarm frequency levels with a seek bar that snaps to fixed
 * positions, and sends the chosen level to RxBus listeners on leaving, but only if it changed.
 * onCreate looks up the device from the "uid" extra, reads the starting level from
 * "AlarmFrequencyID" (default 2) and draws it through handleAlarmFrequency. onStopTrackingTouch
 * snaps the bar, updates selectFrequency and redraws. The navigation path compares the level with
 * the extra before posting an IntValueHolder. Separately, onResume switches the promo texts on the
 * device's cloud state, and the action link either posts a LabelHolder or shows a dialog whose
 * confirm reports an event and unbinds the device.
 */
package com.dorvania.yicamera.activity.camera.setting.alarm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.base.AntsCameraManagerProxy;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.event.IntValueHolder;
import com.dorvania.yicamera.event.LabelHolder;
import com.syvolin.base.RxBus;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.cloud.newCloud.bean.DeviceCloudInfo;
import com.syvolin.cloud.newCloud.manager.CloudManager;

import java.util.HashMap;

public class CameraAlarmFrequencyActivity extends SimpleBarRootActivity implements SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "CameraAlarmFrequencyActivity";
    /**
     * Seek bar positions for the levels: 100 is level 0 (high), 50 is level 1 (medium), 0 is level
     * 2 (low); 25 and 75 are the snap boundaries used in onStopTrackingTouch.
     */
    private static final int MAXPROCRESS = 100;
    private static final int MAXPROCRESS_ONE_HALF = 50;
    private static final int MAXPROCRESS_QUARTER = 25;
    private static final int MAXPROCRESS_QUARTER_THREE = 75;
    private static final int MAXPROCRESS_ZERO = 0;

    private SeekBar frequencySeekBar;
    private TextView mTvReciveAlertMessageSize;
    private TextView mTvFrequency;
    private TextView frequencyExplainText;
    private DeviceInfo mDevice;
    private TextView tvAction, tvDesc,title;

    /**
     * Level code 0, 1 or 2; handleAlarmFrequency does nothing for any other value.
     */
    private int selectFrequency;
    private AntsCamera mAntsCamera;
    private static final String DID_A392D803 = "A392D803";
    String uid;

    /**
     * Moves the bar to the position for selectFrequency and sets the matching label; for each
     * level the final if/else sets the same string in both arms, so the label ends as high, medium
     * or low even when mDevice is null.
     */
    private void handleAlarmFrequency() {
        if (selectFrequency == 0) {
            frequencySeekBar.setProgress(MAXPROCRESS);
            if ((mDevice != null) && mDevice.poweredByBattery()) {
                // 电池设备
                mTvFrequency.setText(R.string.cameraSetting_alert_frequency_high);
            } else if (mDevice != null) {
                mTvFrequency.setText(R.string.cameraSetting_alert_frequency_high);
            }
            if ((mDevice != null) &&mDevice.isSupportAlarmFreqHigh(mDevice.firmwareVersion)) {
                // 支持最高的
                mTvFrequency.setText(R.string.cameraSetting_alert_frequency_high);
            } else {
                // 不支持
                mTvFrequency.setText(R.string.cameraSetting_alert_frequency_high);
            }
        } else if (selectFrequency == 1) {
            frequencySeekBar.setProgress(MAXPROCRESS_ONE_HALF);
            if ((mDevice != null) && mDevice.poweredByBattery()) {
                // 电池设备
                mTvFrequency.setText(R.string.cameraSetting_alert_frequency_medium);
            } else if (mDevice != null) {
                mTvFrequency.setText(R.string.cameraSetting_alert_frequency_medium);
            }
            if ((mDevice != null) &&mDevice.isSupportAlarmFreqHigh(mDevice.firmwareVersion)) {
                // 支持最高的
                mTvFrequency.setText(R.string.cameraSetting_alert_frequency_medium);
            } else {
                // 不支持
                mTvFrequency.setText(R.string.cameraSetting_alert_frequency_medium);
            }

        } else if (selectFrequency == 2) {
            frequencySeekBar.setProgress(MAXPROCRESS_ZERO);
            if ((mDevice != null) && mDevice.poweredByBattery()) {
                // 电池设备
                mTvFrequency.setText(R.string.cameraSetting_alert_frequency_low);
            } else if (mDevice != null) {
                mTvFrequency.setText(R.string.cameraSetting_alert_frequency_low);
            }
            if ((mDevice != null) &&mDevice.isSupportAlarmFreqHigh(mDevice.firmwareVersion)) {
                // 支持最高的
                mTvFrequency.setText(R.string.cameraSetting_alert_frequency_low);
            } else {
                // 不支持
                mTvFrequency.setText(R.string.cameraSetting_alert_frequency_low);
            }
        }
    }

    /**
     * Back goes through the navigation path so a changed level is still posted before finishing.
     */
    @Override
    public void onBackPressed() {
        onNavigationIconClick(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_alarm_frequency);
        setTitle(R.string.cameraSetting_alert_frequency);
        // The uid is kept because onResume and the action click read cloud info by it.
        uid = getIntent().getStringExtra("uid");
        mDevice = DevicesManager.getInstance().getDeviceByUid(uid);
        // Without a device record there is nothing to configure, so the screen closes before any
        // view is touched.
        if (mDevice == null) {
            finish();
            return;
        }
        // openCamera can yield null here, so connect is called only on a non-null handle.
        mAntsCamera = AntsCameraManagerProxy.openCamera(mDevice.toP2PDevice());
        if (mAntsCamera !=null){
            mAntsCamera.connect();
        }

        tvAction = (TextView) findView(R.id.tvAction);
        tvDesc = (TextView) findView(R.id.tvDesc);
        title = findView(R.id.title);
        mTvFrequency = findView(R.id.mTvFrequency);
        mTvReciveAlertMessageSize = findView(R.id.mTvReciveAlertMessageSize);
        frequencyExplainText = findView(R.id.frequencyExplainText);
        frequencySeekBar = findView(R.id.frequencySeekBar);

        // Only the touch-release callback acts; onProgressChanged is empty, so the level changes
        // when the finger lifts, not while dragging.
        frequencySeekBar.setOnSeekBarChangeListener(this);

        tvAction.setOnClickListener(v -> {
            // Cloud state is read again at tap time rather than taken from what onResume showed.
            DeviceCloudInfo deviceCloudInfo2 = CloudManager.getInstance().getDeviceCloudInfo(uid);
            // Bound and in service: posts a LabelHolder for the uid; otherwise a dialog offers the
            // alternative path.
            if (deviceCloudInfo2 != null && deviceCloudInfo2.hasBind() && deviceCloudInfo2.isInService()) {
                RxBus.getInstance().post(new LabelHolder(uid));
            } else {
                View dialogView = LayoutInflater.from(CameraAlarmFrequencyActivity.this).inflate(R.layout.dialog_camera_frequency, null);
                View iv = dialogView.findViewById(com.syvolin.cloud.R.id.ivClose);
                View btn = dialogView.findViewById(R.id.button);

                getHelper().showCustomDialog(dialogView, btn, iv, new DialogButtonListener() {
                    @Override
                    public void onConfirm(SimpleDialogFragment dialog) {
                        // The dialog is dismissed before the event is reported and unbindDevice is
                        // called with the uid.
                        dialog.dismiss();
                        StatisticHelper.reportEvent(CameraAlarmFrequencyActivity.this, "cloudChannel_deviceSetting_frequency", (HashMap) null);
                        CloudManager.getInstance().unbindDevice(null, uid);
                    }

                    @Override
                    public void onCancel(SimpleDialogFragment dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });

        // Default 2 (low) when the extra is absent; onNavigationIconClick uses the same default so
        // the comparison stays consistent.
        selectFrequency = getIntent().getIntExtra("AlarmFrequencyID", 2);
        handleAlarmFrequency();
    }

    @Override
    public void onNavigationIconClick(View view) {
        // Posts only when the level differs from the starting value; e.g. opened with 2, released
        // at 80 so level 0, posts IntValueHolder(0) and finishes.
        if (getIntent().getIntExtra("AlarmFrequencyID", 2) == selectFrequency) {
            finish();
        } else {
            RxBus.getInstance().post(new IntValueHolder(selectFrequency));
            finish();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the texts refresh after returning from another screen.
        DeviceCloudInfo deviceCloudInfo = CloudManager.getInstance().getDeviceCloudInfo(uid);
        if (deviceCloudInfo != null && deviceCloudInfo.hasBind() && deviceCloudInfo.isInService()) {
            title.setText(R.string.cameraSetting_alert_frequency_paied);
            tvDesc.setText(R.string.cameraSetting_alert_frequency_paied_content);
            tvAction.setText(getResources().getString(R.string.cameraSetting_alert_frequency_paied_coloud));
        } else {
            title.setText(R.string.cameraSetting_alert_frequency_hint4);
            tvDesc.setText(R.string.cameraSetting_alert_frequency_free_content);
            tvAction.setText(R.string.cameraSetting_alert_frequency_free_tobuy);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Snap example: release at 60 falls in 26..74, the bar jumps to 50 and the level becomes
        // 1; 25 or below gives 0 and level 2, 75 or above gives 100 and level 0.
        int seekBarProgress = seekBar.getProgress();
        if (seekBarProgress <= MAXPROCRESS_QUARTER) {
            seekBar.setProgress(MAXPROCRESS_ZERO);
            selectFrequency = 2;
        } else if (seekBarProgress > MAXPROCRESS_QUARTER && seekBarProgress < MAXPROCRESS_QUARTER_THREE) {
            seekBar.setProgress(MAXPROCRESS_ONE_HALF);
            selectFrequency = 1;
        } else if (seekBarProgress >= MAXPROCRESS_QUARTER_THREE) {
            seekBar.setProgress(MAXPROCRESS);
            selectFrequency = 0;
        }
        // Redraws the label for the new level; it also sets the bar to the snapped position again.
        handleAlarmFrequency();
    }
}
