/*
 * Specializes the camera upgrade screen for gateways. It keeps the base class's fields and polling
 * runnable, and overrides the rollback, start, download-success and download-failure steps.
 * doUpgrade sends the upgrade request, opens a progress dialog and schedules
 * getUpgradeInfoRunnable. doUpgradeImmediately and doDownloadFailed stop that polling, close the
 * dialog and tell the user what happened. Declining any confirm dialog in this class re-enables
 * btnUpgrade, so the flow can be started again.
 */
package com.dorvania.yicamera.activity.n10;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraUpgradeActivity;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.fragment.CameraUpgradeProgressFragment;
import com.dorvania.yicamera.http.api.HttpClientFactory;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.dorvania.yicamera.view.OnSwitchChangedListener;
import com.dorvania.yicamera.view.zjSwitch;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.base.ui.DialogClickListener;
import com.syvolin.base.ui.DialogView;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.log.AntsLog;

public class GatewayUpgradeActivity extends CameraUpgradeActivity implements View.OnClickListener, OnSwitchChangedListener {

    /**
     * Switch changes are ignored on this screen.
     */
    @Override
    public void onSwitchChanged(zjSwitch switchView, boolean isChecked) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.update_version);
    }

    /**
     * Asks before restoring the previous firmware. After the user confirms, the recover command is
     * sent. A reply result of 1 returns to MainActivity, reusing its instance and closing the
     * screens above it. Any other result is only logged, and a command error shows the network
     * failure message with no action on either button.
     */
    @Override
    protected void doRollback() {
        getHelper().showConfirmDialog(R.string.update_hint_auto_recover, new DialogClickListener() {
            @Override
            public void onDialogRightBtnClick(DialogView dialog) {
                mAntsCamera.getCommandHelper().setVersionRecover(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlVersionRecoverResp>() {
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
                btnUpgrade.setEnabled(true);
            }
        });
    }

    /**
     * Starts the upgrade. Cloud-API devices are upgraded through a server request, and other
     * devices get the download path by a direct command. Both paths ignore the result of their
     * request, and progress is driven only by getUpgradeInfoRunnable.
     */
    @Override
    protected void doUpgrade() {
        getHelper().showConfirmDialog(R.string.update_hint_updating02, new DialogClickListener() {
            @Override
            public void onDialogRightBtnClick(DialogView dialog) {
                // Cloud-API devices get a first poll delay of 3000 ms and a later interval value
                // of 1500 ms. The command path gets 5000 ms and 2000 ms. firstCheckInterval is the
                // delay passed to postDelayed below.
                if (mDevice.isM20Mi()) {
                    HttpClientFactory.getClient(mDevice.isM20Mi()).getDeviceOwner(mDevice.DID, mDevice.productId, new ResultCallback<String>() {
                        @Override
                        public void onResult(int code, String data) {
                        }

                        @Override
                        public void onResult(int code, Bundle args) {

                        }
                    });
                    firstCheckInterval = 3000;
                    continueCheckInterval = 1500;
                } else {
                    mAntsCamera.getCommandHelper().doSendUpgradeCommand(mDeviceUpdateInfo.firmwareUrl, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                        @Override
                        public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
                        }

                        @Override
                        public void onError(int errType) {
                        }
                    });
                    firstCheckInterval = 5000;
                    continueCheckInterval = 2000;
                }

                StatisticHelper.reportClickEvent(GatewayUpgradeActivity.this, StatisticHelper.ClickEvent.UPGRADE);
                mProgressDialog = CameraUpgradeProgressFragment.createDialog(100);
                mProgressDialog.show(getSupportFragmentManager(), "progress");
                mProgressDialog.setCanceledOnTouchOutside(false);
                // Progress and the error counter restart from 0 so that a repeated attempt does
                // not carry over counts from the last one.
                progress = 0;
                getUpgradeInfoErrorCount = 0;
                // Removing any pending run first keeps a single polling chain alive if the upgrade
                // is started more than once.
                getHandler().removeCallbacks(getUpgradeInfoRunnable);
                getHandler().postDelayed(getUpgradeInfoRunnable, firstCheckInterval);
                isButtonClicked = true;
            }

            @Override
            public void onDialogLeftBtnClick(DialogView dialog) {
                btnUpgrade.setEnabled(true);
            }
        });
    }

    /**
     * Called when the download finishes. After 500 ms on the UI thread it clears this device's
     * update-needed flag and prompt time, stops polling, marks success, and fills and closes the
     * progress dialog. Devices allowed to update without a card, and cloud-API devices, get a
     * single-button message. Others get a confirm dialog. Confirming either one reboots the device
     * and shows a restart toast.
     */
    @Override
    public void doUpgradeImmediately() {
        doInUI(new Runnable() {
            @Override
            public void run() {
                // The keys carry the camera UID as a suffix, so each device keeps its own
                // update-prompt state.
                getHelper().putBoolean("NEED_UPDATE" + mAntsCamera.getUID(), false);
                getHelper().putLong("UPDATE_UPGRADE_PROMPT_TIME" + mAntsCamera.getUID(), 0L);
                getHandler().removeCallbacks(getUpgradeInfoRunnable);
                isDownloadSuccess = true;
                if (mProgressDialog != null && mProgressDialog.isVisible()) {
                    mProgressDialog.setProgress(100);
                    // dismissAllowingStateLoss lets the delayed run close the dialog even if the
                    // activity's state has already been saved.
                    mProgressDialog.dismissAllowingStateLoss();
                    mProgressDialog = null;
                }
                if (mAllowUpdateWithoutTf || mDevice.isM20Mi()) {
                    getHelper().showMessageDialog(R.string.update_hint_device_downloadSuccess1, R.string.ok, new DialogClickListener() {
                        @Override
                        public void onDialogRightBtnClick(DialogView dialog) {
                            doRebootDevice();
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
                            doRebootDevice();
                            getHelper().showToast(R.string.hub_restart);
                        }

                        @Override
                        public void onDialogLeftBtnClick(DialogView dialog) {
                            btnUpgrade.setEnabled(true);
                        }

                    });
                }
            }
        }, 500L);
    }

    /**
     * Stops polling, marks the download failed and re-enables the button so the user can retry. It
     * then closes the progress dialog if it is shown and displays the network failure message with
     * no click handling.
     */
    @Override
    public void doDownloadFailed() {
        doInUI(new Runnable() {
            @Override
            public void run() {
                getHandler().removeCallbacks(getUpgradeInfoRunnable);
                isDownloadSuccess = false;
                btnUpgrade.setEnabled(true);
                if (mProgressDialog != null && mProgressDialog.isVisible()) {
                    mProgressDialog.dismissAllowingStateLoss();
                    mProgressDialog = null;
                }
                getHelper().showMessageDialog(R.string.update_hint_failed_download_checkNetwork, R.string.ok, (DialogClickListener) null);
            }
        });
    }
}
