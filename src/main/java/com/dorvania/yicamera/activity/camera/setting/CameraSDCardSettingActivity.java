/*
 * Shows a camera's SD card usage and health, and lets the user format or unmount the card.
 * onCreate reads the device uid, the sizes and the unmount-support flag from the launching intent,
 * looks up the device, opens its camera and binds the views through setSDstatus. A click on the
 * format row goes through a confirmation dialog to formatTfCard, whose reply rebinds the views and
 * returns to MainActivity. A click on the unmount row sends the unmount command and finishes with
 * RESULT_OK once the camera replies. A status of 2 can also raise a format hint, at most once per
 * day for each device.
 */
package com.dorvania.yicamera.activity.camera.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.base.AntsCameraManagerProxy;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.util.AppDateUtil;
import com.dorvania.yicamera.view.LabelLayout;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.log.AntsLog;

public class CameraSDCardSettingActivity extends SimpleBarRootActivity implements View.OnClickListener {

    private static final String TAG = "CameraSDCardSettingActivity";

    /**
     * Key for the device lookup and for the per-device hint preference; may be empty, in which
     * case mDevice stays null.
     */
    private String uid;
    private DeviceInfo mDevice;
    private AntsCamera mAntsCamera;

    /**
     * Assigned in setSDstatus, not in onCreate, so it is only usable after setSDstatus has run.
     */
    private LabelLayout llUmountSDcard;
    /**
     * Card capacity and free space as first passed in the intent (default 0), later overwritten by
     * the camera's replies to unmount or format.
     */
    private int totalSize;
    private int freeSize;

