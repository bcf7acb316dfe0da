/*
 * Shared string constants, mostly Intent extra keys for device info, a local video, a device list
 * position, an alert time and web-page settings.
 */
package com.dorvania.util;

public class Definition {
    public static final String INTENT_KEY_DEVICE_INFO = "device";
    public static final String INTENT_KEY_LOCAL_VIDEO = "local_video";
    public static final String INTENT_KEY_DEVICE_LIST_POS = "device_list_pos";
    public static final String INTENT_KEY_ALERT_TIME = "alert_time";
    public static final String SYVOLIN_WEBSITE = "http://www.camera-vendor.example/home/index.html";
    public static final String INTENT_KEY_WEBLOAD_URL = "INTENT_KEY_WEBLOAD_URL";
    public static final String INTENT_KEY_WEBLOAD_TITLE = "INTENT_KEY_WEBLOAD_TITLE";
    public static final String INTENT_KEY_SHOW_ONEKEYSHARE = "INTENT_KEY_SHOW_ONEKEYSHARE";
}
