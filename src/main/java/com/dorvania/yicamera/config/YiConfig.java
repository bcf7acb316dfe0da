package com.dorvania.yicamera.config;

import com.dorvania.yicamera.util.PreferenceUtil;

public class YiConfig {

    /**
     * Rebuilt from storage on every call, so a missing or bad value gives defaults rather than a
     * cached object.
     */
    public static ConfigJson getConfig() {
        return new ConfigJson(PreferenceUtil.getInstance().getString("CONFIG_JSON"));
    }

    /**
     * Stores the JSON as it arrived, and getConfig parses it again.
     */
    public static void setConfig(ConfigJson configJson) {
        PreferenceUtil.getInstance().putString("CONFIG_JSON", configJson.toString());
    }

    public static AdsJson getAds() {
        return new AdsJson(PreferenceUtil.getInstance().getString("ADS_JSON"));
    }

    /**
     * toString throws when adsJson came from a null object, because the stored JSON is null then.
     */
    public static void setAds(AdsJson adsJson) {
        PreferenceUtil.getInstance().putString("ADS_JSON", adsJson.toString());
    }

    public static String getAdsPicPath() {
        return PreferenceUtil.getInstance().getString("ADS_PIC");
    }

    public static void setAdsPicPath(String url) {
        PreferenceUtil.getInstance().putString("ADS_PIC", url);
    }

    /**
     * Returns false when the flag has never been set.
     */
    public static boolean  getAdsIsFirst(){
        return PreferenceUtil.getInstance().getBoolean("ADS_FIRST_KEY",false);
    }

    public static void setAdsIsFirst(boolean isFrist) {
        PreferenceUtil.getInstance().putBoolean("ADS_FIRST_KEY",isFrist);
    }

    public static SplashJson getSplash() {
        return new SplashJson(PreferenceUtil.getInstance().getString("SPLASH_JSON"));
    }

    public static void setSplash(SplashJson splashJson) {
        PreferenceUtil.getInstance().putString("SPLASH_JSON", splashJson.toString());
    }

    public static String getSplashPicPath() {
        return PreferenceUtil.getInstance().getString("SPLASH_PIC");
    }

    public static void setSplashPicPath(String url) {
        PreferenceUtil.getInstance().putString("SPLASH_PIC", url);
    }

    public static  int getLogSwitch(){
        return PreferenceUtil.getInstance().getInt("LOG_SWITCH");
    }

    public static void setLogSwitch(int logswitch) {
        PreferenceUtil.getInstance().putInt("LOG_SWITCH", logswitch);
    }

}
