/*
 * Shows the SD card state of one camera from its `DeviceInfo` status code and the total and free
 * sizes passed in the intent, and offers to format the card. `setSDstatus` draws the view from the
 * `mDevice`, `totalSize` and `freeSize` fields and is called again after a format. Formatting goes
 * through a confirmation dialog, then a camera command. A successful response refreshes the
 * fields, returns to `MainActivity` and closes this screen.
 */
package com.dorvania.yicamera.activity.cameraSetting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.dorvania.yicamera.listener.SimpleDialogClickListener;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraManage;
import com.syvolin.camera.sdk.CameraCommandHelper;

/**
 * 存储状态
 */
public class CameraSDCardSettingActivity extends SimpleBarRootActivity implements View.OnClickListener {
    private DeviceInfo mDevice;
    private AntsCamera mAntsCamera;
    /**
     * Raw sizes from the intent or the format response; the text shows them divided by `1 << 20`,
     * so 31457280 is shown as 30.0.
     */
    private int totalSize;
    private int freeSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_sdcard_setting);
        setTitle(R.string.camera_setting_storage_situation);

        final String uid = getIntent().getStringExtra("uid");
        mDevice = DevicesManager.getInstance().findDeviceByUID(uid);
        // Camera handle obtained from the device's P2P form; only the format command uses it.
        mAntsCamera = AntsCameraManage.getAntsCamera(mDevice.toP2PDevice());
        // A missing extra gives 0, which skips the size bar and text in `setSDstatus`.
        totalSize = getIntent().getIntExtra("sdTotalSize", 0);
        freeSize = getIntent().getIntExtra("sdFreeSize", 0);
        setSDstatus();
    }

    /**
     * 设置sd卡状态显示
     */
    private void setSDstatus() {
        ProgressBar barSDCard = (ProgressBar) findViewById(R.id.barSDcardSize);
        TextView tvFormatSDCard = (TextView) findViewById(R.id.tvSDCardFormat);
        TextView tvSDCardSize = (TextView) findViewById(R.id.tvSDCardSize);
        TextView tvSDCardStatus = (TextView) findViewById(R.id.tvSDCardStatus);
        View llFormatSDCard = findViewById(R.id.llFormatSDCard);

        // The bar's secondary progress is the used space: total 100 and free 40 fill 60 of 100.
        if (totalSize > 0) {
            barSDCard.setMax(totalSize);
            barSDCard.setSecondaryProgress(totalSize - freeSize);
            // A float divisor forces float division for the formatted sizes.
            float mbDivisor = 1 << 20;
            tvSDCardSize.setText(String.format(getString(R.string.sdcard_size), freeSize / mbDivisor, totalSize / mbDivisor));
        }
        // Re-enabled on every call, because this method runs again after a format and only status
        // 5 disables the row.
        llFormatSDCard.setEnabled(true);
        llFormatSDCard.setOnClickListener(this);

        View llSDCardSize = findViewById(R.id.llSDCardSize);
        llSDCardSize.setVisibility(View.VISIBLE);
        // Status 0 to 4 only change the text. Status 5 hides the size row and divider and greys
        // out and disables formatting. Other codes leave the status text as it was.
        switch (mDevice.sdStatus) {
            case 0:
                tvSDCardStatus.setText(R.string.sdcard_normal);
                break;
            case 1:
                tvSDCardStatus.setText(R.string.sdcard_slow);
                break;
            case 2:
                tvSDCardStatus.setText(R.string.sdcard_need_format);
                break;
            case 3:
                tvSDCardStatus.setText(R.string.sdcard_format_fail);
                break;
            case 4:
                tvSDCardStatus.setText(R.string.sdcard_small);
                break;
            case 5:
                llSDCardSize.setVisibility(View.GONE);
                findViewById(R.id.lineFormat).setVisibility(View.GONE);
                llFormatSDCard.setEnabled(false);
                tvFormatSDCard.setTextColor(getResources().getColor(R.color.label_subtitle_color));
                tvSDCardStatus.setText(R.string.sdcard_not_find);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llFormatSDCard:
                doFormatSDCard();
                break;
            default:
                break;
        }
    }

    private void doFormatSDCard() {
        // The right button confirms and sends the format command. Both buttons log a statistics
        // event with `true` or `false`, and on confirm the event is logged as soon as the command
        // is sent, before any response.
        getHelper().showDialog(R.string.winexperience_ensure_format_tfcard_info, new SimpleDialogClickListener.SimpleListener() {
            @Override
            public void onDialogRightBtnClick(SimpleDialogFragment dialog) {
                showLoading();
                mAntsCamera.getCommandHelper().formatTfCard(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                    @Override
                    public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp resp) {
                        dismissLoading();
                        // Stores the response's card status and sizes and redraws the view. The
                        // clear-top and single-top flags then bring an existing `MainActivity`
                        // forward and drop the activities above it, and this screen finishes.
                        mDevice.sdStatus = resp.tfstat;
                        totalSize = resp.total;
                        freeSize = resp.free;
                        setSDstatus();
                        Intent intent = new Intent(CameraSDCardSettingActivity.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();
                        getHelper().showMessage(R.string.format_success_wait_restart);
                    }

                    @Override
                    public void onError(int errorCode) {
                        // On failure the loading indicator is removed and the screen stays open
                        // with the previous values.
                        dismissLoading();
                        getHelper().showMessage(R.string.sdcard_format_fail);
                    }
                });
                StatisticHelper.onFormatSDCardEvent(CameraSDCardSettingActivity.this, true);
            }

            @Override
            public void onDialogLeftBtnClick(SimpleDialogFragment dialog) {
                super.onDialogLeftBtnClick(dialog);
                StatisticHelper.onFormatSDCardEvent(CameraSDCardSettingActivity.this, false);
            }
        });
    }
}
