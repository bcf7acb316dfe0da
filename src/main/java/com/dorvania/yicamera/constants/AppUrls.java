package com.dorvania.yicamera.constants;

import java.io.File;

/**
 * The addresses of the app's server and web pages, and the app's folder names under its storage.
 * Every address is built on one base, read from the system property "app.server.url" when this
 * class is first used; the region gateways and the API hosts all answer at that base.
 */
public class AppUrls {

    public static final String SERVER_URL_PROPERTY = "app.server.url";

    private static final String BASE_URL = readBaseUrl();

    public static final String PRIMARY_GATEWAY_URL = BASE_URL;
    public static final String US_GATEWAY_URL = BASE_URL;
    public static final String EU_GATEWAY_URL = BASE_URL;
    public static final String SG_GATEWAY_URL = BASE_URL;

    public static final String API_URL = BASE_URL;
    public static final String API_US_URL = BASE_URL;
    public static final String API_DE_URL = BASE_URL;
    public static final String API_SG_URL = BASE_URL;

    public static final String trafficQueryUrl = BASE_URL + "/h5/traffic/query";
    public static final String bindTeachingUrl = BASE_URL + "/h5/bind/teaching";
    public static final String appBindTeachingUrl = BASE_URL + "/h5/app/bind/teaching";
    public static final String bondedDeviceUrl = BASE_URL + "/h5/bonded/devices";
    public static final String privacyPolicyChnUrl = BASE_URL + "/h5/privacy/policy";
    public static final String termsOfUseChnUrl = BASE_URL + "/h5/terms/of/use";

    public static final String snapshotDirPath = File.separator + "snapshot" + File.separator;
    public static final String userIconCameraPath = File.separator + "usericon" + File.separator;
    public static final String cloudStoragePath = File.separator + "cloud" + File.separator;

    private static String readBaseUrl() {
        String url = System.getProperty(SERVER_URL_PROPERTY, "");
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /**
     * The host that the web pages call back, the same base as the API.
     */
    public static String getHost() {
        return BASE_URL;
    }

    public static String getBindVideoUrl() {
        return BASE_URL + "/media/bind/video.mp4";
    }
}
