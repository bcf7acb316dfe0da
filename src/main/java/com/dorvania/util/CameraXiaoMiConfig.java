/*
 * Runs the Miio local smart-config broadcast of a Wi-Fi SSID and password on a worker thread until
 * stopped. The thread wakes every second and starts a new async_smart_config_with_uid call only
 * after the previous one has answered, using the isBroadcast flag that the response callback
 * clears.
 */
package com.dorvania.util;

import com.xiaomi.miio.MiioLocalAPI;
import com.xiaomi.miio.MiioLocalResponse;
import com.xiaomi.miio.MiioLocalResult;

public class CameraXiaoMiConfig {


    SendThread th = null;
    volatile boolean run = false;
    private final String mSsid;
    private final String mPassword;

    public CameraXiaoMiConfig(String ssid, String password) {

        mSsid = ssid;
        mPassword = password;
        th = new SendThread();
        th.mWifiName = ssid;
        th.mWifiPwd = password;
        th.isBroadcast = false;
    }

    public void startConfig() {
        if (run) {
            return;
        }
        run = true;
        // A Thread can start only once, so a thread that has already run, or was dropped by
        // stopConfig, is replaced by a fresh one built from the saved credentials.
        if (th == null || th.getState() != Thread.State.NEW) {
            th = new SendThread();
            th.mWifiName = mSsid;
            th.mWifiPwd = mPassword;
            th.isBroadcast = false;
        }
        th.start();
    }

    public void stopConfig() {
        if (run) {
            run = false;
            if (th != null) {
                try {
                    // Interrupting wakes the one-second sleep, whose InterruptedException ends
                    // run(); stop_smart_config halts the broadcast already in progress.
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

        String mWifiName;
        String mWifiPwd;
        volatile boolean isBroadcast;

        public void run() {

            try {
                while (run) {
                    if (!isBroadcast) {
                        isBroadcast = true;
                        MiioLocalAPI.async_smart_config_with_uid(mWifiName, mWifiPwd, null, null, 0, new MiioLocalResponse() {
                            @Override
                            public void onResponse(MiioLocalResult miioLocalResult) {
                                isBroadcast = false;
                            }
                        });
                    }

                    Thread.sleep(1000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }


    }
}
