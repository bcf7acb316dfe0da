/*
 * Stores the config, ads and splash records as JSON text in PreferenceHelper and builds a new
 * object from that text on each read. Each setter writes the object's toString, which the matching
 * getter parses back. Stored text that does not parse yields a ConfigJson with all defaults, or an
 * AdsJson or SplashJson with isValid false. The picture paths, the first-ads flag and the log
 * switch are plain values kept under their own keys.
 */
package com.dorvania.yicamera.config;

import com.syvolin.base.util.PreferenceHelper;

public class YiConfig {

    /**
     * Every call parses the stored text again, so changes to the returned object are not saved
     * until setConfig is called.
     */
    public static ConfigJson getConfig() {
        return new ConfigJson(PreferenceHelper.getInstance().getString("CONFIG_JSON"));
    }

    public static void setConfig(ConfigJson configJson) {
        PreferenceHelper.getInstance().putString("CONFIG_JSON", configJson.toString());
    }

    public static AdsJson getAds() {
        return new AdsJson(PreferenceHelper.getInstance().getString("ADS_JSON"));
    }

    /**
     * An entry that held no object is stored as the text null, which reads back as invalid.
     */
    public static void setAds(AdsJson adsJson) {
        PreferenceHelper.getInstance().putString("ADS_JSON", adsJson.toString());
    }

    public static String getAdsPicPath() {
        return PreferenceHelper.getInstance().getString("ADS_PIC");
    }

    public static void setAdsPicPath(String url) {
        PreferenceHelper.getInstance().putString("ADS_PIC", url);
    }

    /**
     * Reads false until setAdsIsFirst has stored a value.
     */
    public static boolean  getAdsIsFirst(){
        return PreferenceHelper.getInstance().getBoolean("ADS_FIRST_KEY",false);
    }

    public static void setAdsIsFirst(boolean isFrist) {
        PreferenceHelper.getInstance().putBoolean("ADS_FIRST_KEY",isFrist);
    }

    public static SplashJson getSplash() {
        return new SplashJson(PreferenceHelper.getInstance().getString("SPLASH_JSON"));
    }

    public static void setSplash(SplashJson splashJson) {
        PreferenceHelper.getInstance().putString("SPLASH_JSON", splashJson.toString());
    }

    public static String getSplashPicPath() {
        return PreferenceHelper.getInstance().getString("SPLASH_PIC");
    }

    public static void setSplashPicPath(String url) {
        PreferenceHelper.getInstance().putString("SPLASH_PIC", url);
    }

    public static  int getLogSwitch(){
        return PreferenceHelper.getInstance().getInt("LOG_SWITCH");
    }

    public static void setLogSwitch(int logswitch) {
        PreferenceHelper.getInstance().putInt("LOG_SWITCH", logswitch);
    }

}
