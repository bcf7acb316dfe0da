package com.dorvania.yicamera.activity.n10;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraUpgradeActivity;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.fragment.ProgressDialogFragment;
import com.dorvania.yicamera.http.api.ApiCallback;
import com.dorvania.yicamera.http.api.DeviceApi;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.base.ui.DialogClickListener;
import com.syvolin.base.ui.DialogView;
import com.syvolin.base.view.zjSwitch;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.log.AntsLog;

/**
 * Gateway version of the camera upgrade screen. It replaces the dialogs and the way the upgrade is
 * triggered. Switch changes are ignored.
 */
public class GatewayUpgradeActivity extends CameraUpgradeActivity implements View.OnClickListener, zjSwitch.OnSwitchChangedListener {

    @Override
    public void onSwitchChanged(zjSwitch switchView, boolean isChecked) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.update_version);
    }

    /**
     * Asks whether to recover the firmware version. Only a result of 1 goes back to the main
     * screen. Any other result leaves the user here with no message.
     */
    @Override
    public void showVersionRecoverDialog() {
        getHelper().showConfirmDialog(R.string.update_hint_auto_recover, new DialogClickListener() {
            @Override
            public void onDialogRightBtnClick(DialogView dialog) {
                camera.getCommandHelper().setVersionRecover(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlVersionRecoverResp>() {
                    @Override
                    public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlVersionRecoverResp messageResult) {
                       AntsLog.d("GatewayUpgradeActivity", "setVersionRecover getResult=" + messageResult.getResult());
                        if(messageResult.getResult()==1) {
                            Intent it = new Intent(GatewayUpgradeActivity.this, MainActivity.class);
                            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(it);
                            finish();
                        }
                    }

                    @Override
                    public void onError(int errType) {
                        AntsLog.d("GatewayUpgradeActivity", "setVersionRecover onError="+errType);
                        getHelper().showMessageDialog(R.string.update_hint_failed_download_checkNetwork, R.string.ok, new DialogClickListener() {
                            @Override
                            public void onDialogRightBtnClick(DialogView dialog) {

                            }

                            @Override
                            public void onDialogLeftBtnClick(DialogView dialog) {

                            }
                        });
                    }
                });
            }

            @Override
            public void onDialogLeftBtnClick(DialogView dialog) {
                // Cancelling re-enables the switch so the user can try again.
                updateSwitch.setEnabled(true);
            }
        });
    }

    /**
     * Starts the upgrade. Cloud-API devices are upgraded through a server request, and other
     * devices get the download path by a direct command. Both paths ignore the result of their
     * request, and progress is driven only by progressRunnable.
     */
    @Override
    public void showUpgradeDialog() {
        getHelper().showConfirmDialog(R.string.update_hint_updating02, new DialogClickListener() {
            @Override
            public void onDialogRightBtnClick(DialogView dialog) {
                if (deviceInfo.usesCloudApi()) {
                    DeviceApi.getInstance(deviceInfo.usesCloudApi()).requestUpgrade(deviceInfo.uid, deviceInfo.model, new ApiCallback<String>() {
                        @Override
                        public void onSuccess(int code, String data) {
                        }

                        @Override
                        public void onFailure(int code, Bundle args) {

                        }
                    });
                    // Cloud path: the first progress tick comes after 3000 ms and uses a step of
                    // 1500. The direct-command path uses 5000 and 2000.
                    timeoutMillis = 3000;
                    progressStep = 1500;
                } else {
                    camera.getCommandHelper().doSendUpgradeCommand(updateInfo.downloadPath, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                        @Override
                        public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
                        }

                        @Override
                        public void onError(int errType) {
                        }
                    });
                    timeoutMillis = 5000;
                    progressStep = 2000;
                }

                StatisticHelper.onClickEvent(GatewayUpgradeActivity.this, StatisticHelper.ClickEvent.UPGRADE);
                progressDialog = ProgressDialogFragment.newInstance(100, getString(R.string.update_hint_downloadingFirmware));
                progressDialog.show(getSupportFragmentManager(), "progress");
                progressDialog.setCancelableByUser(false);
                progress = 0;
                elapsed = 0;
                // Any pending tick is removed before a new one is posted, so a repeated
                // confirmation does not run two progress loops.
                getHandler().removeCallbacks(progressRunnable);
                getHandler().postDelayed(progressRunnable, timeoutMillis);
                upgradeRunning = true;
            }

            @Override
            public void onDialogLeftBtnClick(DialogView dialog) {
                updateSwitch.setEnabled(true);
            }
        });
    }

    /**
     * Runs on the UI thread after a 500 ms delay. It clears the stored update prompt flag and time
     * for this uid, then stops the progress loop before showing the reboot prompt.
     */
    @Override
    public void onUpgradeSucceed() {
        doInUI(new Runnable() {
            @Override
            public void run() {
                getHelper().putBoolean("NEED_UPDATE" + camera.getUID(), false);
                getHelper().putLong("UPDATE_UPGRADE_PROMPT_TIME" + camera.getUID(), 0L);
                getHandler().removeCallbacks(progressRunnable);
                upgradeSuccess = true;
                // The dialog is only touched while it is visible, and it is dismissed allowing
                // state loss because this can run after the activity state has been saved.
                if (progressDialog != null && progressDialog.isVisible()) {
                    progressDialog.setProgress(100);
                    progressDialog.dismissAllowingStateLoss();
                    progressDialog = null;
                }
                // When the upgrade has started, or the device uses the cloud API, a single OK
                // dialog leads to a reboot. Otherwise a confirm dialog is shown, and cancelling it
                // re-enables the switch.
                if (upgradeStarted || deviceInfo.usesCloudApi()) {
                    getHelper().showMessageDialog(R.string.update_hint_device_downloadSuccess1, R.string.ok, new DialogClickListener() {
                        @Override
                        public void onDialogRightBtnClick(DialogView dialog) {
                            rebootDevice();
                            getHelper().showToast(R.string.hub_restart);
                        }

                        @Override
                        public void onDialogLeftBtnClick(DialogView dialog) {

                        }
                    });
                } else {
                    getHelper().showConfirmDialog(R.string.update_hint_device_downloadSuccess3, new DialogClickListener() {
                        @Override
                        public void onDialogRightBtnClick(DialogView dialog) {
                            rebootDevice();
                            getHelper().showToast(R.string.hub_restart);
                        }

                        @Override
                        public void onDialogLeftBtnClick(DialogView dialog) {
                            updateSwitch.setEnabled(true);
                        }

                    });
                }
            }
        }, 500L);
    }

    /**
     * Stops the progress loop, re-enables the switch and closes the progress dialog before showing
     * the network failure message.
     */
    @Override
    public void onUpgradeFailed() {
        doInUI(new Runnable() {
            @Override
            public void run() {
                getHandler().removeCallbacks(progressRunnable);
                upgradeSuccess = false;
                updateSwitch.setEnabled(true);
                if (progressDialog != null && progressDialog.isVisible()) {
                    progressDialog.dismissAllowingStateLoss();
                    progressDialog = null;
                }
                getHelper().showMessageDialog(R.string.update_hint_failed_download_checkNetwork, R.string.ok, null);
            }
        });
    }
}
