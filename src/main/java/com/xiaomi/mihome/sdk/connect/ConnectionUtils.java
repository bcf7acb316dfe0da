/*
 * Helpers that read a ScanResult's capabilities text to classify Wi-Fi security and cipher type,
 * build a WifiConfiguration from it, and map signal strength to a 0–100 level and a drawable.
 * setWifiConfig relies on getSecurity and getTKIPType, and getSecurityString combines getSecurity
 * with getPskType for display. All methods are static and share no state.
 */
package com.xiaomi.mihome.sdk.connect;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import com.xiaomi.mihome.sdk.R;

public class ConnectionUtils {
    /**
     * Cipher sets found in the capabilities text, used only for PSK networks.
     */
    enum TKIPType {
        TKIP_CCMP, TKIP, CCMP, NONE
    }

    /**
     * WPA generations found in the capabilities text, used only for the display string.
     */
    enum PskType {
        UNKNOWN, WPA, WPA2, WPA_WPA2
    }

    /**
     * Security classes returned by getSecurity and switched on by setWifiConfig and
     * getSecurityString.
     */
    public static final int SECURITY_NONE = 0;
    public static final int SECURITY_WEP = 1;
    public static final int SECURITY_PSK = 2;
    public static final int SECURITY_EAP = 3;
    public static final int SECURITY_WAPI = 4;

    /**
     * Fills a caller-owned config for the scanned network, always setting a quoted SSID. Only the
     * NONE, WEP and PSK classes get key settings; EAP and WAPI leave the config with just the
     * SSID.
     */
    public static void setWifiConfig(WifiConfiguration config, ScanResult scan, String passwd) {
        int security = getSecurity(scan);
        config.SSID = ConnectionUtils.convertToQuotedString(scan.SSID);
        switch (security) {
            case SECURITY_NONE:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
            case SECURITY_WEP:
                config.hiddenSSID = true;
                // WEP and PSK passwords are wrapped in double quotes, the ASCII passphrase form;
                // the raw password is never hex-checked.
                config.wepKeys[0] = "\"" + passwd + "\"";
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.wepTxKeyIndex = 0;
                break;
            // PSK is the last case, so the missing break cannot fall through into anything.
            case SECURITY_PSK:
                config.preSharedKey = "\"" + passwd + "\"";
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                // Group and pairwise ciphers are enabled to match what the scan advertised; NONE
                // adds no ciphers.
                ConnectionUtils.TKIPType tpik = getTKIPType(scan);
                if (tpik == ConnectionUtils.TKIPType.TKIP_CCMP) {
                    config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                    config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                    config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                    config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                } else if (tpik == ConnectionUtils.TKIPType.TKIP) {
                    config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                    config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                } else if (tpik == ConnectionUtils.TKIPType.CCMP) {
                    config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                    config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                }
                config.status = WifiConfiguration.Status.CURRENT;
        }
    }

    /**
     * Checks run in order, so the first match wins: "[WEP]" gives WEP, and "[WPA2-PSK-CCMP][ESS]"
     * gives PSK. Text matching none of the tokens, such as "[ESS]", counts as open.
     */
    public static int getSecurity(ScanResult result) {
        if (result.capabilities.contains("WEP")) {
            return SECURITY_WEP;
        } else if (result.capabilities.contains("PSK")) {
            return SECURITY_PSK;
        } else if (result.capabilities.contains("EAP")) {
            return SECURITY_EAP;
        }
        return (result.capabilities.contains("WAPI")) ? SECURITY_WAPI : SECURITY_NONE;
    }

    /**
     * For example, "[WPA-PSK-TKIP+CCMP]" contains both tokens and yields TKIP_CCMP, while
     * "[WPA2-PSK-CCMP]" yields CCMP.
     */
    public static ConnectionUtils.TKIPType getTKIPType(ScanResult result) {
        boolean tpik = result.capabilities.contains("TKIP");
        boolean ccmp = result.capabilities.contains("CCMP");
        return tpik && ccmp ? ConnectionUtils.TKIPType.TKIP_CCMP
                : tpik ? ConnectionUtils.TKIPType.TKIP
                : ccmp ? ConnectionUtils.TKIPType.CCMP
                : ConnectionUtils.TKIPType.NONE;
    }

