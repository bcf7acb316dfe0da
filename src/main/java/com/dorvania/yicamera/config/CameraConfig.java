package com.dorvania.yicamera.config;

/**
 * The camera being added: the model picked on the camera type screen, and whether it is set up by
 * hand rather than by scanning. Kept for the run only.
 */
public class CameraConfig {
    public static String cameraType = "";
    public static boolean manualSetup = false;
}
