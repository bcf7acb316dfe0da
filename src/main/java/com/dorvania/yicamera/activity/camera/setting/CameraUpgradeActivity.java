/*
 * Shows a camera's current and newest firmware version and lets the user start an upgrade, roll
 * back to a previous version, or toggle silent upgrade. Version data comes either from a parcelled
 * DeviceUpdateInfo in the intent or from a chain of calls: device info, then camera version, then
 * previous version, then a server update check. That chain ends in setVersionData, which fills the
 * views and sets the isUpdate and isNewVersion flags that onClick uses to pick a path. An upgrade
 * checks the SD card, asks for confirmation, starts the download, then polls progress through
 * getUpgradeInfoRunnable on the activity handler until it finishes or fails. On completion it
 * offers a reboot that returns to MainActivity, and mDeviceUpdateInfo, progress,
 * getUpgradeInfoErrorCount and mProgressDialog are shared across these callbacks.
 */
package com.dorvania.yicamera.activity.camera.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.base.AntsCameraManagerProxy;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.fragment.CameraUpgradeProgressFragment;
import com.dorvania.yicamera.http.api.HttpClientFactory;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.dorvania.yicamera.region.MultiLanguageMessage;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.util.CameraUtil;
import com.dorvania.yicamera.view.LabelLayout;
import com.dorvania.yicamera.view.zjSwitch;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlVersionRecoverResp;
import com.dorvania.yicamera.bean.DeviceUpdateInfo;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.log.AntsLog;

/**
 * Implements both listeners itself: onClick serves the upgrade button and the silent-upgrade row,
 * and onSwitchChanged sends the silent-upgrade setting to the camera.
 */
public class CameraUpgradeActivity extends SimpleBarRootActivity implements View.OnClickListener, com.dorvania.yicamera.view.OnSwitchChangedListener {
    private static final String TAG = "CameraUpgradeActivity";
    /**
     * Values of update_stat in the camera's device info, compared only on the non-M20Mi polling
     * path in doGetUpgradeInfo.
     */
    private static final int STATE_DOWNLOAD_FINISHED = 2;
    private static final int STATE_DOWNLOAD_FAILED = 3;

    protected Button btnUpgrade;
    private TextView txtTitle, tvUpgradeLabel;
    protected DeviceInfo mDevice;

    /**
     * Starts as an empty object so the onCreate query chain can fill its fields one by one; it is
     * replaced as a whole when the intent carries a parcelled copy.
     */
    protected DeviceUpdateInfo mDeviceUpdateInfo = new DeviceUpdateInfo();
    protected AntsCamera mAntsCamera;
    /**
     * Non-null only while an upgrade download is being tracked; both M20Mi poll callbacks return
     * early when it is null, so setting it to null after dismissal makes late poll replies do
     * nothing.
     */
    protected CameraUpgradeProgressFragment mProgressDialog;

    /**
     * Set only in setVersionData and read in onClick: isUpdate true with isNewVersion false starts
     * an upgrade, both true show the "already latest" dialog, and isUpdate false falls through to
     * rollback or the same dialog.
     */
    private boolean isNewVersion = false;
    private boolean isUpdate = false;

    /**
     * Delays in milliseconds before the first poll and between polls; doUpgrade overwrites both
     * before polling starts, to 3000/1500 for M20Mi devices and 5000/2000 otherwise.
     */
    protected int firstCheckInterval = 5 * 1000;
    protected int continueCheckInterval = 2 * 1000;
    /**
     * Last known download percentage, 0 to 100; on the M20Mi path a value of 100 makes the next
     * poll reply complete the upgrade, and onPause reports it.
     */
    protected int progress;

    private LabelLayout llSilentUpgrade;
    private zjSwitch swSilentUpgrade;
    /**
     * Counts M20Mi poll replies that carried no usable progress; it is not reset by a good reply,
     * only when progress reaches 100 or a new upgrade starts, so three bad replies in total fail
     * the download.
     */
    protected int getUpgradeInfoErrorCount = 0;

    protected boolean mAllowUpdateWithoutTf = false; //是否允许选择无TF卡升级
    protected boolean isButtonClicked = false; // 是否点击了确认升级的按钮
    /**
     * Set true in doUpgradeImmediately and false in doDownloadFailed; onPause reports it together
     * with progress once isButtonClicked is set.
     */
    protected boolean isDownloadSuccess = false;

