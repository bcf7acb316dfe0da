/*
 * Shows the outcome of binding a camera. With a bindkey extra it polls the server with that key;
 * without one it treats the uid extra as an already bound camera. In the polling case, onCreate
 * starts the waiting animation and posts checkBindKeyRunnable, and checkBindKey reposts itself
 * through the shared handler while the server answers ret 0, ending in showSuccess or showFailure.
 * showSuccess refreshes the device list, connects to the camera and asks for its device info to
 * choose between the welcome and no-SD-card screens. The destroyed flag stops late HTTP callbacks
 * from touching views, and isEventSend stops onDestroy from reporting a close after a result was
 * already reported.
 */
package com.dorvania.yicamera.activity.cameraConnection;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.WebViewActivity;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.http.v2.HttpClientApi;
import com.dorvania.yicamera.http.v2.HttpClientCallback;
import com.dorvania.yicamera.http.v2.HttpClientFactory;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraManage;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.log.AntsLog;

import java.util.List;

import org.json.JSONObject;

public class ConnectionForBarcodeActivity extends CameraConnectionRootActivity implements View.OnClickListener{

    private ImageView ivBind;
    private TextView tvBindHint;
    private Button btnNext;
    private TextView tvBuySDcard;
    /**
     * Sum of the check_after seconds already waited. Polling gives up once this reaches 100, so
     * total waiting is capped near 100 seconds plus one last interval.
     */
    private int progress;
    private String bindkey;
    /**
     * Set once a success or failure statistic has been sent, so onDestroy does not also report
     * CLOSE_WINDOW.
     */
    private boolean isEventSend = false;
    /**
     * Set in onDestroy. The HTTP callbacks check it and return early so they don't update a
     * finished screen.
     */
    private boolean destroyed = false;

