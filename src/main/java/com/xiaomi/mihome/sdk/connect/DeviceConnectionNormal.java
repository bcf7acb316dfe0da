/*
 * Starts the standard device-connection flow: it checks Wi-Fi, picks the chosen scan result, tells
 * the device manager to start, then fetches the account profile and begins smart configuration
 * with that user id. It also reports a status text that advances with time elapsed since
 * mStartTime.
 */
package com.xiaomi.mihome.sdk.connect;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.xiaomi.mihome.sdk.R;
import com.xiaomi.mihome.sdk.api.MiHomeCallback;
import com.xiaomi.mihome.sdk.api.model.MiAccountProfile;
import com.xiaomi.mihome.sdk.internal.util.DeviceUtil;
import com.xiaomi.mihome.sdk.sample.MyApplication;

public class DeviceConnectionNormal extends BaseDeviceConnection {

    /**
     * Returns silently if Wi-Fi is off or no connection info exists, before touching the manager
     * or cache.
     */
    @Override
    public void startConnection() {
        WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        if(!wifiManager.isWifiEnabled()){
             return;
        }
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        if(connectionInfo == null){
            return;
        }
        ScanResult scanResult;
        // mChooseUnconnWifi decides which list mPosition indexes into.
        if(mChooseUnconnWifi){
            scanResult = mUnconnectResult.get(mPosition);
        }else{
            scanResult = mScanResult.get(mPosition);
        }
        // Called before the asynchronous profile request, so the manager starts even if later
        // steps fail.
        mDeviceManager.startConnection(this, mKuailianScanResult);
        // Copied to a final local so the anonymous callbacks can capture it.
        final ScanResult result = scanResult;
        // Without a selected device scan result, smart config is started with a null mac.
        if(mKuailianScanResult ==null){
            MyApplication.getMiHomeApi().getMiAccountProfile(new MiHomeCallback<MiAccountProfile>() {
                @Override
                public void onSuccess(MiAccountProfile miId) {
                    // The account user id string is parsed to an Integer for the smart config
                    // call.
                    MyApplication.getMiHomeApi().startSmartConfig(result.SSID, mPasswd, result.BSSID, result.capabilities, null, null, 0L, Integer.valueOf(miId.mUserId), new MiHomeCallback<Void>() {
                        @Override
                        public void onSuccess(Void data) {

                        }
                        @Override
                        public void onFailure(int code, String msg) {

                        }
                    });
                }

                @Override
                public void onFailure(int code, String msg) {

                }
            });

        }else{
            // The mac passed to smart config is derived from the selected device scan result.
            final String mac = DeviceUtil.getDeviceUid(mKuailianScanResult);
            MyApplication.getMiHomeApi().getMiAccountProfile(new MiHomeCallback<MiAccountProfile>() {
                @Override
                public void onSuccess(MiAccountProfile miId) {
                    MyApplication.getMiHomeApi().startSmartConfig(result.SSID, mPasswd, result.BSSID, result.capabilities, mac, null, 0L ,Integer.valueOf(miId.mUserId), new MiHomeCallback<Void>() {
                        @Override
                        public void onSuccess(Void data) {

                        }
                        @Override
                        public void onFailure(int code, String msg) {

                        }
                    });
                }

                @Override
                public void onFailure(int code, String msg) {

                }
            }) ;
        }
        // Runs right after the requests are issued, not after they complete, so the scan cache is
        // empty while smart config proceeds.
        WifiScanService.mCacheResult.clear();
    }

    @Override
    public String getConnStatusText() {
        // Chooses one of four texts by elapsed time in 15-second steps. For example, 20000 ms
        // gives title 3_2, and 45000 ms or more gives title 3_4.
        long time = System.currentTimeMillis() - mStartTime;
        return time  < 15000 ? getString(R.string.kuailian_sub_main_title_3_1)
                : time < 30000 ? getString(R.string.kuailian_sub_main_title_3_2)
                : time < 45000 ? getString(R.string.kuailian_sub_main_title_3_3)
                : getString(R.string.kuailian_sub_main_title_3_4);


    }
}
