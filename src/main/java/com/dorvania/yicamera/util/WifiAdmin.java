package com.dorvania.yicamera.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's Wi-Fi: whether it is connected and to which network, scanning for networks (such as
 * a camera's hotspot) and joining one. A connection state of 1 means connected to Wi-Fi, 0 not.
 */
public class WifiAdmin {

    /** How the phone is connected to the internet. */
    public enum ConnectivityType {
        NONE, WIFI, MOBILE
    }

    private static final int NET_TYPE_NONE = 0;
    private static final int NET_TYPE_WIFI = 1;
    private static final int NET_TYPE_MOBILE = 2;

    private final WifiManager wifiManager;
    private List<ScanResult> scanResults = new ArrayList<>();

    public WifiAdmin(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static ConnectivityType getConnectivityType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return ConnectivityType.NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? ConnectivityType.WIFI : ConnectivityType.MOBILE;
    }

    /** The kind of network for the P2P layer: 1 Wi-Fi, 2 mobile, 0 none. */
    public static int getNetType(Context context) {
        switch (getConnectivityType(context)) {
            case WIFI:
                return NET_TYPE_WIFI;
            case MOBILE:
                return NET_TYPE_MOBILE;
            default:
                return NET_TYPE_NONE;
        }
    }

    /** The BSSID of the Wi-Fi the phone is connected to, "" when there is none. */
    public static String getBssid(Context context) {
        if (getConnectivityType(context) != ConnectivityType.WIFI) {
            return "";
        }
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager == null ? null : manager.getConnectionInfo();
        return info == null || info.getBSSID() == null ? "" : info.getBSSID();
    }

    /** 1 when the phone is connected to a Wi-Fi network, else 0. */
    public int getWifiState(Context context) {
        return getConnectivityType(context) == ConnectivityType.WIFI ? 1 : 0;
    }

    public int isWifiConnected(Context context) {
        return getWifiState(context);
    }

    public int getWifiConnectState(Context context) {
        return getWifiState(context);
    }

    public int getConnectState(Context context) {
        return getWifiState(context);
    }

    public int getNetworkType(Context context) {
        return getWifiState(context);
    }

    public WifiInfo getConnectionInfo() {
        return wifiManager == null ? null : wifiManager.getConnectionInfo();
    }

    /** A network name without the quotes that Android puts around it. */
    public String normalizeSsid(String ssid) {
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /** The name of the connected Wi-Fi, or null. */
    public String getSSID() {
        WifiInfo info = getConnectionInfo();
        if (info == null || info.getSSID() == null || WifiManager.UNKNOWN_SSID.equals(info.getSSID())) {
            return null;
        }
        return normalizeSsid(info.getSSID());
    }

    public String getSsid() {
        return getSSID();
    }

    public String getCurrentSsid() {
        return getSSID();
    }

    public String getConnectionInfoSsid() {
        return getSSID();
    }

    public void startScan() {
        if (wifiManager != null) {
            wifiManager.startScan();
        }
    }

    /** Takes the latest results of the last scan. */
    public void updateScanResults() {
        List<ScanResult> results = wifiManager == null ? null : wifiManager.getScanResults();
        scanResults = results == null ? new ArrayList<ScanResult>() : results;
    }

    public List<ScanResult> getScanResults() {
        return scanResults;
    }

    /** The networks found by the last scan. */
    public List<ScanResult> getWifiList() {
        updateScanResults();
        return scanResults;
    }

    public int getScanResultCount(Context context) {
        return getWifiList().size();
    }

    private ScanResult find(String ssid, String bssid) {
        for (ScanResult result : getWifiList()) {
            if ((bssid != null && bssid.equalsIgnoreCase(result.BSSID))
                    || (ssid != null && ssid.equals(normalizeSsid(result.SSID)))) {
                return result;
            }
        }
        return null;
    }

    /** The Wi-Fi channel of the network with that BSSID, 0 when it was not found. */
    public int getChannel(String bssid) {
        ScanResult result = find(null, bssid);
        if (result == null) {
            return 0;
        }
        int frequency = result.frequency;
        if (frequency == 2484) {
            return 14;
        } else if (frequency >= 2412 && frequency <= 2472) {
            return (frequency - 2407) / 5;
        } else if (frequency >= 5000) {
            return (frequency - 5000) / 5;
        }
        return 0;
    }

    private static String securityOf(String capabilities) {
        if (capabilities == null) {
            return "OPEN";
        } else if (capabilities.contains("WPA3") || capabilities.contains("SAE")) {
            return "WPA3";
        } else if (capabilities.contains("WPA")) {
            return "WPA";
        } else if (capabilities.contains("WEP")) {
            return "WEP";
        }
        return "OPEN";
    }

    /** "WPA3", "WPA", "WEP" or "OPEN" for the network of that name as the last scan saw it. */
    public String getSecurityType(String ssid) {
        ScanResult result = find(ssid, null);
        return result == null ? "OPEN" : securityOf(result.capabilities);
    }

    /** Joins an open network found by a scan (such as a camera's hotspot). */
    public boolean connectWifi(ScanResult result, Context context) {
        if (result == null) {
            return false;
        }
        return connect(normalizeSsid(result.SSID), null, securityOf(result.capabilities));
    }

    /** Joins the network of that name with the password (WPA). */
    public boolean connectWifi(String ssid, String password, Context context) {
        return connect(ssid, password, TextUtils.isEmpty(password) ? "OPEN" : "WPA");
    }

    @SuppressWarnings("deprecation")
    private boolean connect(String ssid, String password, String security) {
        if (wifiManager == null || TextUtils.isEmpty(ssid)) {
            return false;
        }
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if ("OPEN".equals(security) || TextUtils.isEmpty(password)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if ("WEP".equals(security)) {
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = "\"" + password + "\"";
        }
        int networkId = wifiManager.addNetwork(config);
        if (networkId == -1) {
            return false;
        }
        wifiManager.disconnect();
        boolean enabled = wifiManager.enableNetwork(networkId, true);
        wifiManager.reconnect();
        return enabled;
    }
}