    /**
     * One instance is reused for every poll so onDestroy can cancel a pending one with
     * removeCallbacks.
     */
    private Runnable checkBindKeyRunnable = new Runnable() {
        @Override
        public void run() {
            checkBindKey();
        }
    };
    /**
     * Created while the activity is constructed on the main thread, so posted polls and their UI
     * updates run on that thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection_for_barcode);
        setTitle(R.string.bind_camera);
        ivBind = (ImageView) findView(R.id.ivBind);
        tvBindHint = (TextView) findView(R.id.tvBindHint);
        btnNext = (Button) findView(R.id.next);
        btnNext.setOnClickListener(this);
        tvBuySDcard = (TextView) findView(R.id.tvBuySDcard);
        tvBuySDcard.setOnClickListener(this);
        tvBuySDcard.getPaint().setFlags(tvBuySDcard.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // A null bindkey means the camera is already bound: the uid extra is used directly and no
        // polling starts.
        bindkey = getIntent().getStringExtra("bindkey");
        if (bindkey == null) {
            final String did = getIntent().getStringExtra("uid");
            showSuccess(did);
        } else {
            final ImageView ivBind = (ImageView) findView(R.id.ivBind);
            // Posted to the view so the animation starts after the view is attached. The drawable
            // must be an AnimationDrawable or the cast throws.
            ivBind.post(new Runnable() {
                @Override
                public void run() {
                    AnimationDrawable anim = (AnimationDrawable) ivBind.getDrawable();
                    if (!anim.isRunning()) {
                        anim.start();
                    }
                }
            });
            // The first check runs immediately; later checks are spaced by the server's
            // check_after value.
            handler.post(checkBindKeyRunnable);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // Cancels any pending poll. A request already in flight is handled by the destroyed flag
        // instead.
        handler.removeCallbacks(checkBindKeyRunnable);
        // Reports CLOSE_WINDOW only in the bind-key flow and only when no result was reported,
        // meaning the user left while polling was still going on.
        if (!isEventSend && bindkey != null) {
            StatisticHelper.checkBindStats(this, StatisticHelper.CheckBindKeyEvent.CLOSE_WINDOW);
        }
    }

    private void checkBindKey() {
        final HttpClientApi client = HttpClientFactory.getHttpClientApi();
        // With no HTTP client nothing is sent, and the screen keeps waiting with no retry.
        if (client != null && bindkey != null) {
            client.checkBindKey(bindkey, new HttpClientCallback<JSONObject>() {

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    AntsLog.d("ConnectionForBarcode", "~" + response);
                    if (destroyed) {
                        return;
                    }
                    // Missing fields default to 0, which for ret means keep waiting and for
                    // check_after means give up.
                    int checkAfter = response.optInt("check_after", 0);
                    int ret = response.optInt("ret", 0);
                    // Only a statusCode of 20000 is examined further; every other code shows
                    // failure.
                    if (statusCode == 20000) {
                        switch (ret) {
                            case 0:
                                // ret 0 means not bound yet. Example: with check_after 10 each
                                // time, progress goes 10, 20 … 100 over ten reschedules spaced 10
                                // s apart. The next ret 0 then sees progress 100 and shows
                                // failure. A check_after of 0 fails at once.
                                if (progress < 100 && checkAfter > 0) {
                                    progress += checkAfter;
                                    handler.postDelayed(checkBindKeyRunnable, checkAfter * 1000);
                                } else {
                                    showFailure();
                                }
                                break;
                            case 1:
                                // ret 1 carries the bound device id, which is used to find the
                                // camera in the refreshed device list.
                                String did = response.optString("bind_did");
                                showSuccess(did);
                                break;
                            // Any other ret value is treated as a definite failure.
                            default:
                                showFailure();
                                break;
                        }
                    } else {
                        showFailure();
                    }
                }

                @Override
                public void onFailure(int errCode, Bundle error) {
                    AntsLog.d("ConnectionForBarcode", "~" + errCode + error);
                    if (destroyed) {
                        return;
                    }
                    showFailure();
                }

            });
        }
    }

    /**
     * Switches to the "last preparation" state, then decides the final screen from the camera's
     * own reply. Statistics are sent only in the bind-key flow. The device list is fetched again
     * first so a just-bound camera can be found by its did. isSuccess is not checked, so the
     * lookup runs even after a failed refresh. A missing device or a command error falls back to
     * the welcome screen.
     */
    private void showSuccess(final String did) {
        if (bindkey != null) {
            StatisticHelper.barcodeBindStats(this, StatisticHelper.BarcodeBindEvent.SUCCESS);
            StatisticHelper.checkBindStats(this, StatisticHelper.CheckBindKeyEvent.SUCCESS);
            isEventSend = true;
        }
        ivBind.setImageResource(R.drawable.img_camera_front_blue);
        tvBindHint.setText(R.string.preparatory_work_at_last);
        DevicesManager.getInstance().getDeviceList(new DevicesManager.DeviceManagerCallback<List<DeviceInfo>>() {
            @Override
            public void handleCallBack(boolean isSuccess, int resultCode, List<DeviceInfo> resultMsg) {
                DeviceInfo deviceInfo = DevicesManager.getInstance().findDeviceByUID(did);
                if (deviceInfo != null) {
                    final AntsCamera mAntsCamera = AntsCameraManage.getAntsCamera(deviceInfo.toP2PDevice());
                    // connect is called before the command is sent. The tfstat field of the device
                    // info reply then picks between the no-SD-card screen and the welcome screen.
                    mAntsCamera.connect();
                    mAntsCamera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                        @Override
                        public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp resp) {
                            // tfstat 5: no SD card in the camera
                            if (resp.tfstat == 5) {
                                showNotSDCard();
                            } else {
                                showWelcomeUse();
                            }
                        }

                        @Override
                        public void onError(int error) {
                            showWelcomeUse();
                        }
                    });
                } else {
                    showWelcomeUse();
                }
            }
        });
    }

    /**
     * showWelcomeUse runs first and its hint is then overwritten. The result keeps the success
     * title and next button but shows the no-SD-card hint and the buy link.
     */
    private void showNotSDCard() {
        showWelcomeUse();
        tvBindHint.setText(R.string.unfind_sdcard);
        tvBuySDcard.setVisibility(View.VISIBLE);
    }

    /**
     * Final success state: hides the navigation icon and shows the next button, whose click then
     * only finishes the screen.
     */
    private void showWelcomeUse() {
        setTitle(R.string.bind_success);
        hideNavigationIcon(true);
        tvBindHint.setText(R.string.welcome_using);
        btnNext.setVisibility(View.VISIBLE);
    }

    /**
     * The next button becomes a reset button, and onClick recognises this state by the button
     * text. Failure statistics are sent without checking bindkey, but this method is reached only
     * from bind-key polling.
     */
    private void showFailure() {
        ivBind.setImageResource(R.drawable.img_camera_bind_fail);
        tvBindHint.setText(R.string.barcode_bind_fail);
        btnNext.setText(R.string.reset);
        btnNext.setVisibility(View.VISIBLE);
        StatisticHelper.barcodeBindStats(this, StatisticHelper.BarcodeBindEvent.FAIL_CHECK_BINDKEY);
        StatisticHelper.checkBindStats(this, StatisticHelper.CheckBindKeyEvent.FAILED);
        isEventSend = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBuySDcard: {
                // Opens the store page in the app's web view with an empty title.
                WebViewActivity.launch(this, "",
                        "http://store.example/index.html#ac=product&op=view&commodity_id=1134900515");
                break;
            }
            case R.id.next: {
                // Comparing the button text with the reset string is how the failure state is told
                // apart from success.
                if (btnNext.getText().equals(getString(R.string.reset))) {
                    Intent intent = new Intent(ConnectionForBarcodeActivity.this,
                            ResetCameraActivity.class);
                    // isBarcode false is passed along, and ResetCameraActivity forwards its whole
                    // intent to WaitConnectionActivity.
                    intent.putExtra("isBarcode", false);
                    startActivity(intent);
                }
                // Both branches close this screen, so going back does not return to the bind
                // result.
                finish();
                break;
            }
            default:
                break;
        }
    }
}
