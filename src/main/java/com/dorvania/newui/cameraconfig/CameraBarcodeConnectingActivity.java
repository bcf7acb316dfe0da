/*
 * Shows a countdown while polling the server to learn whether the camera has accepted a bind key,
 * then switches to a success view or hands off to an error screen. onResume checks that the active
 * network is Wi-Fi, then starts two callbacks on one handler: progressRunnable ticks once per
 * second up to 100, and checkBindKeyRunnable queries the server and reschedules itself by the
 * interval the server returns. Both callbacks are cancelled in onPause and on any outcome. The
 * isResearch extra suppresses the check-bind statistics, and isEventSend stops onDestroy from
 * reporting a close once an outcome has been reported.
 */
package com.dorvania.newui.cameraconfig;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.base.BaseTitleBarCameraConfigActivity;
import com.dorvania.base.Constants;
import com.dorvania.yicamera.bean.CheckResult;
import com.dorvania.yicamera.http.api.HttpApi;
import com.dorvania.yicamera.http.api.HttpClientFactory;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.dorvania.util.StatisticHelper;
import com.syvolin.base.view.RoundProgressBar;
import com.dorvania.yicamera.R;
import com.syvolin.base.util.ScreenUtil;
import com.syvolin.log.AntsLog;

import eu.inmite.android.lib.dialogs.CustomDialogCallback;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;


public class CameraBarcodeConnectingActivity extends BaseTitleBarCameraConfigActivity implements View.OnClickListener {
    private RoundProgressBar myCircleProgress;
    private TextView tvSearchTitle;
    /**
     * Countdown ticks elapsed, from 0 to 100. It is not reset on resume, so after a pause the
     * countdown continues from where it stopped.
     */
    private int progress = 0;
    private View searchView;
    private View successView;
    private TextView wifiWrongView;
    private View startUseView;
    private boolean isResearch = false; // 是否是重新搜索摄像头
    /**
     * Set by the success, failure and wrong-Wi-Fi paths so that onDestroy does not also send
     * CLOSE_WINDOW.
     */
    private boolean isEventSend = false; // 统计事件是否已发送
    private boolean hasShowedFailure = false; // 是否已经显示了失败
    /**
     * If the bind key extra is null, checkBindKey sends no request, so only the countdown can end
     * the screen, as a failure with retry.
     */
    private String bindkey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The wait can last about 100 seconds, so the screen is kept on to stop the display
        // sleeping during the search.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_camera_barcode_connecting);
        setTitle(R.string.title_camera_config_guide);
        setUpRightXButton();
        ScreenUtil.makeStatusBarTransparent(this, false);

