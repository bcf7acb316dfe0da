/*
 * Drives a firmware upload through a bound local service and shows its progress. onCreate binds
 * UpdateFirmwareTcpService; once connected, the activity hands the service its handler and starts
 * a query, and from then on the service's messages arrive in handleMessage. That handler starts
 * the upload, moves the progress bar, and switches the screen to success or failure. A failure
 * stops the service's upload, query and message thread and shows a retry button that resets the
 * views and queries again. The failed and firmwareUpdated flags decide what back and the
 * navigation icon do, and onDestroy unbinds the service.
 */
package com.dorvania.yicamera.activity.user;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.service.UpdateFirmwareTcpService;
import com.dorvania.yicamera.util.WifiAdmin;
import com.dorvania.yicamera.view.UserFirmwareUpdatingView;
import com.syvolin.base.ui.DialogClickListener;
import com.syvolin.base.ui.DialogView;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.log.AntsLog;

public class UserBrushUpdateFirmwareActivity extends SimpleBarRootActivity {

    private Button nextButton;
    private Button retryButton;
    private TextView progressText;
    private TextView transferText;
    private TextView firmwareText;
    private TextView curWifiText;
    private ProgressBar uploadProgress;
    private UserFirmwareUpdatingView picView;
    /**
     * Set by showUpdateError and cleared by retry; while true, back and the navigation icon fall
     * through to the base behavior.
     */
    private boolean failed = false;
    private boolean uploading = false;
    /**
     * Set when the finish message arrives; after that, back and the navigation icon reopen the
     * main screen.
     */
    private boolean firmwareUpdated = false;
    /**
     * Null until onServiceConnected assigns it; of the handler cases, only the retry case checks
     * it for null before use.
     */
    private UpdateFirmwareTcpService tcpService;
    private boolean serviceBound;
    /**
     * Counts retry messages since the last reset; the retry case below shows the full cycle.
     */
    private int retryCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_brush_update_firmware);
        setTitle(R.string.user_brush_update_firmware_title);
        hideBaseLine(true);
        setBackground(R.color.white);
        nextButton = (Button)findView(R.id.btnNext);
        retryButton = (Button)findView(R.id.btnRetry);
        progressText = (TextView)findView(R.id.tvProgress);
        transferText = (TextView)findView(R.id.tvTransfer);
        uploadProgress = (ProgressBar)findView(R.id.pbUpload);
        firmwareText = (TextView)findView(R.id.tvFirmware);
        picView = (UserFirmwareUpdatingView)findView(R.id.ivPic);
        curWifiText = (TextView)findView(R.id.tvCurWifi);
        nextButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        // Only binding starts here; all upload work begins from the connection callback, not from
        // onCreate.
        bindUpdateService();
    }

    @Override
    protected void onDestroy() {
        unbindUpdateService();
        super.onDestroy();
    }

    private void bindUpdateService() {
        Intent intent = new Intent(this, UpdateFirmwareTcpService.class);
        AntsLog.i("UserBrushUpdateFirmwareActivity","bindService()");
        // Records whether the bind request was accepted, which is what lets onDestroy decide to
        // unbind even before the connection callback has run.
        serviceBound = bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    private void unbindUpdateService() {
        AntsLog.i("UserBrushUpdateFirmwareActivity","unBindService() start....");
        // unbindService throws if the connection was never bound, so the flag set from the
        // bindService result guards it.
        if (serviceBound) {
            AntsLog.i("UserBrushUpdateFirmwareActivity","unBindService() flag");
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    /**
     * Takes the service from the local binder and registers the handler, and only then calls
     * startQuery, so the activity is the receiver for the codes handled below.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AntsLog.i("UserBrushUpdateFirmwareActivity", "onServiceConnected()");
            serviceBound = true;
            tcpService =  ((UpdateFirmwareTcpService.LocalBinder) service).getService();
            tcpService.setHandler(handler);
            tcpService.startQuery();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            AntsLog.i("UserBrushUpdateFirmwareActivity", "onServiceDisconnected()");
        }
    };

    /**
     * Created during field initialisation on the main thread, so the no-argument Handler binds to
     * the main looper and handleMessage runs on the UI thread where views may be changed. what is
     * the code, arg1 a percent and obj a String.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Error: the animation is hidden, then showUpdateError stops the service work and
                // shows the failure views.
                case 0:
                    AntsLog.d("UserBrushUpdateFirmwareActivity", "MSG_ERR");
                    picView.hide();
                    showUpdateError((String)msg.obj);
                    break;
                case 1:
                    AntsLog.d("UserBrushUpdateFirmwareActivity", "MSG_CANCEL");
                    break;
                // On the start code, the activity itself tells the service to begin the upload.
                case 3:
                    AntsLog.d("UserBrushUpdateFirmwareActivity", "MSG_START");
                    tcpService.startUpload();
                    transferText.setText(R.string.user_brush_update_firmware_transfer);
                    break;
                // Three progress codes share one branch with arg1 as the percent, e.g. 45 sets the
                // bar to 45 and the label to "45%"; from 70 on, e.g. 72, the status text switches
                // to the updating message.
                case 5:
                case 6:
                case 7:
                    AntsLog.d("UserBrushUpdateFirmwareActivity", "MSG_PROCESS_UPLOADING");
                    uploadProgress.setProgress(msg.arg1);
                    progressText.setText(msg.arg1 + "%");
                    if (msg.arg1 >= 70) {
                        transferText.setText(R.string.user_brush_update_firmware_updating);
                        uploading = true;
                    }
                    break;
                // The bar jumps to 100 and the animation pauses at once, while the swap to the
                // success views waits one second; version is captured as final so the Runnable can
                // read it.
                case 2:
                    AntsLog.d("UserBrushUpdateFirmwareActivity", "MSG_FINISH");
                    uploadProgress.setProgress(100);
                    progressText.setText("100%");
                    picView.pause();
                    uploading = false;
                    firmwareUpdated = true;
                    final String version = (String)msg.obj;
                    // Inside handleMessage, this is the Handler itself, so postDelayed runs the
                    // Runnable on the main thread after 1000 ms.
                    final Handler uiHandler = this;
                    uiHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            uploadProgress.setVisibility(View.INVISIBLE);
                            progressText.setVisibility(View.INVISIBLE);
                            picView.hide();
                            picView.setImageDrawable(getResources().getDrawable(R.drawable.ic_user_brush_update_fireware_success_tips));
                            transferText.setText(R.string.user_brush_update_firmware_success);
                            String versionName = getString(R.string.user_brush_update_firmware_version) + version;
                            firmwareText.setText(versionName);
                            // Next becomes visible only here, so that button appears only after a
                            // finish message.
                            nextButton.setVisibility(View.VISIBLE);
                        }
                    }, 1000);
                    break;
                // Trace from 0: three retry messages each query again and raise the count to 1, 2,
                // then 3; the fourth sees 3, resets it to 0 and shows the error.
                case 9:
                    // 重试，第3次时显示失败
                    if (retryCount == 3) {
                        retryCount = 0;
                        picView.hide();
                        showUpdateError((String)msg.obj);
                    } else {
                        if (tcpService != null) {
                            tcpService.startQuery();
                        }
                        // The increment runs only when no error is shown, so the reset stays at 0.
                        retryCount++;
                    }
                    break;
            }
        }
    };

    /**
     * Stops the upload, query and message thread on the service, then shows the failure views and
     * sets failed, which changes back handling; tcpService has to be connected by the time this
     * runs.
     */
    private void showUpdateError(String version) {
        tcpService.stopUpload();
        tcpService.stopQuery();
        tcpService.stopMsgThread();
        transferText.setText(R.string.user_brush_update_firmware_fail);
        picView.setImageDrawable(getResources().getDrawable(R.drawable.ic_user_brush_update_firmware_err_tips));
        firmwareText.setText("");
        retryButton.setVisibility(View.VISIBLE);
        failed = true;
        // getCurrentSsid returns null when the phone is not connected, and calling equals on the
        // literal handles that null, so a disconnected phone also gets the hint.
        String ssid = getCurrentSsid();
        // If the phone is not on the syvolin_restore network, a hint naming that network is shown.
        if (!"syvolin_restore".equals(ssid)) {
            curWifiText.setText(Html.fromHtml(String.format(getString(R.string.user_brush_update_firmware_wifi_disconnect), "syvolin_restore")));
            curWifiText.setVisibility(View.VISIBLE);
        } else {
            curWifiText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Next reopens the main screen; Retry restores the starting views, resumes the animation and
     * queries again, leaving retryCount as it is.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNext:
                returnToMain();
                break;
            case R.id.btnRetry:
                failed = false;
                uploadProgress.setProgress(0);
                progressText.setText("0%");
                transferText.setText(R.string.user_brush_update_firmware_transfer);
                picView.setImageDrawable(getResources().getDrawable(R.drawable.ic_user_brush_update_firmware_tips));
                picView.resume();
                firmwareText.setText(R.string.user_brush_update_firmware_wait_note);
                retryButton.setVisibility(View.INVISIBLE);
                curWifiText.setVisibility(View.INVISIBLE);
                // A new query restarts the cycle, with start and progress messages coming back
                // through the handler.
                tcpService.startQuery();
                break;
        }
    }

    /**
     * With true, only an alert is shown and the screen stays; with false, a confirm dialog appears
     * whose right button reopens the main screen and whose left button does nothing.
     */
    private void confirmExit(boolean isBackPressed) {
        if (isBackPressed) {
            getHelper().showAlert(R.string.user_brush_update_auto_finish, null);
        } else {
            getHelper().showConfirm(R.string.user_brush_update_cancel, new DialogClickListener() {
                @Override
                public void onDialogLeftBtnClick(DialogView dialog) {
                }

                @Override
                public void onDialogRightBtnClick(DialogView dialog) {
                    returnToMain();
                }
            });
        }
    }

    /**
     * CLEAR_TOP together with SINGLE_TOP brings an existing MainActivity in the task to the front
     * and closes the activities above it instead of stacking a new one; finish then closes this
     * screen as well.
     */
    private void returnToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Returns the SSID only when the connect state is 1, otherwise null. A value that starts with
     * a quote and is longer than two characters loses its first and last character, e.g.
     * "\"home\"" becomes home, while a two-character "\"\"" is kept as is.
     */
    private String getCurrentSsid() {
        WifiAdmin wifiAdmin = new WifiAdmin(this);
        int pswState = wifiAdmin.getConnectState(this);
        String ssid = null;
        if (1 == pswState) {
            ssid = wifiAdmin.getSsid();
            if (ssid != null) {
                if (ssid.startsWith("\"") && ssid.length() > 2) {
                    ssid = ssid.substring(1, ssid.length() - 1);
                }
            }
        }
        return ssid;
    }

    /**
     * After a failure the base behavior runs, after success the main screen is reopened, and while
     * updating only an alert is shown and the screen stays.
     */
    @Override
    public void onNavigationIconClick(View v) {
        if (failed) {
            super.onNavigationIconClick(v);
        } else {
            if (firmwareUpdated) {
                returnToMain();
            } else {
                confirmExit(true);
            }
        }
    }

    /**
     * Uses the same three-way rule as onNavigationIconClick, so the system back key and the
     * toolbar icon behave alike.
     */
    @Override
    public void onBackPressed() {
        if (failed) {
            super.onBackPressed();
        } else {
            if (firmwareUpdated) {
                returnToMain();
            } else {
                confirmExit(true);
            }
        }
    }

}
