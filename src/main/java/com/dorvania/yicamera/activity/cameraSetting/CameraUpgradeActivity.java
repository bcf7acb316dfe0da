/*
 * Shows a camera's current and newest firmware versions and runs a firmware upgrade on it. Version
 * data comes either from an "UPDATE_MESSAGE" bundle in the intent, or from asking the camera for
 * its device info and version and then querying the server. Pressing upgrade first checks the
 * camera's card or no-card permission, then asks for confirmation and sends the upgrade command
 * with mStrUpdateUrl. After that a Timer polls the camera for progress until it reports the
 * package downloaded, and a reboot prompt returns to MainActivity. mStrUpdateUrl,
 * mAllowUpdateWithoutTf, timer and mProgressDialog are shared between these asynchronous
 * callbacks.
 */
package com.dorvania.yicamera.activity.cameraSetting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.fragment.CameraUpgradeProgressFragment;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.dorvania.yicamera.http.HttpClient;
import com.dorvania.yicamera.listener.SimpleDialogClickListener;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraManage;
import com.syvolin.camera.sdk.CameraCommandHelper;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;

public class CameraUpgradeActivity extends SimpleBarRootActivity implements View.OnClickListener{
    /**
     * Filled from the camera's device info or the bundle, and sent to the server together with
     * currentVersion when asking for the newest version.
     */
    private String sname;
    private String currentVersion;
    /**
     * Download path handed to the camera with the upgrade command; it stays unset unless the
     * bundle or a successful server reply assigns it.
     */
    private String mStrUpdateUrl;
    private AntsCamera mAntsCamera;
    private DeviceInfo mDevice;
    private CameraUpgradeProgressFragment mProgressDialog;
    /**
     * Created only when the upgrade is confirmed; cancelled and nulled on send error, on download
     * completion and in onDestroy.
     */
    private Timer timer;
    /**
     * Set by the storage check and read later to choose which reboot dialog is shown.
     */
    private boolean mAllowUpdateWithoutTf = false;
    private Button btnUpgrade;
    private boolean isButtonClicked = false; // 是否点击了升级按钮
    private boolean isDownloadSuccess = false; // 升级固件是否已下载完成
    /**
     * Raw update_progress from the latest poll, reported to statistics in onPause.
     */
    private int progress; // 升级进度
    private boolean isPaused = false; // 当前页面是否已暂停

    /**
     * Compared with the camera's update_stat; any other value keeps the polling going.
     */
    private final static int STATE_DOWNLOADED = 2;//升级包已下载

    public CameraUpgradeActivity() {
        sname = "";
        currentVersion = "";
        mAllowUpdateWithoutTf = false;
        isButtonClicked = false;
        isDownloadSuccess = false;
        isPaused = false;
    }

