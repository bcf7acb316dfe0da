// Stands for the Tencent GDT ad SDK (com.qq.e, not served): an ad service, a plain stand-in with
// only the members the app calls. What a download ad must tell about the app it
// offers.
package com.qq.e.ads.nativ;

public interface NativeUnifiedADAppMiitInfo {
    String getAppName();

    String getAuthorName();

    String getVersionName();

    long getPackageSizeBytes();

    String getPrivacyAgreement();

    String getPermissionsUrl();
}
