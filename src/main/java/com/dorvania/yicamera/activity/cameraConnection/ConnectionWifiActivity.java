/*
 * Sends the Wi‑Fi name and password to a camera once a server request shows the phone is online,
 * then waits for the user to confirm how the camera responded. onCreate plays a voice prompt,
 * reads wifi_name and wifi_pwd from the intent and starts the router animation before calling
 * checkNetworkAndStartConfig. startBroadcastWifiPassword picks one of two config helpers through
 * scanFlag. stopBroadcastWifiPassword and sendScanCameraEvent read the same flag to act on that
 * helper. Each button stops sending before moving on, and onDestroy stops it too.
 */
package com.dorvania.yicamera.activity.cameraConnection;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.http.HttpClient;
import com.dorvania.yicamera.util.AntsUtil;
import com.dorvania.yicamera.util.CameraNetworkConfig;
import com.dorvania.yicamera.util.CameraXiaoMiConfig;
import com.dorvania.yicamera.util.ScanCameraSummaryUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 *  向摄像机广播WiFi名称和密码
 */
public class ConnectionWifiActivity extends CameraConnectionRootActivity implements View.OnClickListener {
    private static final String TAG = "ConnectionWifiActivity";

    private CameraNetworkConfig mCameraNetworkConfig;
    private CameraXiaoMiConfig mCameraXiaoMiConfig;
    private ImageView imgWifi;
    private String mWifiName, mWifiPwd;
    /**
     * Chosen in startBroadcastWifiPassword and false until then. It decides which helper is
     * stopped and which statistics call is made, and it is passed on to SearchCameraActivity.
     */
    private boolean scanFlag;
    /**
     * Set in onDestroy so a late network reply does not start sending for a closed screen.
     */
    private boolean mDestroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection_wifi);

        setTitle(R.string.connection_router);

        findViewById(R.id.btnWifiPasswordError).setOnClickListener(this);
        findViewById(R.id.btnWifiSuccess).setOnClickListener(this);

        // Plays a voice prompt for the user while sending gets under way.
        playSound(R.raw.voice_send_wifi);

        mWifiName = getIntent().getStringExtra("wifi_name");
        mWifiPwd= getIntent().getStringExtra("wifi_pwd");

        final ImageView imgRouter = (ImageView)findView(R.id.imgRouter);
        imgRouter.post(new Runnable() {
            @Override
            public void run() {
                AnimationDrawable anim = (AnimationDrawable)imgRouter.getDrawable();
                if (!anim.isRunning()) {
                    anim.start();
                }
            }
        });

        // Sending starts only from this request's success callback, so both config helpers stay
        // null until it returns.
        checkNetworkAndStartConfig();

        // Counts this connection attempt in the scan summary.
        ScanCameraSummaryUtil.scanTotalCountIncrease(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDestroyed = true;

        // Needed because sending may still be running when the screen closes without a button
        // press.
        stopBroadcastWifiPassword();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnWifiPasswordError:
                // A wrong password is reported twice: once through the generic scan event and once
                // through the call chosen by scanFlag.
                StatisticHelper.onScanCameraEventV2(this, StatisticHelper.ScanCameraEvent.BAD_WRONGWIFIPASSWORD);
                sendScanCameraEvent("bad_wrongwifipassword");
                stopBroadcastWifiPassword();
                // Goes back to Wi‑Fi entry so the user can retype the password; this screen
                // closes.
                startActivity(new Intent(this, ConfigWifiActivity.class));
                finish();
                break;
            case R.id.btnWifiSuccess:
                stopBroadcastWifiPassword();
                Intent intent = new Intent(ConnectionWifiActivity.this, SearchCameraActivity.class);
                // Passes on which sending mode ran so the search screen can use the same one.
                intent.putExtra("scanFlag", scanFlag);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    private void checkNetworkAndStartConfig() {
        HttpClient client = new HttpClient();
        client.getServerSyncTime(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int httpCode, Header[] headers, byte[] arg2) {
                super.onSuccess(httpCode, headers, arg2);
                if (mDestroyed) {
                    return;
                }
                startBroadcastWifiPassword();
            }

            @Override
            public void onFailure(int httpCode, Header[] header, byte[] arg2, Throwable throwError) {
                super.onFailure(httpCode, header, arg2, throwError);
                // On failure a network error dialog is shown and sending never starts.
                popupDialog(R.string.network_invaid_msg, false);
            }

        });
    }

    private void startBroadcastWifiPassword() {
        // The sending mode is decided at send time, not in onCreate, so scanFlag only means
        // something after the network check succeeds.
        scanFlag = AntsUtil.isShow(5);
        Log.d(TAG, (scanFlag ? "Mi" : "Ants") + " broadcast.");
        Log.d(TAG, mWifiName);

        if(scanFlag){
            mCameraXiaoMiConfig = new CameraXiaoMiConfig(mWifiName, mWifiPwd);
            mCameraXiaoMiConfig.startConfig();

        }else {
            // Both helpers get the same Wi‑Fi name and password; this one also takes a fixed
            // string as its first argument.
            mCameraNetworkConfig = new CameraNetworkConfig("ABCDEABCDEABCDEABCDE", mWifiName, mWifiPwd);
            mCameraNetworkConfig.startConfig();
        }
    }

    private void stopBroadcastWifiPassword() {
        // The null checks cover a screen closed before sending started. scanFlag is still false
        // then, so only the mCameraNetworkConfig check runs.
        if(scanFlag) {
            if(mCameraXiaoMiConfig != null) mCameraXiaoMiConfig.stopConfig();
        } else {
            if(mCameraNetworkConfig != null) mCameraNetworkConfig.stopConfig();
        }
    }

    private void sendScanCameraEvent(String cameraState){
        // Reports the state through the statistics call that matches the current sending mode.
        if(scanFlag){
            StatisticHelper.onScanCameraMiEvent(this, cameraState);
        }else{
            StatisticHelper.onScanCameraAntsEvent(this, cameraState);
        }
    }
}
