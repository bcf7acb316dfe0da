/*
 * Shows a camera's network details from the stored device record picked by the "uid" extra, and
 * closes at once when no record exists. SSID, local IP and MAC are copied straight from that
 * record. For 4G devices the row titles are relabelled and the signal value is fetched live from
 * the camera as a number. Other devices get a strong, medium or weak label computed from stored
 * signal data.
 */
package com.dorvania.yicamera.activity.camera.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.base.AntsCameraManagerProxy;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.view.LabelLayout;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.log.AntsLog;

public class CameraNetworkInfoActivity extends SimpleBarRootActivity {
    private static final String TAG = "CameraNetworkInfoActivity";

    /**
     * Bounds in dBm of the RSSI range that is mapped onto 0–100 below; the span between them is
     * 75.
     */
    private static final int RSSI_MIN= -85;
    private static final int RSSI_MAX= -10;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera_network_info);
        setTitle(R.string.cameraSetting_network_info);

        String uid = getIntent().getStringExtra("uid");
        DeviceInfo deviceInfo = DevicesManager.getInstance().getDeviceByUid(uid);


        // The views are looked up before the null check. llWifiStrength holds the description text
        // of the name row, and llWifiStrengthValue holds that of the strength row.
        final TextView llWifiStrength = ((TextView) ((LabelLayout) findView(R.id.llWifiName)).getDescriptionView());
        final TextView llWifiStrengthValue = ((TextView) ((LabelLayout) findView(R.id.llWifiStrength)).getDescriptionView());
        if (deviceInfo == null) {
            AntsLog.e(TAG, "null device, return directly");
            finish();
            return;
        }

        // 4G devices reuse the same rows: the titles change to network, strength and IMEI, while
        // the values below still come from ssid and mac.
        if (deviceInfo.isSupport4G()) {
            ((LabelLayout) findView(R.id.llWifiName)).getTitleView().setText(R.string.network_info_network);
            ((LabelLayout) findView(R.id.llWifiStrength)).getTitleView().setText(R.string.network_info_strength);
            ((LabelLayout) findView(R.id.llMAC)).getTitleView().setText(R.string.cameraSetting_network_Imei);
        }


        final TextView llRouterConnectView = (TextView) ((LabelLayout) findView(R.id.llRouterConnect)).getDescriptionView();
        final TextView llServerConnectView = (TextView) ((LabelLayout) findView(R.id.llServerConnect)).getDescriptionView();
        final TextView llCurrentModelView = (TextView) ((LabelLayout) findView(R.id.llCurrentModel)).getDescriptionView();
        final TextView llIPView = (TextView) ((LabelLayout) findView(R.id.llIP)).getDescriptionView();
        final TextView llMACView = (TextView) ((LabelLayout) findView(R.id.llMAC)).getDescriptionView();

        llWifiStrength.setText(deviceInfo.ssid);
        llIPView.setText(deviceInfo.localIp);
        llMACView.setText(deviceInfo.mac);
        // An inloss of -1 marks no connection. Otherwise both loss values are shown as
        // percentages, e.g. 3 becomes "3%".
        if (deviceInfo.inloss == -1) {
            llRouterConnectView.setText(R.string.network_info_no_connect);
            llServerConnectView.setText(R.string.network_info_no_connect);
        } else {
            llRouterConnectView.setText(deviceInfo.inloss + "%");
            llServerConnectView.setText(deviceInfo.outloss + "%");
        }

        // Both loss rows are filled above but then hidden, so their text is not shown on this
        // screen.
        findView(R.id.llRouterConnect).setVisibility(View.GONE);
        findView(R.id.llServerConnect).setVisibility(View.GONE);


        if (deviceInfo.isSupport4G()) {
            // Open the camera session and connect only when it is not already connected, so the
            // device-info query can reach it.
            final AntsCamera camera = AntsCameraManagerProxy.openCamera(deviceInfo.toP2PDevice());
            if (!camera.isConnected()) {
                camera.connect();
            }
            camera.getCommandHelper()
                    .getDeviceInfo(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                        @Override
                        public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
                            // The response's lossrate is cast to int and shown with a dBm suffix.
                            llWifiStrengthValue.setText((int) result.lossrate + " dBm");
                        }

                        @Override
                        public void onError(int error) {
                            llWifiStrengthValue.setText(R.string.network_info_no_connect);
                        }
                    });
        } else {
            // Stays 0 when parsing fails or when the RSSI is at or below RSSI_MIN, and 0 gives the
            // weak label.
            int rssiDb = 0;
            try {
                if((deviceInfo.isDeviceH19() || deviceInfo.isDeviceH20() || deviceInfo.isDeviceY19() || deviceInfo.isDeviceCM() || deviceInfo.isSupport4G())) {
                    // For these models the text signalQuality is parsed directly and judged by the
                    // same thresholds; a non-numeric value throws and is caught below.
                    rssiDb = Integer.parseInt(deviceInfo.signalQuality);
                }else {
                    if(deviceInfo.rssi >= RSSI_MAX) {
                        rssiDb = 100;
                    }else if (deviceInfo.rssi > RSSI_MIN) {
                        // Linear map: an rssi of -50 gives (-50 + 85) * 100 / 75 = 3500 / 75 = 46
                        // by integer division, which is medium.
                        rssiDb = (deviceInfo.rssi + Math.abs(RSSI_MIN))*100/(RSSI_MAX - RSSI_MIN);
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // Above 70 is strong, 31 to 70 is medium, and 30 or below is weak.
            if(rssiDb > 70) {
                llWifiStrengthValue.setText(R.string.network_strong);
            }else if (rssiDb <= 70 && rssiDb > 30) {
                llWifiStrengthValue.setText(R.string.network_medium);
            } else {
                llWifiStrengthValue.setText(R.string.network_weak);
            }
        }

    }
}
