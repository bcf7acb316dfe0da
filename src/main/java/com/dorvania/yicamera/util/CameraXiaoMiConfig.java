/*
 * Runs the miio library's smart-config with a Wi-Fi name and password on a background thread until
 * stopped. The worker polls once a second and issues a new asynchronous smart-config call only
 * when none is pending. isBroadcast serves as the pending marker: it is set after each call and
 * cleared by the response callback. stopConfig clears run, interrupts the worker and tells the
 * library to stop any config in progress.
 */
package com.dorvania.yicamera.util;

import com.xiaomi.miio.MiioLocalAPI;
import com.xiaomi.miio.MiioLocalResponse;
import com.xiaomi.miio.MiioLocalResult;

public class CameraXiaoMiConfig {
    boolean run = false;
    SendThread th = null;

    public CameraXiaoMiConfig(String mWifiName, String mWifiPwd) {
        th = new SendThread();
        th.mWifiName = mWifiName;
        th.mWifiPwd = mWifiPwd;
        th.isBroadcast = false;
    }

    public void startConfig() {
        run = true;
        th.start();
    }

    public void stopConfig() {
        if (run) {
            run = false;
            if (th != null) {
                try {
                    th.interrupt();
                    MiioLocalAPI.stop_smart_config();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                th = null;
            }
        }
    }

    private class SendThread extends Thread {

        String mWifiName, mWifiPwd;
        boolean isBroadcast;

        public void run() {
            try {
                while (CameraXiaoMiConfig.this.run) {
                    if(!isBroadcast) {
                        MiioLocalAPI.async_smart_config_with_uid(mWifiName, mWifiPwd, null, null, 0, new MiioLocalResponse() {
                            @Override
                            public void onResponse(MiioLocalResult result) {
                                isBroadcast = false;
                            }
                        });
                        isBroadcast = true;
                    }
                    // Interrupting the worker during this sleep throws InterruptedException, which
                    // exits the loop even before it sees run cleared.
                    Thread.sleep(1000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