    /**
     * Expects a "uid" extra naming a device known to DevicesManager, and connects the camera
     * before any command is sent on it.
     */
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().setFlags(128, 128);
        setContentView(R.layout.activity_camera_upgrade);
        setTitle(R.string.camera_upgrade);
        String uid = getIntent().getStringExtra("uid");
        mDevice = DevicesManager.getInstance().findDeviceByUID(uid);
        mAntsCamera = AntsCameraManage.getAntsCamera(mDevice.toP2PDevice());
        mAntsCamera.connect();
        btnUpgrade = (Button) findView(R.id.btnUpgrade);
        // Reuses the bundle variable: with no UPDATE_MESSAGE bundle the version data is fetched
        // live, otherwise it is read from the bundle and no network query is made.
        bundle = getIntent().getBundleExtra("UPDATE_MESSAGE");
        if (bundle == null) {
            showLoading(1);
            // Chained lookups: device info supplies sname, then the camera version, then
            // getNewVersion queries the server. An error at either camera step shows the failure
            // and hides the upgrade button by passing needUpdate false.
            mAntsCamera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {

                public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp deviceInfo) {
                    sname = deviceInfo.getSName();
                    mAntsCamera.getCommandHelper().doGetCameraVersion(new CameraCommandHelper.OnCommandResponse<String>() {

                        public void onResult(String result) {
                            CameraUpgradeActivity.this.currentVersion = result;
                            getNewVersion();
                        }

                        public void onError(int errorCode) {
                            dismissLoading(1);
                            getHelper().showMessage(R.string.fail_to_get_newest_version);
                            // currentVersion has not been assigned on this path, so the
                            // current-version label shows the field's existing value.
                            setVersionData(CameraUpgradeActivity.this.currentVersion, "", "", false);
                        }
                    });
                }

                public void onError(int errorCode) {
                    dismissLoading(1);
                    getHelper().showMessage(R.string.fail_to_get_newest_version);
                    setVersionData(CameraUpgradeActivity.this.currentVersion, "", "", false);
                }
            });
            // Ends onCreate so the bundle-reading code below runs only when the bundle exists.
            return;
        }
        sname = bundle.getString("sname");
        currentVersion = bundle.getString("currentVersion");
        String strNewVersion = bundle.getString("strNewVersion");
        String strMessage = bundle.getString("strMessage");
        boolean needUpdate = bundle.getBoolean("needUpdate");
        mStrUpdateUrl = bundle.getString("downloadPath");
        setVersionData(currentVersion, strNewVersion, strMessage, needUpdate);
    }

    /**
     * Statistics are sent only once an upgrade has been confirmed. isPaused is set so that a
     * finished download arriving in the background does not open the reboot dialog.
     */
    protected void onPause() {
        if (isButtonClicked) {
            StatisticHelper.onUpdateFinish(this, isDownloadSuccess, progress);
        }
        super.onPause();
        isPaused = true;
    }

    protected void onResume() {
        super.onResume();
        isPaused = false;
    }

    /**
     * Stops polling so the timer thread does not keep querying the camera after the screen is
     * gone.
     */
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    /**
     * When needUpdate is false, it hides the current-version row and the upgrade button and shows
     * the latest-version label; otherwise it shows the button and registers this activity as its
     * click listener.
     */
    private void setVersionData(String currentVersion, String strNewVersion, String strMessage, boolean needUpdate) {
        TextView tvCameraUpgradeMemo = (TextView) findViewById(R.id.tvCameraUpgradeMemo);
        tvCameraUpgradeMemo.setText(strMessage);
        TextView tvCurrentVersionNo = (TextView) findViewById(R.id.tvCurrentVersionNo);
        tvCurrentVersionNo.setText(currentVersion);
        TextView tvNewVersionNo = (TextView) findViewById(R.id.tvNewVersionNo);
        tvNewVersionNo.setText(strNewVersion);
        if (!needUpdate) {
            findViewById(R.id.rlCurrentVersion).setVisibility(View.GONE);
            findViewById(R.id.lineCurrentVersion).setVisibility(View.GONE);
            btnUpgrade.setVisibility(View.GONE);
            ((TextView)findViewById(R.id.tvUpgradeLabel)).setText(R.string.current_is_last_version);
        } else {
            btnUpgrade.setVisibility(View.VISIBLE);
            btnUpgrade.setOnClickListener(this);
        }
    }

    /**
     * Only the upgrade button is handled; other ids fall through.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnUpgrade: {
                checkSDCardInfoAndDoUpgrade();
                break;
            }

        }
    }

    /**
     * The button is disabled to stop a second concurrent upgrade. It is re-enabled on every path
     * that does not go on to the confirmation dialog: a command error or a missing card.
     */
    private void checkSDCardInfoAndDoUpgrade() {
        btnUpgrade.setEnabled(false);
        showLoading(2);
        mAntsCamera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {

            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp deviceInfo) {
                dismissLoading(2);
                // A camera reporting interface_version 1 and update_without_tf 1 may upgrade with
                // no card, and this choice is remembered for the reboot dialog.
                if (deviceInfo.interface_version >= 1 && deviceInfo.update_without_tf == 1) {
                    mAllowUpdateWithoutTf = true;
                    doUpgrade();
                    return;
                }
                // Otherwise a card must be present with space: for example total 0 or free 0 shows
                // the insert-card dialog instead.
                if (deviceInfo.total > 0 && deviceInfo.free > 0) {
                    doUpgrade();
                    return;
                } else {
                    getHelper().showDialog(R.string.please_insert_sdcard);
                    btnUpgrade.setEnabled(true);
                }

            }

            public void onError(int errorCode) {
                dismissLoading(2);
                btnUpgrade.setEnabled(true);
            }
        });
    }

    /**
     * Returns without showing a dialog if the activity is already finishing.
     */
    private void doUpgrade() {
        if (isFinishing()) {
            return;
        } else {
            getHelper().showDialog(R.string.sure_to_camera_upgrade, new SimpleDialogClickListener.SimpleListener() {
                // One polling task per confirmation listener; it runs on the Timer's background
                // thread, not the UI thread.
                private TimerTask task = new TimerTask() {
                    public void run() {
                        doGetUpgradeInfo();
                    }
                };

                // Cancelling the confirmation re-enables the button so the user can try again.
                public void onDialogLeftBtnClick(SimpleDialogFragment dialog) {
                    super.onDialogLeftBtnClick(dialog);
                    btnUpgrade.setEnabled(true);
                }

                public void onDialogRightBtnClick(SimpleDialogFragment dialog) {
                    // A successful reply is ignored, because progress comes from polling; only a
                    // send error is handled.
                    mAntsCamera.getCommandHelper().doSendUpgradeCommand(mStrUpdateUrl, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                        @Override
                        public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp obj) {

                        }

                        @Override
                        public void onError(int errorCode) {
                            // Posted to the UI thread because dialogs and the button are touched
                            // here; it also stops polling and closes the progress dialog.
                            doInUI(new Runnable() {
                                public void run() {
                                    if (timer != null) {
                                        timer.cancel();
                                        timer = null;
                                    }
                                    if (mProgressDialog != null) {
                                        mProgressDialog.dismissAllowingStateLoss();
                                    }
                                    btnUpgrade.setEnabled(true);
                                    getHelper().showMessage(R.string.failed_to_update_device);
                                }
                            }, 0);
                        }
                    });
                    timer = new Timer();
                    mProgressDialog = CameraUpgradeProgressFragment.createDialog(100);
                    // The first poll comes 5000 ms after confirmation, then one every 2000 ms: at
                    // 5 s, 7 s, 9 s and so on.
                    timer.scheduleAtFixedRate(task, 5000, 2000);
                    mProgressDialog.show(getSupportFragmentManager(), "progress");
                    // Marks the upgrade as started so onPause reports its outcome.
                    isButtonClicked = true;
                }
            });
            return;
        }
    }

    /**
     * Called on each timer tick, and each call sends one device-info request to the camera.
     */
    private void doGetUpgradeInfo() {
        mAntsCamera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {

            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp deviceInfo) {
                progress = deviceInfo.update_progress;
                // A progress of 0 is not pushed to the dialog, so it keeps its previous value.
                if (deviceInfo.update_progress > 0 && mProgressDialog != null) {
                    mProgressDialog.setProgress(deviceInfo.update_progress);
                }
                // On download completion, it shows 100%, clears this camera's NEED_UPDATE and
                // UPDATE_FIRST_DAY settings and cancels the timer before prompting, so no further
                // polls arrive.
                if (deviceInfo.update_stat == STATE_DOWNLOADED) {
                    mProgressDialog.setProgress(100);
                    getHelper().saveConfig("NEED_UPDATE" + mAntsCamera.getUID(), false);
                    getHelper().saveConfig("UPDATE_FIRST_DAY" + mAntsCamera.getUID(), -1);
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    doUpgradeImmediately();
                    isDownloadSuccess = true;
                }
            }

            // Poll errors are ignored; the next tick simply asks again.
            public void onError(int errorCode) {

            }
        });
    }

    /**
     * Runs on the UI thread after 500 ms. It closes the progress dialog, then shows no prompt at
     * all if the screen is paused.
     */
    public void doUpgradeImmediately() {
        doInUI(new Runnable() {
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isVisible()) {
                    mProgressDialog.dismissAllowingStateLoss();
                }
                if (isPaused) {
                    return;
                } else {
                    // The no-card variant has a single button, so the reboot cannot be declined
                    // there.
                    if (mAllowUpdateWithoutTf) {
                        getHelper().showSingleButtonDialog(R.string.sure_to_reboot_upgrade, R.string.ok, new SimpleDialogClickListener.SimpleListener() {
                            public void onDialogRightBtnClick(SimpleDialogFragment dialog) {
                                doRebootDevice();
                                getHelper().showMessage(R.string.reboot_message_send_success);
                            }
                        });
                        return;
                    }
                    // The card variant can be declined, which re-enables the upgrade button;
                    // accepting reboots and records an upgrade click.
                    getHelper().showDialog(R.string.sure_to_reboot_upgrade_tf, new SimpleDialogClickListener.SimpleListener() {
                        public void onDialogLeftBtnClick(SimpleDialogFragment dialog) {
                            super.onDialogLeftBtnClick(dialog);
                            btnUpgrade.setEnabled(true);
                        }

                        public void onDialogRightBtnClick(SimpleDialogFragment dialog) {
                            doRebootDevice();
                            getHelper().showMessage(R.string.reboot_message_send_success);
                            StatisticHelper.onClick(CameraUpgradeActivity.this, StatisticHelper.ClickEvent.UPGRADE);
                        }
                    });
                }
            }
        }, 500);
    }

    /**
     * Sends the reboot, then returns to MainActivity. CLEAR_TOP with SINGLE_TOP reuses an existing
     * MainActivity instance and drops the screens above it, and finish closes this one.
     */
    private void doRebootDevice() {
        mAntsCamera.getCommandHelper().rebootDevice();
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Asks the server for the newest version of this currentVersion and sname. A network failure,
     * or any reply whose code is not 20000, shows the failure message and hides the upgrade
     * button.
     */
    private void getNewVersion() {
        HttpClient httpClient = new HttpClient();
        httpClient.getDeviceNewestVersion(currentVersion, sname, new JsonHttpResponseHandler() {

            public void onFailure(int i, Header[] elements, String s, Throwable throwable) {
                super.onFailure(i, elements, s, throwable);
                dismissLoading(1);
                getHelper().showMessage(R.string.fail_to_get_newest_version);
                setVersionData(currentVersion, "", "", false);
            }

            public void onSuccess(int i, Header[] elements, JSONObject response) {
                super.onSuccess(i, elements, response);
                dismissLoading(1);
                if (response.optInt("code") == 20000) {
                    boolean bNeedUpdate = response.optBoolean("needUpdate");
                    String strNewVersion = response.optString("version");
                    String updateMessage = response.optString("message");
                    // Stored for doUpgrade, which sends it to the camera with the upgrade command.
                    mStrUpdateUrl = response.optString("downloadPath");
                    setVersionData(currentVersion, strNewVersion, updateMessage, bNeedUpdate);
                    return;
                }
                getHelper().showMessage(R.string.fail_to_get_newest_version);
                setVersionData(currentVersion, "", "", false);
            }
        });
    }
}
