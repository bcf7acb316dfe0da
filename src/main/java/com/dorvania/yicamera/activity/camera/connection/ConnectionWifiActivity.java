/*
 * Sends the chosen Wi-Fi name and password to a nearby camera by a broadcast config, then lets the
 * user report whether the camera joined. onCreate reads both values from the intent, plays a voice
 * prompt, sizes the router picture after layout and asks RouterInfoFetcher for router details.
 * Either outcome of that fetch starts the broadcast. startBroadcast decides between the Mi and the
 * Ants broadcaster and stores the choice in isMiBroadcast, which stopBroadcast, recordStatistic
 * and the scanFlag extra all read. broadcastStopped keeps a late fetch callback from starting a
 * broadcast once the user has moved on.
 */
package com.dorvania.yicamera.activity.camera.connection;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.util.StatisticHelper;
import com.dorvania.yicamera.device.RouterInfoFetcher;
import com.dorvania.yicamera.util.CameraNetworkConfig;
import com.dorvania.yicamera.util.CameraXiaoMiConfig;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.util.DeviceProtocol;
import com.dorvania.yicamera.util.NetworkHelper;
import com.syvolin.log.AntsLog;

public class ConnectionWifiActivity extends CameraConnectionRootActivity implements View.OnClickListener {

    /**
     * Stays false until startBroadcast runs, so a stop or a statistic before then takes the Ants
     * branch.
     */
    private boolean isMiBroadcast;
    private String wifiName;
    private String wifiPassword;
    private CameraXiaoMiConfig miBroadcaster;
    private CameraNetworkConfig antsBroadcaster;
    /**
     * Once true it stays true; after any stopBroadcast, startBroadcast returns without sending.
     */
    private boolean broadcastStopped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection_wifi);
        setTitle(R.string.connection_router);
        findViewById(R.id.btnWifiPasswordError).setOnClickListener(this);
        findViewById(R.id.btnWifiSuccess).setOnClickListener(this);
        playSound(R.raw.voice_send_wifi);

        wifiName = getIntent().getStringExtra("wifiName");
        wifiPassword = getIntent().getStringExtra("wifiPassword");
        final ImageView imgRouter = (ImageView) findView(R.id.imgRouter);
        // Posted so it runs after layout, when getTop and the parent's height hold real values
        // rather than zero.
        imgRouter.post(new Runnable() {
            public void run() {
                setRouterImageSize(imgRouter);
            }
        });
        requestRouterInfo();
        NetworkHelper.init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the broadcast whenever the screen is destroyed, including by Back, so the
        // credentials are no longer sent.
        stopBroadcast();
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.btnWifiPasswordError:
                StatisticHelper.onScanCameraEventV2(this, StatisticHelper.ScanCameraEvent.BAD_WRONGWIFIPASSWORD);
                recordStatistic("bad_wrongwifipassword");
                // Stopped before leaving, so the old password stops being sent while the user
                // enters it again.
                stopBroadcast();
                intent.setClass(this, ConfigWifiActivity.class);
                intent.putExtra("isBarcode", false);
                startActivity(intent);
                finish();
                break;
            case R.id.btnWifiSuccess:
                stopBroadcast();
                intent.setClass(this, SearchCameraActivity.class);
                // Passes which broadcast was used, so SearchCameraActivity files its statistics
                // under the same Mi or Ants family.
                intent.putExtra("scanFlag", isMiBroadcast);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    private void requestRouterInfo() {
        RouterInfoFetcher infoFetcher = new RouterInfoFetcher();
        infoFetcher.fetch(new RouterInfoFetcher.QueryRouterInfoListener() {
            @Override
            public void onFail(int errorKind, int errorCode) {
                // A failed lookup only skips the router details; the broadcast still starts.
                startBroadcast();
            }

            @Override
            public void onSucceed(String location, Bitmap bitmap) {
                // Either value may be null; each is applied only when present, and the layout's
                // defaults stay otherwise.
                if (location != null) {
                    ((TextView) findView(R.id.tvRouterAddress)).setText(location);
                }
                if (bitmap != null) {
                    ((ImageView) findView(R.id.imgRouter)).setImageBitmap(bitmap);
                }
                startBroadcast();
            }
        });
    }

    /**
     * Scales the router picture into the space between its top and 25 px above the parent's bottom
     * less the status bar. The design height is 133 (783 minus 650); the room is height minus
     * 66.5, and the scale is room divided by 133, capped at 1. Example: parent 1000 tall, status
     * bar 50, view top 600 gives bottom 925, height 325, room 258.5, capped to 133, so the
     * drawable keeps its intrinsic size. Without a View parent, height is 133 and room 66.5, so
     * half size.
     */
    private void setRouterImageSize(ImageView view) {
        int top = 650;
        int bottom = 783;
        int imageViewHeight = bottom - top;
        ViewParent parent = view.getParent();
        if (parent instanceof View) {
            View parentView = (View) parent;
            int disHeight = parentView.getHeight() - DensityUtil.getStatusBarHeight(this);
            top = view.getTop() + parentView.getTop();
            bottom = disHeight - 25;
        }
        int height = bottom - top;

        float imageHeight = height - imageViewHeight / 2f;
        // With no room left, the picture is hidden.
        if (imageHeight <= 0) {
            view.setVisibility(View.GONE);
        } else {
            if (imageHeight > imageViewHeight) {
                imageHeight = imageViewHeight;
            }
        }

        Drawable drawable = view.getDrawable();
        int drawableHeight = drawable.getIntrinsicHeight();
        int drawableWidth = drawable.getIntrinsicWidth();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int paramHeight = (int)(drawableHeight * imageHeight / imageViewHeight);
        int paramWidth = (int)(drawableWidth * imageHeight / imageViewHeight);
        params.width = paramWidth;
        params.height = paramHeight;
        view.setLayoutParams(params);
    }

    final void startBroadcast() {
        if (broadcastStopped) {
            return;
        }
        // Decided when the broadcast starts; the stored flag later chooses which broadcaster to
        // stop and which statistics to use.
        isMiBroadcast = DeviceProtocol.supportsMiBroadcast(5);
        AntsLog.d("ConnectionWifiActivity", isMiBroadcast ? "Mi broadcast." : "Ants broadcast.");
        AntsLog.d("ConnectionWifiActivity", wifiName);
        if (isMiBroadcast) {
            miBroadcaster = new CameraXiaoMiConfig(wifiName, wifiPassword);
            miBroadcaster.startConfig();
        } else {
            antsBroadcaster = new CameraNetworkConfig("ABCDEABCDEABCDEABCDE", wifiName, wifiPassword);
            antsBroadcaster.startConfig();
        }
    }

    private void stopBroadcast() {
        // Set before stopping, so a router fetch that answers later cannot start a new broadcast.
        broadcastStopped = true;
        // Only the broadcaster matching isMiBroadcast is stopped; the null checks cover a stop
        // that comes before startBroadcast ran.
        if (isMiBroadcast) {
            if (miBroadcaster != null) miBroadcaster.stopConfig();
        } else {
            if (antsBroadcaster != null) antsBroadcaster.stopConfig();
        }
    }

    /**
     * Files the event under the Mi or the Ants statistics, following the broadcast that was used.
     */
    private void recordStatistic(String eventTag) {
        if (isMiBroadcast) {
            StatisticHelper.onScanCameraMiEvent(this, eventTag);
        } else {
            StatisticHelper.onScanCameraAntsEvent(this, eventTag);
        }
    }
}