    /**
     * Polling loop: each run sends one asynchronous query and reposts itself without waiting for
     * the reply, so it keeps running until doDownloadFailed, doUpgradeImmediately or onDestroy
     * removes it from the handler.
     */
    protected Runnable getUpgradeInfoRunnable = new Runnable() {
        @Override
        public void run() {
            doGetUpgradeInfo();

            //间隔continueCheckInterval后重新发送命令
            getHandler().removeCallbacks(getUpgradeInfoRunnable);
            getHandler().postDelayed(getUpgradeInfoRunnable, continueCheckInterval);
        }
    };

    /**
     * Rollback pre-check: disables the button against repeat taps, shows loading, connects, and
     * reads device info. A device reporting interface_version >= 1 with update_without_tf == 1 may
     * roll back with no SD card, and that is remembered in mAllowUpdateWithoutTf; otherwise the
     * card must report both total and free above zero.
     */
    private void checkSDCardInfoAndDoRollback() {
        btnUpgrade.setEnabled(false);
        showLoading(2);
        mAntsCamera.connect();
        mAntsCamera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse<SMsgAVIoctrlDeviceInfoResp>() {
            @Override
            public void onResult(SMsgAVIoctrlDeviceInfoResp object) {
                onDeviceInfo(object);
            }

            @Override
            public void onError(int errorCode) {
                // A failed query only hides loading and re-enables the button, so the user can tap
                // again.
                dismissLoading(2);
                btnUpgrade.setEnabled(true);
            }

            public void onDeviceInfo(SMsgAVIoctrlDeviceInfoResp deviceInfoResp) {
                dismissLoading(2);
                if(deviceInfoResp.interface_version >= 1 && deviceInfoResp.update_without_tf == 1) {//可以不插TF卡
                    mAllowUpdateWithoutTf = true;
                    doRollback();
                } else {//不允许不插TF卡
                    // Example: total 0 or free 0 shows the insert-SD-card message, re-enables the
                    // button, and no rollback is offered.
                    if(deviceInfoResp.total <= 0 || deviceInfoResp.free <= 0){
                        getHelper().showMessage(R.string.please_insert_sdcard);
                        btnUpgrade.setEnabled(true);
                    } else {
                        doRollback();
                    }
                }
            }
        });
    }

    /**
     * Same check as the rollback path, with one extra rule first: when the update info says
     * needSdCard == 1, a card is required even if the device allows updating without one.
     */
    private void checkSDCardInfoAndDoUpgrade() {
        btnUpgrade.setEnabled(false);
        showLoading(2);
        mAntsCamera.connect();
        mAntsCamera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse<SMsgAVIoctrlDeviceInfoResp>() {
            @Override
            public void onResult(SMsgAVIoctrlDeviceInfoResp object) {
                onDeviceInfo(object);
            }

            @Override
            public void onError(int errorCode) {
                dismissLoading(2);
                btnUpgrade.setEnabled(true);
            }

            public void onDeviceInfo(SMsgAVIoctrlDeviceInfoResp deviceInfoResp) {
                dismissLoading(2);
                // Example: needSdCard 1, update_without_tf 1, free 0 shows the message and
                // returns, so doUpgrade is not reached although the device capability alone would
                // allow it.
                if(mDeviceUpdateInfo.needSdCard == 1){
                    if(deviceInfoResp.total <= 0 || deviceInfoResp.free <= 0){
                        getHelper().showMessage(R.string.please_insert_sdcard);
                        btnUpgrade.setEnabled(true);
                        return;
                    }
                }
                if(deviceInfoResp.interface_version >= 1 && deviceInfoResp.update_without_tf == 1) {//可以不插TF卡
                    mAllowUpdateWithoutTf = true;
                    doUpgrade();
                } else {//不允许不插TF卡
                    if(deviceInfoResp.total <= 0 || deviceInfoResp.free <= 0){
                        getHelper().showMessage(R.string.please_insert_sdcard);
                        btnUpgrade.setEnabled(true);
                    } else {
                        doUpgrade();
                    }
                }
            }
        });
    }

    /**
     * One poll. M20Mi devices ask the update server for download status; other devices ask the
     * camera for device info, whose update_progress and update_stat carry progress and outcome.
     */
    private void doGetUpgradeInfo() {
        if (mDevice.isM20Mi()) {
            HttpClientFactory.getClient(mDevice.isM20Mi()).checkDeviceUpdate(mDevice.model, mDevice.showDid, mDevice.productId,
                    mDeviceUpdateInfo.channel, mDeviceUpdateInfo.branch, mDevice.UID, mDeviceUpdateInfo.currentVersion,
                    new ResultCallback<DeviceUpdateInfo>() {
                        @Override
                        public void onResult(int code, DeviceUpdateInfo deviceUpdateInfo) {
                            // Ignores replies that arrive after the activity is finishing or after
                            // the tracked upgrade has ended and the dialog was cleared.
                            if (isFinishing() || mProgressDialog == null) {
                                return;
                            }
                            int newProgress = -1;
                            // Completion happens on the poll after the one that reached 100
                            // percent, whatever that later reply contains, so the dialog shows 100
                            // for one interval first.
                            if (progress == 100) {
                                getUpgradeInfoErrorCount = 0;
                                doUpgradeImmediately();
                            } else {
                                if (deviceUpdateInfo != null && deviceUpdateInfo.valid) {
                                    // Example: status "downloading" with percent 45 sets progress
                                    // to 45; "downloaded" or "installing" sets 100; any other
                                    // status, an out-of-range percent, or an invalid reply leaves
                                    // newProgress at -1 and counts an error.
                                    boolean isDownloading = "downloading".equals(deviceUpdateInfo.status) && deviceUpdateInfo.percent >= 0 && deviceUpdateInfo.percent <= 100;
                                    if (isDownloading) {
                                        newProgress = deviceUpdateInfo.percent;
                                    } else if ("downloaded".equals(deviceUpdateInfo.status) || "installing".equals(deviceUpdateInfo.status)) {
                                        newProgress = 100;
                                    }
                                }
                                if (newProgress != -1) {
                                    progress = newProgress;
                                    mProgressDialog.setProgress(progress);
                                } else {
                                    getUpgradeInfoErrorCount++;
                                }
                                // Example: three replies without usable status over the whole
                                // download call doDownloadFailed, which also stops the polling
                                // loop.
                                if (getUpgradeInfoErrorCount >= 3) {
                                    doDownloadFailed();
                                }
                            }
                        }

                        @Override
                        public void onResult(int errorCode, Bundle resultData) {
                            if (isFinishing() || mProgressDialog == null) {
                                return;
                            }
                            getUpgradeInfoErrorCount++;
                            if (getUpgradeInfoErrorCount >= 3) {
                                doDownloadFailed();
                            }
                        }
                    });
        } else {
            mAntsCamera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse<SMsgAVIoctrlDeviceInfoResp>() {
                @Override
                public void onResult(SMsgAVIoctrlDeviceInfoResp object) {
                    onDeviceInfo(object);
                }

                @Override
                public void onError(int errorCode) {
                    // On this path an error only re-enables the button; no error is counted, and
                    // polling goes on because the runnable has already reposted itself.
                    btnUpgrade.setEnabled(true);
                }

                public void onDeviceInfo(SMsgAVIoctrlDeviceInfoResp deviceInfoResp) {
                    // Stored even when zero, but the dialog is only moved for positive values.
                    progress = deviceInfoResp.update_progress;
                    if (deviceInfoResp.update_progress > 0 && mProgressDialog != null) {
                        mProgressDialog.setProgress(deviceInfoResp.update_progress);
                    }

                    // Here the camera's own state decides the outcome directly: finished completes
                    // the upgrade, failed ends it, and any other value waits for the next poll.
                    if (deviceInfoResp.update_stat == STATE_DOWNLOAD_FINISHED) {
                        doUpgradeImmediately();
                    } else if (deviceInfoResp.update_stat == STATE_DOWNLOAD_FAILED) {
                        doDownloadFailed();
                    }
                }
            });
        }
    }

    /**
     * Ends a failed download inside a runnable passed to doInUI: stops polling, records failure
     * for onPause, re-enables the button, closes the progress dialog and shows an alert.
     */
    public void doDownloadFailed() {
        doInUI(new Runnable() {
            @Override
            public void run() {
                getHandler().removeCallbacks(getUpgradeInfoRunnable);
                isDownloadSuccess = false;
                btnUpgrade.setEnabled(true);
                // dismissAllowingStateLoss lets the dialog close even after the activity state was
                // saved; clearing the field then makes later poll replies return early.
                if (mProgressDialog != null && mProgressDialog.isVisible()) {
                    mProgressDialog.dismissAllowingStateLoss();
                    mProgressDialog = null;
                }
                getHelper().showAlertDialog(R.string.upgrade_download_failed, R.string.ok, null);
            }

        });
    }

    /**
     * Passed to doInUI with a 500 ms delay. Clears the stored update flag and resets the prompt
     * time, both keyed by camera UID, stops polling, records success, shows 100 before closing the
     * dialog, then offers a reboot.
     */
    public void doUpgradeImmediately() {
        doInUI(new Runnable() {
            @Override
            public void run() {
                getHelper().putBoolean("NEED_UPDATE" + mAntsCamera.getUID(), false);
                getHelper().putLong("UPDATE_UPGRADE_PROMPT_TIME" + mAntsCamera.getUID(), 0L);
                getHandler().removeCallbacks(getUpgradeInfoRunnable);
                isDownloadSuccess = true;
                if (mProgressDialog != null && mProgressDialog.isVisible()) {
                    mProgressDialog.setProgress(100);
                    mProgressDialog.dismissAllowingStateLoss();
                    mProgressDialog = null;
                }
                // mAllowUpdateWithoutTf is set only by the SD-card checks; when it stayed false on
                // a non-M20Mi device the prompt is a confirm dialog whose cancel re-enables the
                // button, otherwise an alert with only an OK button.
                if (!mAllowUpdateWithoutTf && !mDevice.isM20Mi()){//如果不允许无TF卡更新 提示用户插入TF卡
                    getHelper().showConfirmDialog(R.string.sure_to_reboot_upgrade_tf, new DialogButtonListener() {
                        @Override
                        public void onPositiveClick(SimpleDialogFragment simpleDialogFragment) {
                            doRebootDevice();//发送重启命令
                            getHelper().showToast(R.string.reboot_message_send_success);
                        }

                        @Override
                        public void onNegativeClick(SimpleDialogFragment simpleDialogFragment) {
                            // Declining leaves the downloaded firmware uninstalled until the
                            // device reboots; the button is usable again.
                            btnUpgrade.setEnabled(true);
                        }
                    });
                } else {
                    getHelper().showAlertDialog(R.string.sure_to_reboot_upgrade, R.string.ok, new DialogButtonListener() {
                        @Override
                        public void onPositiveClick(SimpleDialogFragment simpleDialogFragment) {
                            doRebootDevice();//发送重启命令
                            getHelper().showToast(R.string.reboot_message_send_success);
                        }

                        @Override
                        public void onNegativeClick(SimpleDialogFragment simpleDialogFragment) {
                        }
                    });
                }

            }

        }, 500);
    }

    /**
     * Sends the reboot command without waiting for a reply, then returns to MainActivity:
     * CLEAR_TOP with SINGLE_TOP removes activities above an existing MainActivity and reuses that
     * instance, and finish closes this screen.
     */
    protected void doRebootDevice() {
        mAntsCamera.getCommandHelper().rebootDevice();

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);

        finish();
    }

    /**
     * Asks for confirmation, then sends setVersionRecover. A result of 1 returns to MainActivity
     * the same way doRebootDevice does; other results are only logged, and command errors show an
     * alert. Cancelling re-enables the button.
     */
    protected void doRollback() {
        getHelper().showConfirmDialog(R.string.camera_add_hint80, new DialogButtonListener() {
            @Override
            public void onPositiveClick(SimpleDialogFragment simpleDialogFragment) {
                mAntsCamera.getCommandHelper().setVersionRecover(new CameraCommandHelper.OnCommandResponse<SMsgAVIoctrlVersionRecoverResp>() {
                    @Override
                    public void onResult(SMsgAVIoctrlVersionRecoverResp object) {
                        onRecoverResult(object);
                    }

                    @Override
                    public void onError(int errorCode) {
                        AntsLog.d(TAG, "setVersionRecover onError=" + errorCode);
                        getHelper().showAlertDialog(R.string.recover_download_failed, R.string.ok, new DialogButtonListener() {
                            @Override
                            public void onPositiveClick(SimpleDialogFragment simpleDialogFragment) {

                            }

                            @Override
                            public void onNegativeClick(SimpleDialogFragment simpleDialogFragment) {

                            }
                        });
                    }

                    public void onRecoverResult(SMsgAVIoctrlVersionRecoverResp info) {
                        AntsLog.d(TAG, "setVersionRecover getResult=" + info.getResult());
                        if (info.getResult() == 1) {
                            Intent intent = new Intent(CameraUpgradeActivity.this, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
            }

            @Override
            public void onNegativeClick(SimpleDialogFragment simpleDialogFragment) {
                btnUpgrade.setEnabled(true);
            }
        });
    }

    /**
     * After confirmation, M20Mi devices call getDeviceOwner on the server and get shorter poll
     * intervals, while other devices receive the firmware URL in an upgrade command. Neither reply
     * is awaited: the progress dialog opens, counters reset, the first poll is scheduled, and
     * isButtonClicked makes onPause report the result.
     */
    protected void doUpgrade() {
        getHelper().showConfirmDialog(R.string.sure_to_camera_upgrade, new DialogButtonListener() {
            @Override
            public void onPositiveClick(SimpleDialogFragment simpleDialogFragment) {
                if (mDevice.isM20Mi()) {
                    HttpClientFactory.getClient(mDevice.isM20Mi()).getDeviceOwner(mDevice.DID, mDevice.productId, new ResultCallback<String>() {
                        @Override
                        public void onResult(int errorCode, String info) {
                        }

                        @Override
                        public void onResult(int errorCode, Bundle errorDesc) {
                        }
                    });
                    firstCheckInterval = 3 * 1000;//M20mi第一次间隔
                    continueCheckInterval = 1500;
                } else {
                    mAntsCamera.getCommandHelper().doSendUpgradeCommand(mDeviceUpdateInfo.firmwareUrl, new CameraCommandHelper.OnCommandResponse<SMsgAVIoctrlDeviceInfoResp>() {
                        @Override
                        public void onResult(SMsgAVIoctrlDeviceInfoResp deviceInfoResp) {
                            onDeviceInfo(deviceInfoResp);
                        }

                        @Override
                        public void onError(int errorCode) {

                        }

                        public void onDeviceInfo(SMsgAVIoctrlDeviceInfoResp deviceInfoResp) {
                        }
                    });
                    firstCheckInterval = 5 * 1000;
                    continueCheckInterval = 2 * 1000;
                }

                StatisticHelper.reportClickEvent(CameraUpgradeActivity.this, StatisticHelper.ClickEvent.UPGRADE);
                mProgressDialog = CameraUpgradeProgressFragment.createDialog(100);
                mProgressDialog.show(getSupportFragmentManager(), "progress");
                // Keeps the dialog from closing on an outside touch; it is closed only by
                // completion or failure.
                mProgressDialog.setCanceledOnTouchOutside(false);

                // Resetting progress matters on the M20Mi path, where a leftover 100 from an
                // earlier run would complete the new upgrade on its first poll.
                progress = 0;
                getUpgradeInfoErrorCount = 0;
                //firstCheckInterval后开始查询升级进度
                getHandler().removeCallbacks(getUpgradeInfoRunnable);
                getHandler().postDelayed(getUpgradeInfoRunnable, firstCheckInterval);
                isButtonClicked = true;
            }

            @Override
            public void onNegativeClick(SimpleDialogFragment simpleDialogFragment) {
                btnUpgrade.setEnabled(true);
            }
        });
    }

    /**
     * Asks the server for the newest version using the current channel, branch and version. Only
     * code 20000 with a non-null body is taken as success; every other outcome clears the update
     * fields to "no update" so setVersionData shows the up-to-date state.
     */
    private void getNewVersion() {
        HttpClientFactory.getClient(mDevice.isM20Mi()).checkDeviceUpdate(mDevice.model, mDevice.showDid, mDevice.productId,
                mDeviceUpdateInfo.channel, mDeviceUpdateInfo.branch, mDevice.UID, mDeviceUpdateInfo.currentVersion,
                new ResultCallback<DeviceUpdateInfo>() {
                    @Override
                    public void onResult(int errorCode, Bundle resultData) {
                        dismissLoading(1);
                        getHelper().showToast(R.string.fail_to_get_newest_version);
                        mDeviceUpdateInfo.hasUpdate = false;
                        mDeviceUpdateInfo.isAvailable = false;
                        mDeviceUpdateInfo.newVersion = "";
                        mDeviceUpdateInfo.memo = "";
                        mDeviceUpdateInfo.firmwareUrl = "";
                        setVersionData();
                    }

                    @Override
                    public void onResult(int errorCode, DeviceUpdateInfo info) {
                        dismissLoading(1);
                        if (errorCode == 20000 && info != null) {
                            mDeviceUpdateInfo.hasUpdate = info.hasUpdate;
                            mDeviceUpdateInfo.isAvailable = info.isAvailable;
                            mDeviceUpdateInfo.newVersion = info.newVersion;
                            mDeviceUpdateInfo.memo = info.memo;
                            mDeviceUpdateInfo.memoJson = info.memoJson;
                            mDeviceUpdateInfo.firmwareUrl = info.firmwareUrl;
                        } else {
                            getHelper().showToast(R.string.fail_to_get_newest_version);
                            mDeviceUpdateInfo.hasUpdate = false;
                            mDeviceUpdateInfo.isAvailable = false;
                            mDeviceUpdateInfo.newVersion = "";
                            mDeviceUpdateInfo.memo = "";
                            mDeviceUpdateInfo.memoJson = "";
                            mDeviceUpdateInfo.firmwareUrl = "";
                        }
                        setVersionData();
                    }
                });
    }

    /**
     * Reads the camera's previous firmware version into preVersion, then continues the chain with
     * getNewVersion; an error only hides loading, so the chain stops there and setVersionData is
     * not reached.
     */
    private void getPreVersion() {
        mAntsCamera.getCommandHelper().getPreVersion(new CameraCommandHelper.OnCommandResponse<String>() {
            @Override
            public void onResult(String object) {
                onVersion(object);
            }

            @Override
            public void onError(int errorCode) {
                AntsLog.i(TAG, "getPreVersion-onError =" + errorCode);
                dismissLoading(1);
            }

            public void onVersion(String version) {
                AntsLog.i(TAG, "getPreVersion-onResult:" + version);
                mDeviceUpdateInfo.preVersion = version;
                getNewVersion();
            }
        });
    }

    /**
     * Builds the screen from mDeviceUpdateInfo and sets the flags onClick relies on. The
     * silent-upgrade row shows when silentUpgrade > 0 and the device is not H30, checked when the
     * value is 2. A ja-JP locale with a memoJson shows the Japanese entry; every other case shows
     * the plain memo.
     */
    private void setVersionData() {
        //版本升级信息展示
        //设备版本是否可以静默升级
        if (mDeviceUpdateInfo.silentUpgrade > 0 && !mDevice.isDeviceH30()) {
            llSilentUpgrade.setVisibility(View.VISIBLE);
            swSilentUpgrade.setChecked(mDeviceUpdateInfo.silentUpgrade == 2);
        } else {
            llSilentUpgrade.setVisibility(View.GONE);
        }
        TextView tvMemo = (TextView) findViewById(R.id.tvCameraUpgradeMemo);
        if (mDeviceUpdateInfo.memoJson.equals("")) {
            tvMemo.setText(mDeviceUpdateInfo.memo);
        } else {
            MultiLanguageMessage multiLanguageMemo = new MultiLanguageMessage(mDeviceUpdateInfo.memoJson);
            if (RegionConfig.resolveLocaleTag().equals("ja-JP")) {
                tvMemo.setText(multiLanguageMemo.messages.get("ja-JP"));
            } else {
                tvMemo.setText(mDeviceUpdateInfo.memo);
            }
        }
        tvMemo.setMovementMethod(ScrollingMovementMethod.getInstance());

        TextView tvCurrentVersion = (TextView) findViewById(R.id.tvCurrentVersionNo);
        tvCurrentVersion.setText(mDeviceUpdateInfo.currentVersion);
        TextView tvNewVersion = (TextView) findViewById(R.id.tvNewVersionNo);

        mDeviceUpdateInfo.rollbackSupported = false;

        AntsLog.d(TAG, mDeviceUpdateInfo.toString());

        // With a known current version: hasUpdate puts the screen in upgrade mode (isUpdate true,
        // isNewVersion false); an empty new version or an identical string puts it in up-to-date
        // mode (both true); otherwise the flags keep their earlier values.
        if (!TextUtils.isEmpty(mDeviceUpdateInfo.currentVersion)) {
            if (mDeviceUpdateInfo.hasUpdate) {
                txtTitle.setText(R.string.camera_add_hint72);
                tvUpgradeLabel.setText(R.string.update_version_latestNo);
                tvCurrentVersion.setText(mDeviceUpdateInfo.currentVersion);
                tvNewVersion.setText(mDeviceUpdateInfo.newVersion);
                btnUpgrade.setText(R.string.camera_version_update);
                isUpdate = true;
            } else if (TextUtils.isEmpty(mDeviceUpdateInfo.newVersion) || (mDeviceUpdateInfo.currentVersion.compareTo(mDeviceUpdateInfo.newVersion) == 0)) {
                txtTitle.setText(R.string.update_version_hint_latestAlready);
                tvUpgradeLabel.setText(R.string.history_version);
                tvCurrentVersion.setText(mDeviceUpdateInfo.currentVersion);
                tvNewVersion.setText(mDeviceUpdateInfo.currentVersion);
                btnUpgrade.setText(R.string.camera_version_update);
                TextView tvMemoNoUpdate = (TextView) findViewById(R.id.mTvUpdateReleaseNoteContent);
                tvMemoNoUpdate.setText(R.string.camera_add_hint77);
                isNewVersion = true;
                isUpdate = true;
            }
            btnUpgrade.setVisibility(View.VISIBLE);
            btnUpgrade.setOnClickListener(this);
        } else {
            tvNewVersion.setText(mDeviceUpdateInfo.newVersion);
            if (!mDeviceUpdateInfo.hasUpdate) {
                TextView tvUpgradeLabel = (TextView) findViewById(R.id.tvUpgradeLabel);
                tvUpgradeLabel.setText(R.string.update_version_latestNo);
            } else {
                isUpdate = true;
                isNewVersion = false;
                btnUpgrade.setVisibility(View.VISIBLE);
            }
            btnUpgrade.setText(R.string.camera_version_update);
            btnUpgrade.setOnClickListener(this);
        }

        //本地版本不低于后台推送的版本时，隐藏升级按钮
        if (!TextUtils.isEmpty(mDeviceUpdateInfo.currentVersion) && !TextUtils.isEmpty(mDeviceUpdateInfo.newVersion)) {
            try {
                // When the current version is equal to or above the new one by numeric segment
                // order, the button is hidden and the screen is treated as up to date.
                if (CameraUtil.compareVersion(mDeviceUpdateInfo.currentVersion, mDeviceUpdateInfo.newVersion) >= 0) {
                    txtTitle.setText(R.string.update_version_hint_latestAlready);
                    tvUpgradeLabel.setText(R.string.history_version);
                    tvCurrentVersion.setText(mDeviceUpdateInfo.currentVersion);
                    tvNewVersion.setText(mDeviceUpdateInfo.currentVersion);
                    btnUpgrade.setText(R.string.camera_version_update);
                    isNewVersion = true;
                    isUpdate = true;
                    TextView tvUpgradeLabel = (TextView) findViewById(R.id.tvUpgradeLabel);
                    tvUpgradeLabel.setText(R.string.update_version_latestNo);
                    if (!RegionConfig.resolveLocaleTag().equals("ja-JP"))
                        tvMemo.setText("");
                    btnUpgrade.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                AntsLog.E("parse info error " + e.toString());
            }
        }

        //TF卡版本升级，当TF卡不存在或损坏时，不可升级
        if (mDeviceUpdateInfo.needSdCard == 1) {
            SMsgAVIoctrlDeviceInfoResp deviceInfoResp = mAntsCamera.getCameraInfo().deviceInfo;
            if (deviceInfoResp.total <= 0 || deviceInfoResp.free <= 0) {
                txtTitle.setText(R.string.update_version_hint_latestAlready);
                tvUpgradeLabel.setText(R.string.history_version);
                tvCurrentVersion.setText(mDeviceUpdateInfo.currentVersion);
                tvNewVersion.setText(mDeviceUpdateInfo.currentVersion);
                btnUpgrade.setText(R.string.camera_version_update);
                isNewVersion = true;
                isUpdate = true;
                TextView tvUpgradeLabel = (TextView) findViewById(R.id.tvUpgradeLabel);
                tvUpgradeLabel.setText(R.string.update_version_latestNo);
                if (!RegionConfig.resolveLocaleTag().equals("ja-JP"))
                    tvMemo.setText("");
                btnUpgrade.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Plain alert telling the user the firmware is already the latest; both buttons only close it.
     */
    private void showIsNewVersionDialog() {
        getHelper().showAlertDialog(R.string.update_version_hint_latestAlready, R.string.ok, new DialogButtonListener() {
            @Override
            public void onPositiveClick(SimpleDialogFragment simpleDialogFragment) {

            }

            @Override
            public void onNegativeClick(SimpleDialogFragment simpleDialogFragment) {

            }
        });
    }

    /**
     * Keeps the screen on for the whole upgrade, looks up the device by the "uid" extra, then
     * opens and connects its camera. Without a "bundle" extra it runs the query chain: device info
     * (silent-upgrade state, branch, rollback flag), then camera version, then previous version,
     * then server check, ending in setVersionData. Loading indicator 1 stays up until that chain
     * ends or one step fails.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                , WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_camera_upgrade);
        setTitle(R.string.update_version1);
        String uid = getIntent().getStringExtra("uid");
        mDevice = DevicesManager.getInstance().getDeviceByUid(uid);
        mAntsCamera = AntsCameraManagerProxy.openCamera(mDevice.toP2PDevice());
        mAntsCamera.connect();
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        tvUpgradeLabel = (TextView) findViewById(R.id.tvUpgradeLabel);
        llSilentUpgrade = (LabelLayout) findView(R.id.llSilentUpgrade);
        llSilentUpgrade.setOnClickListener(this);
        llSilentUpgrade.setVisibility(mDevice.isDeviceH30() ? View.GONE : View.VISIBLE);
        swSilentUpgrade = (zjSwitch) llSilentUpgrade.getIndicatorView();
        swSilentUpgrade.setOnSwitchChangedListener(this);
        btnUpgrade = (Button) findView(R.id.btnUpgrade);
        isNewVersion = false;
        isUpdate = false;
        // The parcelled update info skips every device and server query and fills the screen at
        // once.
        if (getIntent().hasExtra("bundle")) {
            mDeviceUpdateInfo = getIntent()
                    .getBundleExtra("bundle")
                    .getParcelable("CAMERA_UPDATE_INFO_PARCELABLE");
            setVersionData();
        } else {
            showLoading(1);
            mAntsCamera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse<SMsgAVIoctrlDeviceInfoResp>() {
                @Override
                public void onResult(SMsgAVIoctrlDeviceInfoResp object) {
                    onDeviceInfo(object);
                }

                @Override
                public void onError(int errorCode) {
                    // On this error setVersionData is not run, so the upgrade button gets no click
                    // listener and the views keep their layout defaults.
                    dismissLoading(1);
                }

                public void onDeviceInfo(SMsgAVIoctrlDeviceInfoResp deviceInfoResp) {
                    mDeviceUpdateInfo.silentUpgrade = deviceInfoResp.v2_silent_upgrade;
                    mDeviceUpdateInfo.branch = CameraUtil.getRegionBranch();
                    mDeviceUpdateInfo.rollbackSupported = deviceInfoResp.v2_extend_version_rollback > 0;
                    mAntsCamera.getCommandHelper().doGetCameraVersion(new CameraCommandHelper.OnCommandResponse<String>() {
                        @Override
                        public void onResult(String object) {
                            onVersion(object);
                        }

                        // A version read failure skips the previous-version and server steps and
                        // shows the screen as having no update.
                        @Override
                        public void onError(int errorCode) {
                            dismissLoading(1);
                            getHelper().showToast(R.string.fail_to_get_newest_version);
                            mDeviceUpdateInfo.newVersion = "";
                            mDeviceUpdateInfo.memo = "";
                            mDeviceUpdateInfo.hasUpdate = false;
                            setVersionData();
                        }

                        public void onVersion(String version) {
                            // Also stores the version on the camera's cached info, so other code
                            // reading that object sees the same value.
                            mAntsCamera.getCameraInfo().firmwareVersion = version;
                            mDeviceUpdateInfo.currentVersion = version;
                            getPreVersion();
                        }
                    });
                }
            });

        }
    }

    /**
     * Removes any pending poll so the handler does not run it after this activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        getHandler().removeCallbacks(getUpgradeInfoRunnable);
    }

    /**
     * Reports the upgrade outcome on every pause once an upgrade was started, including pauses
     * while the download is still running and isDownloadSuccess is false.
     */
    @Override
    protected void onPause() {
        if (isButtonClicked) {
            StatisticHelper.reportCameraUpdateResult(this, isDownloadSuccess, mDevice.model, progress);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Example: hasUpdate true sets isUpdate and clears isNewVersion, so a tap runs the SD-card
     * check and then the upgrade; an up-to-date screen shows the "already latest" dialog instead.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnUpgrade:
                if (isUpdate && !isNewVersion) {
                    checkSDCardInfoAndDoUpgrade();
                } else if (isUpdate && isNewVersion) {
                    showIsNewVersionDialog();
                } else if (mDeviceUpdateInfo.rollbackSupported) {
                    checkSDCardInfoAndDoRollback();
                } else {
                    showIsNewVersionDialog();
                }
                break;
            case R.id.llSilentUpgrade:
                // Tapping the row acts like flipping the switch by passing the inverted current
                // state.
                onSwitchChanged(swSilentUpgrade, !swSilentUpgrade.isChecked());
                break;
            default:
                break;
        }
    }

    /**
     * Sends 2 for on and 1 for off, the same coding setVersionData reads back. The switch is
     * updated at once without waiting for the camera, and both the reply and any error are not
     * acted on.
     */
    @Override
    public void onSwitchChanged(zjSwitch zjSwitch, boolean isChecked) {
        if (zjSwitch == swSilentUpgrade) {
            AntsLog.d(TAG, "silentUpgrade status:" + isChecked);
            mAntsCamera.getCommandHelper().setSilentUpgrade(isChecked ? 2 : 1, new CameraCommandHelper.OnCommandResponse<SMsgAVIoctrlDeviceInfoResp>() {
                @Override
                public void onResult(SMsgAVIoctrlDeviceInfoResp object) {
                    onDeviceInfo(object);
                }

                @Override
                public void onError(int errorCode) {

                }

                public void onDeviceInfo(SMsgAVIoctrlDeviceInfoResp info) {
                    //设置静默升级的结果无需处理
                }
            });

            swSilentUpgrade.setChecked(isChecked);
        }
    }
}
