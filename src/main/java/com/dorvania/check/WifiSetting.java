/*
 * Reads the phone's connection through ConnectivityManager and its Wi-Fi details through
 * WifiManager, and measures a link by running the system ping command. getConnection must run
 * before getSSID, getIPAddress and getWifiInfo, which read the WifiInfo it stores and return empty
 * or 0 until then. getGateway and getCfg ask WifiManager afresh on each call. getNetWork parses
 * ping's output line by line with the LOSS and DELAY patterns.
 */
package com.dorvania.check;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The phone's network as the network check reads it: whether and how it is connected, the Wi-Fi
 * it is on (name, address, security, gateway), and the packet loss and delay of a ping.
 */
public class WifiSetting {
    /**
     * Matches a summary line such as "10 packets transmitted, 9 received, 10% packet loss" and
     * captures 10.
     */
    private static final Pattern LOSS = Pattern.compile("(\\d+)% packet loss");
    /**
     * Matches a round-trip line such as "rtt min/avg/max/mdev = 1.2/3.4/5.6/0.7 ms" and captures
     * the second number, the average 3.4.
     */
    private static final Pattern DELAY = Pattern.compile("= [\\d.]+/([\\d.]+)/");

    private final WifiManager mWifiManager;
    private WifiInfo mWifiInfo;

    public WifiSetting(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** 1 for Wi-Fi, 0 for mobile data, -1 with no network, else the connection's own type. */
    public static int getConnectedType(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public void openWifi() {
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
    }

    public int checkState() {
        return mWifiManager.getWifiState();
    }

    public void getConnection() {
        mWifiInfo = mWifiManager.getConnectionInfo();
    }

    public String getSSID() {
        return mWifiInfo == null ? "" : mWifiInfo.getSSID();
    }

    public int getIPAddress() {
        return mWifiInfo == null ? 0 : mWifiInfo.getIpAddress();
    }

    /** The connection's name, address and link speed, one a line; empty when not read. */
    public String getWifiInfo() {
        if (mWifiInfo == null) {
            return "";
        }
        return "SSID: " + mWifiInfo.getSSID() + "\nIP: " + ip(mWifiInfo.getIpAddress())
                + "\nSpeed: " + mWifiInfo.getLinkSpeed() + WifiInfo.LINK_SPEED_UNITS;
    }

    public void startScan() {
        mWifiManager.startScan();
    }

    /** The saved configuration of this network, or null. */
    public WifiConfiguration getCfg(String ssid) {
        List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        if (configs != null && ssid != null) {
            for (WifiConfiguration config : configs) {
                // The comparison is exact, so the ssid passed in must be in the form the saved
                // configuration stores, quotes included.
                if (ssid.equals(config.SSID)) {
                    return config;
                }
            }
        }
        return null;
    }

    public static String getSecurityStr(WifiConfiguration config) {
        if (config == null) {
            return "unknown";
        }
        // The checks run in this order, so a configuration allowing both PSK and EAP reports
        // WPA-PSK. One with none of these bits and no first WEP key reports NONE.
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return "WPA-PSK";
        }
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return "WPA-EAP";
        }
        return config.wepKeys[0] != null ? "WEP" : "NONE";
    }

    public String getGateway() {
        return ip(mWifiManager.getDhcpInfo() == null ? 0 : mWifiManager.getDhcpInfo().gateway);
    }

    /**
     * The lowest byte of the int is the first octet, so 0x0101A8C0 prints as 192.168.1.1.
     */
    private static String ip(int address) {
        return (address & 0xFF) + "." + ((address >> 8) & 0xFF) + "." + ((address >> 16) & 0xFF) + "."
                + ((address >> 24) & 0xFF);
    }

    /** Pings the address: its packet loss in percent and its average delay in ms. */
    public static int[] getNetWork(String address) throws IOException {
        // Sends ten echo requests 0.2 s apart, so the call blocks for roughly two seconds or more.
        Process ping = Runtime.getRuntime().exec("ping -c 10 -i 0.2 " + address);
        // These defaults of 100% loss and 0 ms remain when no matching line reaches standard
        // output.
        int[] lossAndDelay = {100, 0};
        BufferedReader in = new BufferedReader(new InputStreamReader(ping.getInputStream()));
        try {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                int loss = getLossRateByPingString(line);
                if (loss >= 0) {
                    lossAndDelay[0] = loss;
                }
                Matcher delay = DELAY.matcher(line);
                if (delay.find()) {
                    // The average is rounded to whole milliseconds: 3.4 becomes 3, and 3.5 becomes
                    // 4.
                    lossAndDelay[1] = Math.round(Float.parseFloat(delay.group(1)));
                }
            }
        } finally {
            // The reader is closed and the process destroyed even when reading throws.
            in.close();
            ping.destroy();
        }
        return lossAndDelay;
    }

    /** The loss percentage of a ping summary line ("..., 12% packet loss, ..."), or -1. */
    public static int getLossRateByPingString(String line) {
        Matcher loss = line == null ? null : LOSS.matcher(line);
        // A null line, or one without the pattern, gives -1, which getNetWork skips without
        // changing the loss.
        return loss != null && loss.find() ? Integer.parseInt(loss.group(1)) : -1;
    }
}