        bindkey = getIntent().getStringExtra("bindkey");
        isResearch = getIntent().getBooleanExtra("isResearch", false);
        myCircleProgress = (RoundProgressBar) findViewById(R.id.roundProgressBar);
        tvSearchTitle = (TextView) findViewById(R.id.tvSearchTitle);
        searchView = findViewById(R.id.rlSearching);
        successView = findViewById(R.id.success_result);
        wifiWrongView = (TextView) findViewById(R.id.wifiWrong);
        wifiWrongView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        wifiWrongView.setOnClickListener(this);
        startUseView = findViewById(R.id.btnConnectCamera);
        startUseView.setOnClickListener(this);
    }

    /**
     * Starts the search only on a connected Wi-Fi network: the first countdown tick runs after one
     * delay and the first server check runs at once. Otherwise it shows a dialog whose button
     * closes the screen.
     */
    private void checkNet() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    if (info.getType() == ConnectivityManager.TYPE_WIFI && info.getState() == NetworkInfo.State.CONNECTED) {
                        handler.postDelayed(progressRunnable, PROGRESS_DELAY_TIME);
                        handler.post(checkBindKeyRunnable);
                        return;
                    }
                }
            }
            // Reached when there is no connectivity service, no active network, or a network that
            // is not Wi-Fi. An exception is only logged, and nothing is started.
            showNetworkInvaidDialog();
        } catch (Exception e) {
            AntsLog.v("error", e.toString());
        }
    }

    private void showNetworkInvaidDialog(){
        if (!isFinishing()) {
            SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
                    .setMessage(R.string.network_invaid_msg)
                    .setPositiveButtonText(getString(R.string.ok))
                    .setCancelableOnTouchOutside(false)
                    .setCancelable(false)
                    .setCustomDialogListener(new CustomDialogCallback() {
                        @Override
                        public void onPositiveButtonClicked(int requestCode) {
                            finish();
                        }
                    }).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // CLOSE_WINDOW is sent only when the user leaves without any outcome having been reported,
        // and only for a first search.
        if (!isEventSend && !isResearch) {
            StatisticHelper.checkBindStats(CameraBarcodeConnectingActivity.this, StatisticHelper.CheckBindKeyEvent.CLOSE_WINDOW);
        }
    }

    private HttpApi getApi() {
        return HttpClientFactory.getClient(false);
    }

    /**
     * When the API or the bind key is null, nothing is sent and nothing is rescheduled, so polling
     * simply stops.
     */
    private void checkBindKey() {
        HttpApi api = getApi();
        if (api != null && this.bindkey != null) {
            api.checkBindKey(this.bindkey, new ResultCallback<CheckResult>() {
                @Override
                public void onResult(int code, CheckResult data) {
                    AntsLog.d("CameraBarcodeConnectingActivity", "~" + data);
                    // The interval and ret are read from data before the response code is checked.
                    int nextOperateInterval = data.checkAfter;
                    int ret = data.ret;
                    CameraBarcodeConnectingActivity aca = CameraBarcodeConnectingActivity.this;
                    switch (code) {
                        // For code 20000, ret 0 means not yet bound: polling continues after
                        // checkAfter seconds, so checkAfter 3 gives 3000 ms. It fails with retry
                        // once the countdown is done or when the interval is not positive. ret 1
                        // means success. Any other ret or code fails without retry.
                        case 20000:
                            switch (ret) {
                                case 0:
                                    if (progress >= 100 || nextOperateInterval <= 0) {
                                        showFailure(true);
                                        return;
                                    }
                                    handler.postDelayed(checkBindKeyRunnable, (long) (nextOperateInterval * 1000));
                                    return;
                                case 1:
                                    aca.showSuccess();
                                    return;
                                default:
                                    aca.showFailure(false);
                                    return;
                            }
                        default:
                            aca.showFailure(false);
                            return;
                    }
                }

                @Override
                public void onResult(int code, Bundle errInfo) {
                    AntsLog.d("CameraBarcodeConnectingActivity", "~" + code + errInfo);
                    showFailure(false);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkNet();
        // The flag is cleared after checkNet has restarted the callbacks, so one failure can be
        // shown during this resume.
        hasShowedFailure = false; // 返回后使其可以再次显示
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling both callbacks stops polling and ticking while the screen is hidden. onResume
        // restarts them.
        removeAllCallbacks();
    }

    private void showSuccess() {
        // Cancelling first stops a pending tick or check from calling showFailure after the
        // success view is shown.
        removeAllCallbacks(); // 一定要在此位置取消
        searchView.setVisibility(View.GONE);
        successView.setVisibility(View.VISIBLE);
        StatisticHelper.barcodeBindStats(CameraBarcodeConnectingActivity.this,
                StatisticHelper.BarcodeBindEvent.SUCCESS);
        if (!isResearch) {
            StatisticHelper.checkBindStats(CameraBarcodeConnectingActivity.this,
                    StatisticHelper.CheckBindKeyEvent.SUCCESS);
            isEventSend = true;
        }
    }

    /**
     * needRetry is forwarded to the error screen. It is true on timeout or a non-positive
     * interval, and false when the server rejects the key or the request errors.
     */
    private void showFailure(boolean needRetry) {
        if (!hasShowedFailure) {// 确保不要重复进入本方法
            hasShowedFailure = true;
            removeAllCallbacks(); // 一定要在此位置取消
            StatisticHelper.barcodeBindStats(CameraBarcodeConnectingActivity.this,
                    StatisticHelper.BarcodeBindEvent.FAIL_CHECK_BINDKEY);
            if (!isResearch) {
                StatisticHelper.checkBindStats(CameraBarcodeConnectingActivity.this,
                        StatisticHelper.CheckBindKeyEvent.FAILED);
                isEventSend = true;
            }
            Intent intent = new Intent(CameraBarcodeConnectingActivity.this,
                    CameraConfigErrorAcitivity.class);
            intent.putExtra("isBarcode", true);
            intent.putExtra("bindkey", bindkey);
            intent.putExtra("needRetry", needRetry);
            startActivity(intent);
            // Finishing stops Back from returning to a search that has already stopped.
            finish();
        }
    }

    private void removeAllCallbacks() {
        handler.removeCallbacks(checkBindKeyRunnable);
        handler.removeCallbacks(progressRunnable);
    }

    private Runnable checkBindKeyRunnable = new Runnable() {
        @Override
        public void run() {
            checkBindKey();
        }
    };

    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // With a 1000 ms delay per tick, failure comes after about 100 seconds.
            if (progress >= 100) {
                showFailure(true);
            } else {
                progress += 1;
                String content = getString(R.string.checking_camera_zero);
                // The XXX placeholder becomes the remaining count, so the first tick (progress 1)
                // shows 99.
                content = content.replaceAll("XXX", (100 - progress) + "");
                tvSearchTitle.setText(content);
                // The bar receives ten times the tick count, so progress 37 sets 370.
                myCircleProgress.setProgress(10 * progress);
                handler.postDelayed(progressRunnable, PROGRESS_DELAY_TIME);
            }
        }
    };

    /**
     * Delay both before the first tick and between ticks.
     */
    private static int PROGRESS_DELAY_TIME = 1000;
    /**
     * Created in a field initializer, so it is bound to the thread that builds the activity, and
     * the runnables that update views run there.
     */
    private Handler handler = new Handler() {
    };

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.wifiWrong:
                // The user reports the wrong Wi-Fi, and the screen returns to Wi-Fi setup in
                // barcode mode.
                if (!isResearch) {
                    StatisticHelper.checkBindStats(CameraBarcodeConnectingActivity.this,
                            StatisticHelper.CheckBindKeyEvent.WIFI_WRONG);
                    isEventSend = true;
                }
                intent = new Intent(this, CameraConfigWifiActivity.class);
                intent.putExtra("isBarcode", true);
                startActivity(intent);
                finish();
                break;
            case R.id.btnConnectCamera:
                // Posts REFRESH_DEVICE on the application bus before closing.
                AntsApplication.bus.post(Constants.REFRESH_DEVICE);
                finish();
                break;
        }
    }
}