    private boolean sdUmoutSupport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_sdcard_setting);
        setTitle(R.string.camera_setting_storage_situation);

        // When mDevice stays null, no camera is opened and nothing is bound, so the screen keeps
        // its layout defaults and its click handlers are never attached.
        uid = getIntent().getStringExtra("uid");
        if (!TextUtils.isEmpty(uid)) {
            mDevice = DevicesManager.getInstance().getDeviceByUid(uid);
        }
        totalSize = getIntent().getIntExtra("sdTotalSize", 0);
        freeSize = getIntent().getIntExtra("sdFreeSize", 0);
        sdUmoutSupport = getIntent().getBooleanExtra("sdUmoutSupport", false);
        if (mDevice != null) {
            mAntsCamera = AntsCameraManagerProxy.openCamera(mDevice.toP2PDevice());
            // Must run before the visibility checks below, because it is what assigns
            // llUmountSDcard; reversing the order would dereference a null field.
            setSDstatus();
            // The unmount row stays visible only for H21 devices whose intent flag says unmounting
            // is supported; every other device hides it.
            if (mDevice.isDeviceH21()) {
                if(sdUmoutSupport){
                    llUmountSDcard.setVisibility(View.VISIBLE);
                } else {
                    llUmountSDcard.setVisibility(View.GONE);
                }
            } else {
                llUmountSDcard.setVisibility(View.GONE);
            }
            if (mDevice.isDeviceH18()){
                findView(R.id.tvSDVolumeHint).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Connects first, then sends the unmount request. On a reply it records the new status and
     * sizes, then finishes with RESULT_OK so the caller can react. On an error it only hides the
     * loading view and the screen stays open.
     */
    private void sendUmountCmd() {
        showLoading();
        mAntsCamera.connect();
        mAntsCamera.getCommandHelper().setUmountSDcard(new CameraCommandHelper.OnCommandResponse<SMsgAVIoctrlDeviceInfoResp>() {
            public void handleDeviceInfo(SMsgAVIoctrlDeviceInfoResp deviceInfo) {
                // Logs the status held before the reply is applied, since the assignment comes
                // after.
                AntsLog.d(TAG, "sdStatus=" + mDevice.sdStatus);
                dismissLoading();
                mDevice.sdStatus = deviceInfo.tfstat;
                totalSize = deviceInfo.total;
                freeSize = deviceInfo.free;
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onResult(SMsgAVIoctrlDeviceInfoResp deviceInfo) {
                handleDeviceInfo(deviceInfo);
            }

            @Override
            public void onError(int error) {
                AntsLog.d(TAG, "onError");
                dismissLoading();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Binds the SD card usage and status to the views.
     */
    private void setSDstatus() {
        ProgressBar progressBarSDcard = (ProgressBar) findViewById(R.id.barSDcardSize);
        TextView tvSDCardSize = (TextView) findViewById(R.id.tvSDCardSize);
        LabelLayout llFormat = (LabelLayout) findView(R.id.llFormatSDcard2);
        llUmountSDcard = (LabelLayout) findViewById(R.id.llUmountSDcard);
        llUmountSDcard.setEnabled(true);
        llUmountSDcard.setOnClickListener(this);
        // A zero or negative capacity skips the bar and percentage entirely, which also avoids
        // dividing by zero. The multiply is done in long so large sizes cannot overflow int, e.g.
        // total 32000 and free 8000 give 24000 * 100 / 32000 = 75%.
        if (totalSize > 0) {
            progressBarSDcard.setMax(totalSize);
            // Used space is drawn as the bar's secondary progress, with the maximum set to the
            // total.
            progressBarSDcard.setSecondaryProgress(totalSize - freeSize);
            tvSDCardSize.setText(getString(R.string.yiiot_SDCardUsed) + " " + (((totalSize - freeSize) * 100L) / totalSize) + "%");
        }

        llFormat.setEnabled(true);
        llFormat.setOnClickListener(this);

        View llSDCardSize = findViewById(R.id.llSDCardSize);
        llSDCardSize.setVisibility(View.VISIBLE);
        // Only status 2 can pop up the format hint. Status 5 hides the usage block and disables
        // the format row, so that row no longer delivers clicks; unknown codes leave the subtitle
        // unchanged.
        switch (mDevice.sdStatus) {
            case 0:
                //状态正常
                llFormat.getSubtitleView().setText(R.string.sdcard_normal);
                break;
            case 1:
                //读写过慢
                llFormat.getSubtitleView().setText(R.string.sdcard_slow);
                break;
            case 2:
                //需要格式化
                llFormat.getSubtitleView().setText(R.string.sdcard_need_format);
                showFormatSdcard(true);
                break;
            case 3:
                //格式化失败
                llFormat.getSubtitleView().setText(R.string.sdcard_format_fail);
                break;
            case 4:
                //容量太小
                llFormat.getSubtitleView().setText(R.string.sdcard_small);
                break;
            case 5:
                //没有找到SD卡
                llSDCardSize.setVisibility(View.GONE);
                llFormat.setEnabled(false);
                llFormat.getTitleView().setTextColor(getResources().getColor(R.color.label_subtitle_color));
                llFormat.getSubtitleView().setText(R.string.sdcard_not_find);
                break;
            default:
                break;
        }
    }

    /**
     * The stored time defaults to 0, whose formatted date never matches today, so the first call
     * for a device shows the dialog. The timestamp is saved before showing, so a second call on
     * the same formatted date does nothing even if the dialog was dismissed.
     */
    private void showFormatSdcard(Boolean show) {
        // The format hint is shown at most once per day for each device
        long lastShowAlertTime = PreferenceHelper.getInstance().getLong("PREF_KEY_FORMAT_SDCARD_HINT_TIME_" + uid, 0L);
        if (show && !TextUtils.equals(AppDateUtil.formatDateByRegion(lastShowAlertTime), AppDateUtil.formatDateByRegion(System.currentTimeMillis()))) {
            PreferenceHelper.getInstance().putLong("PREF_KEY_FORMAT_SDCARD_HINT_TIME_" + uid, System.currentTimeMillis());
            View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_format_sdcard_tip, null);
            SimpleDialogFragment.newInstance().setContentView(contentView).setContentGravity(Gravity.NO_GRAVITY).setTitle(getString(R.string.storage_SDCard_abnormal))
                    .setLeftButtonText(getString(R.string.storage_SDCard_abnormal_hint2)).setRightButtonText(getString(R.string.storage_SDCard_abnormal_hint1))
                    .setLeftButtonTextColor(R.color.alert_time_read).setRightButtonTextColor(R.color.color_61ADFD)
                    .setDialogClickListener(new DialogButtonListener() {
                        @Override
                        public void onRightButtonClick(SimpleDialogFragment dialog) {
                        }

                        // Only the left button acts; it leads into doFormatSDCard, which still
                        // asks for its own confirmation before anything is sent.
                        @Override
                        public void onLeftButtonClick(SimpleDialogFragment dialog) {
                            doFormatSDCard();
                        }
                    })
                    .show(getSupportFragmentManager());
        }
    }

    /**
     * The confirm text differs for H21 devices. The right button sends the format command and the
     * left one cancels; each choice is reported to StatisticHelper.
     */
    private void doFormatSDCard() {
        int stringId = mDevice.isDeviceH21() ? R.string.winexperience_ensure_format_tfcard_info_v2 : R.string.winexperience_ensure_format_tfcard_info;
        getHelper().showConfirmDialog(stringId, new DialogButtonListener() {
            @Override
            public void onRightButtonClick(SimpleDialogFragment dialog) {
                showLoading();
                mAntsCamera.getCommandHelper().formatTfCard(new CameraCommandHelper.OnCommandResponse<SMsgAVIoctrlDeviceInfoResp>() {
                    public void handleDeviceInfo(SMsgAVIoctrlDeviceInfoResp deviceInfo) {
                        dismissLoading();
                        mDevice.sdStatus = deviceInfo.tfstat;
                        totalSize = deviceInfo.total;
                        freeSize = deviceInfo.free;
                        setSDstatus();
                        // CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity instead
                        // of stacking a new one, and this screen is finished. The rebind just
                        // before updates views that are about to close.
                        Intent intent = new Intent(CameraSDCardSettingActivity.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();
                        // H21 devices get a "format in progress" message; other devices get one
                        // saying to wait for a restart.
                        if(mDevice.isDeviceH21()){
                            getHelper().showMessage(R.string.format_in_process_please_wait);
                        } else {
                            getHelper().showMessage(R.string.format_success_wait_restart);
                        }
                    }

                    @Override
                    public void onResult(SMsgAVIoctrlDeviceInfoResp deviceInfo) {
                        handleDeviceInfo(deviceInfo);
                    }

                    @Override
                    public void onError(int error) {
                        // On failure the stored status and sizes keep their old values and the
                        // user stays on this screen.
                        dismissLoading();
                    }
                });
                // Reported as soon as the request is sent, without waiting for the camera's
                // result.
                StatisticHelper.reportFormat(CameraSDCardSettingActivity.this, true);
            }

            @Override
            public void onLeftButtonClick(SimpleDialogFragment dialog) {
                StatisticHelper.reportFormat(CameraSDCardSettingActivity.this, false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both row listeners are set in setSDstatus, so neither case can fire when mDevice was
            // null.
            case R.id.llFormatSDcard2:
                doFormatSDCard();
                break;
            case R.id.llUmountSDcard:
                AntsLog.d(TAG, "llUmountSDcard");
                sendUmountCmd();
                break;
            default:
                break;
        }
    }
}