    /**
     * "WPA2-PSK" does not contain "WPA-PSK", so "[WPA2-PSK-CCMP]" yields WPA2, and both tokens
     * together yield WPA_WPA2.
     */
    public static ConnectionUtils.PskType getPskType(ScanResult result) {
        boolean wpa = result.capabilities.contains("WPA-PSK");
        boolean wpa2 = result.capabilities.contains("WPA2-PSK");
        return wpa2 && wpa ? ConnectionUtils.PskType.WPA_WPA2 : (wpa2 ? ConnectionUtils.PskType.WPA2 : (wpa ? ConnectionUtils.PskType.WPA : ConnectionUtils.PskType.UNKNOWN));
    }


    /**
     * Wraps the string in double quotes, the form WifiConfiguration.SSID expects; a null string
     * becomes the quoted text null.
     */
    public static String convertToQuotedString(String string) {
        return "\"" + string + "\"";
    }

    /**
     * Compares SSIDs ignoring surrounding quotes and case: a leading quote drops the first and
     * last characters, so "\"Home\"" equals "home".
     */
    public static boolean isEqualWifi(String ssid1, String ssid2) {
        if (ssid1.startsWith("\"")) {
            ssid1 = ssid1.substring(1, ssid1.length() - 1);
        }

        if (ssid2.startsWith("\"")) {
            ssid2 = ssid2.substring(1, ssid2.length() - 1);
        }

        return ssid1.equalsIgnoreCase(ssid2);
    }

    /**
     * Returns a localized label for the security class. A PSK network whose type is UNKNOWN gets
     * an empty string.
     */
    public static String getSecurityString(Context context, ScanResult result) {
        String security = "";
        int secure =  getSecurity(result);
        if( secure ==  SECURITY_NONE) {
            security += context.getString(R.string.kuailian_no_passwd);
        }else if( secure == SECURITY_PSK) {
            PskType type = getPskType(result);
            if( type == PskType.WPA){
                security += String.format(context.getString(R.string.kuailian_wifi_security_type),"WPA");
            }else if( type == PskType.WPA2){
                security += String.format(context.getString(R.string.kuailian_wifi_security_type),"WPA2");
            }else if( type == PskType.WPA_WPA2){
                security += String.format(context.getString(R.string.kuailian_wifi_security_type),"WPA_WPA2");
            }
        }else if( secure == SECURITY_WEP){
            security += String.format(context.getString(R.string.kuailian_wifi_security_type),"WEP");
        }else if(secure == SECURITY_EAP){
            security += String.format(context.getString(R.string.kuailian_wifi_security_type),"802.1X");
        }else if(secure == SECURITY_WAPI){
            security += String.format(context.getString(R.string.kuailian_wifi_security_type),"WAPI");
        }
        return security;
    }

    /**
     * Maps a 0–100 level, as produced by calculateSignalLevel, to one of five drawables: above 80
     * gives strength 5, 75 gives 4, and 20 or less gives 1.
     */
    public static int getSignalLevel(int level) {
        return  level > 80 ? R.drawable.wifi_strength_5
            : level > 60 ? R.drawable.wifi_strength_4
            : level > 40 ? R.drawable.wifi_strength_3
            : level > 20 ? R.drawable.wifi_strength_2
            : R.drawable.wifi_strength_1;
    }

    /**
     * Returns 2, equal to SECURITY_PSK, when WPA_PSK key management is enabled, otherwise 0.
     */
    public static int getAuthType(WifiConfiguration config) {
        return config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK) ? 2 : 0;
    }

    /**
     * Linearly maps rssi between -100 and -55 dBm onto 0–100, truncating. For example, -70 gives
     * 30 × 100 / 45 = 66.7, which becomes 66. Values at or below -100 give 0, and values at or
     * above -55 give 100.
     */
    public static int calculateSignalLevel(int rssi, int numLevels) {
        int MIN_RSSI = -100;
        int MAX_RSSI = -55;
        int SIGNAL_LEVEL = 100;
        int signalLevel = 0;
        if(rssi <= MIN_RSSI){
            signalLevel = 0;
        }else if(rssi >= MAX_RSSI){
            signalLevel = SIGNAL_LEVEL;
        }else{
            float result = (rssi - MIN_RSSI) * (float) SIGNAL_LEVEL / (MAX_RSSI - MIN_RSSI);
            signalLevel =(int)result;
        }
        return signalLevel;
    }

}
