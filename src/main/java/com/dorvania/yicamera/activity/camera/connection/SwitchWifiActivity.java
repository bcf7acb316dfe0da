/*
 * Tells the user that pairing failed and the camera must be re-paired with Wi-Fi. It opens a
 * camera connection for the device passed by "uid" and sets the shared FirmwareUtil.productKey
 * from the device model. The main button opens ConfigWifiActivity in switch-Wi-Fi mode. Back and
 * the navigation icon both ask for confirmation, then send switchWifi to the camera and close
 * without waiting for the reply. An underlined text link opens a region-specific help page in
 * WebViewActivity.
 */
package com.dorvania.yicamera.activity.camera.connection;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.activity.WebViewActivity;
import com.dorvania.yicamera.base.AntsCameraManagerProxy;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.constants.FirmwareUtil;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.region.RegionConfig;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;

/**
 * 重新配网提示界面
 */
public class SwitchWifiActivity extends SimpleBarRootActivity {
    private TextView mWifiPrompt;
    private AntsCamera mAntsCamera;
    /**
     * Passed on as "show_did" when the user continues to ConfigWifiActivity.
     */
    private String showDid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swicth_wifi);
        setTitle(R.string.system_restart);
        setBaseLineTitleBarColor(getResources().getColor(R.color.windowBackground));
        mWifiPrompt = (TextView) findViewById(R.id.tvPrompt);
        mWifiPrompt.setText(Html.fromHtml(getString(R.string.pairing_failed_restart)));
        String uid = getIntent().getStringExtra("uid");
        // deviceInfo is dereferenced right away, so the uid must match a device known to
        // DevicesManager.
        DeviceInfo deviceInfo = DevicesManager.getInstance().getDeviceByUid(uid);
        mAntsCamera = AntsCameraManagerProxy.openCamera(deviceInfo.toP2PDevice());
        showDid = deviceInfo.showDid;
        // Sets the product key before the user can move on to the Wi-Fi configuration screen.
        updateDeviceBindModel(deviceInfo);
        TextView tvSystemRestart = findView(R.id.tvNotFlashYellowLight);
        tvSystemRestart.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvSystemRestart.setOnClickListener(this);
        findView(R.id.btnSwitchWifi).setOnClickListener(this);
        final ImageView imgAnim = findView(R.id.imgAnim);
        // Posting defers the start until the view is laid out and attached, since an
        // AnimationDrawable started during onCreate may not animate.
        imgAnim.post(new Runnable() {
            @Override
            public void run() {
                AnimationDrawable animationDrawable = (AnimationDrawable) imgAnim.getDrawable();
                if(!animationDrawable.isRunning()){
                    animationDrawable.run();
                }
            }
        });
    }

    /**
     * The first matching model check wins, so the order of the checks matters. If no check
     * matches, FirmwareUtil.productKey keeps whatever value it held before, because it is a static
     * field shared across screens.
     */
    private void updateDeviceBindModel(DeviceInfo deviceInfo) {
        if (deviceInfo.isDeviceH21()) {
            FirmwareUtil.productKey = "yunyi.camera.htwo1";
        } else if (deviceInfo.isDeviceH20()) {
            FirmwareUtil.productKey = "h20";
        } else if (deviceInfo.isDeviceH19()) {
            FirmwareUtil.productKey = "h19";
        } else if (deviceInfo.isDeviceH18()) {
            FirmwareUtil.productKey = "yunyi.camera.v1";
        } else if (deviceInfo.isDeviceY20()) {
            FirmwareUtil.productKey = "yunyi.camera.y20";
        } else if (deviceInfo.isDeviceM20()) {
            FirmwareUtil.productKey = "yunyi.camera.mj1";
        } else if (deviceInfo.isDeviceY10()) {
            FirmwareUtil.productKey = "y10";
        } else if (deviceInfo.isDeviceY19()) {
            FirmwareUtil.productKey = "y19";
        } else if (deviceInfo.isDeviceH30()) {
            FirmwareUtil.productKey = "h30";
        } else if (deviceInfo.isDeviceCM()) {
            FirmwareUtil.productKey = "common";
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same confirmation dialog as the navigation icon instead of closing
        // the screen directly.
        onNavigationIconClick(null);
    }

    @Override
    public void onNavigationIconClick(View v) {
        getHelper().showConfirmDialog(R.string.pairing_step_changeWiFi01, new DialogButtonListener() {
            @Override
            public void onLeftClick(SimpleDialogFragment dialogFragment) {
            }

            @Override
            public void onRightClick(SimpleDialogFragment dialogFragment) {
                // Connects first so the switchWifi command has a live session. The command is sent
                // with argument 1, both callbacks ignore the outcome, and the screen finishes
                // immediately afterward.
                mAntsCamera.connect();
                mAntsCamera.getCommandHelper().switchWifi(1, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlCloudStorageResp>() {
                    public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlCloudStorageResp resp) {
                    }

                    @Override
                    public void onError(int code) {
                    }
                });
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The super call runs first so that base-class click handling still applies to views this
        // class does not handle.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnSwitchWifi:
                Intent intent = new Intent(SwitchWifiActivity.this, ConfigWifiActivity.class);
                // The "switchWifi" flag tells ConfigWifiActivity that this is a re-pairing and not
                // a first setup.
                intent.putExtra("switchWifi", true);
                intent.putExtra("show_did", showDid);
                startActivity(intent);
                break;
            case R.id.tvNotFlashYellowLight:
                // The region check picks between two help pages, one for China and one for
                // elsewhere.
                if (RegionConfig.isChinaCountry()) {
                    WebViewActivity.launch(this, "", "http://www.camera-help.example/home_faq/result/wifiyltwinkle?lang=cn");
                } else {
                    WebViewActivity.launch(this, "", "http://faq.us.camera-help.example/result/wifiyltwinkle?lang=en");
                }
                break;
        }
    }
}
