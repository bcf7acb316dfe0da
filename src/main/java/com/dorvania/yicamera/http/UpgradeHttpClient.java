package com.dorvania.yicamera.http;

import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * Asks the upgrade service whether a device has new firmware: the generic check goes to the app
 * upgrade call, and the firmware-branch check to the firmware upgrade call of the account API.
 */
public class UpgradeHttpClient extends AccountApi {

    public void upgrade(String versionName, String systemVersion, String networkType, String did,
                        AsyncHttpResponseHandler handler) {
        upgradeApp(versionName, systemVersion, networkType, did, handler);
    }
}
