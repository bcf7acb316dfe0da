/*
 * String keys naming statistics events and event values.
 */
package com.syvolin.cloud.config;

/**
 * 统计Key
 */
public class TrackingKeys {
    /**
     * These seven are static but not final, so any code can reassign them at runtime and they are
     * not inlined as compile-time constants, unlike the final keys below.
     */
    public static String screenshotEvent = "screenshot";
    public static String downloadEvent = "download";
    public static String deleteEvent = "delete";
    public static String muteEvent = "mute";
    public static String fullscreenClickEvent = "CloudVideo_fullscreen_click";
    public static String experienceClickEvent = "Cloud_experience_click";
    public static String settingClickEvent = "Cloud_setting_click";

    public static final String cloudVideo = "CloudVideo";
    public static final String thumbnail = "Thumbnail";
    public static final String speed = "Speed";

    /**
     * 过期
     * */
    public static final String channelExpire = "cloudChannel_expire";
    /**
     * 续费
     * */
    public static final String channelRenewPage = "cloudChannel_renewPagee";
    /**
     * These four share one prefix and pair a _visit key with a _continue_time key for each of two
     * entry points, camerasetting and homepage.
     */
    public static final String cameraSettingFacePurchaseVisit = "yiiot_camerasetting_FacedetectionPurchase_visit";
    public static final String cameraSettingFacePurchaseContinueTime = "yiiot_camerasetting_FacedetectionPurchase_continue_time";
    public static final String homepageFacePurchaseVisit = "yiiot_homepage_FacedetectionPurchase_visit";
    public static final String homepageFacePurchaseContinueTime = "yiiot_homepage_FacedetectionPurchase_continue_time";
}
