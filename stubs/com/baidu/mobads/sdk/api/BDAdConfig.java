// Stands for the Baidu ad SDK (com.baidu.mobads.sdk.api, not served): an ad service, a plain
// stand-in with only the members the app calls. The settings the SDK is started with.
package com.baidu.mobads.sdk.api;

import android.content.Context;

public class BDAdConfig {
    private static BDAdConfig active;

    private final String appsid;
    private final String appName;

    BDAdConfig(String appsid, String appName) {
        this.appsid = appsid;
        this.appName = appName;
    }

    /** Makes these the settings in force. */
    public void init() {
        synchronized (BDAdConfig.class) {
            active = this;
        }
    }

    public static class Builder {
        private String appsid;
        private String appName;

        public Builder setAppsid(String appsid) {
            this.appsid = appsid;
            return this;
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public BDAdConfig build(Context context) {
            return new BDAdConfig(appsid, appName);
        }
    }
}
