/*
 * Stand-in for the GroMore mediation SDK (Pangle's com.bytedance.msdk, not served): an ad service,
 * so a plain stand-in that lets the app's code run. The app a download ad offers.
 */
package com.bytedance.msdk.api.v2.ad.nativeAd;

import java.util.Map;

public class GMNativeAdAppInfo {
    private String appName;
    private String authorName;
    private String versionName;
    private long packageSizeBytes;
    private String privacyAgreement;
    private String permissionsUrl;
    private Map<String, String> permissionsMap;

    public String getAppName() {
        return appName;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getVersionName() {
        return versionName;
    }

    public long getPackageSizeBytes() {
        return packageSizeBytes;
    }

    public String getPrivacyAgreement() {
        return privacyAgreement;
    }

    public String getPermissionsUrl() {
        return permissionsUrl;
    }

    public Map<String, String> getPermissionsMap() {
        return permissionsMap;
    }
}
