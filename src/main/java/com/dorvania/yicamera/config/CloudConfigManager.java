package com.dorvania.yicamera.config;

import com.syvolin.base.util.PreferenceHelper;

/**
 * The app's kept settings of the cloud services: where the firmware package that the firmware
 * update sends to the camera was saved (empty once it is spent).
 */
public class CloudConfigManager {

    private static final String FIRMWARE_PATH = "FIRMWARE_PATH";

    public static String getFirmwarePath() {
        return PreferenceHelper.getInstance().getString(FIRMWARE_PATH, "");
    }

    public static void setFirmwarePath(String path) {
        PreferenceHelper.getInstance().putString(FIRMWARE_PATH, path);
    }
}
