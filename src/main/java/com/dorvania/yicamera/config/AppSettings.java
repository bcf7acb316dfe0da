package com.dorvania.yicamera.config;

/**
 * Which optional features this build offers: cloud video, camera sharing and AI cloud services,
 * and whether a newly bound camera gets the bind success page.
 */
public class AppSettings {
    public static boolean featureCloud = true;
    public static boolean featureShare = true;
    public static boolean aiCloudEnabled = true;
    public static boolean showBindSuccessPage = true;
}
