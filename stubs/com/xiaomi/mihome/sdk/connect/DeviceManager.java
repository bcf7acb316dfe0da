// Stand-in for the MiHome SDK sample app's device manager (outside code, not served): keeps the device
// access point that a connection was started for.
package com.xiaomi.mihome.sdk.connect;

import android.content.Context;
import android.net.wifi.ScanResult;

public class DeviceManager {
    public ScanResult mConnecting;

    public void startConnection(Context context, ScanResult kuailianScanResult) {
        mConnecting = kuailianScanResult;
    }
}
