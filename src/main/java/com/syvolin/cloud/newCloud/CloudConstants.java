/*
 * Holds static constants for the cloud package: a storage path, media and page URLs, and integer
 * type codes.
 */
package com.syvolin.cloud.newCloud;

public class CloudConstants {

    public static final String storagePath = "/.ants/home/cloud_storage/";

    public static final String tutorialVideoUrl = "http://cdn.vendor.example/publicfiles/homecam/gesture/CloudStorage_Tutorial_en_us.mp4";
    public static final String bindVideoUrl = "http://files.vendor.example/cloud/home/bindvideo.mp4";

    public static final String faceDetectionUrl = "https://h5-test.vendor.example/cnApph5/faceDetection/";

    /**
     * The hex type codes are 0, 10, 20, 30, 40 and 50 in decimal, matching each name; as
     * compile-time constants they are inlined into callers.
     */
    public static final int typeNone = 0x0;
    public static final int typeTen = 0xa;
    public static final int typeTwenty = 0x14;
    public static final int typeThirty = 0x1e;
    public static final int typeForty = 0x28;
    public static final int typeFifty = 0x32;
}
