package com.dorvania.yicamera.constants;

import com.dorvania.yicamera.region.RegionConfig;

/**
 * App ids of outside services, the user's debug switch, and the region suffix of per-region
 * preference keys.
 */
public class AppConstants {

    /** The WeChat open platform app id; the same id as KeyConst.WEIXIN_APPID. */
    public static final String WXAPPID = KeyConst.WEIXIN_APPID;
    public static final String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";
    /** Key and secret of the push channel (COS push). */
    public static final String encodedSecretG = "YOUR_PUSH_APP_KEY";
    public static final String encodedSecretH = "YOUR_PUSH_APP_SECRET";

    /** Set when the user's debug switch is on: web pages then come from the test site. */
    public static boolean userDebugEnabled = false;

    /**
     * A preference key kept once for each server region: the key, "_" and the region's code, e.g.
     * "ALARM_FLAG" becomes "ALARM_FLAG_CN" on the China server.
     */
    public static String appendRegionSuffix(String key) {
        return key + "_" + RegionConfig.getServerCode();
    }
}
