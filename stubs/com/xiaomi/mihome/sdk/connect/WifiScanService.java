// Stand-in for the MiHome SDK sample app's Wi-Fi scan service (outside code, not served): only its
// shared cache of the last scan's networks.
package com.xiaomi.mihome.sdk.connect;

import android.net.wifi.ScanResult;

import java.util.ArrayList;
import java.util.List;

public class WifiScanService {
    public static List<ScanResult> mCacheResult = new ArrayList<ScanResult>();
}
