/*
 * Reads app id, app key and user agent from ShareUtils on first request and caches them in fields;
 * save writes app key and app id to both storage and cache.
 */
package com.dranero.reward.manager;

import com.dranero.reward.util.ShareUtils;
import com.dranero.reward.util.StringUtils;

public class AppParamManager {
    private String appKey = "";
    private String appId = "";
    private String userAgent;

    private int getIntValue(String key) {
        // An empty key yields 0 without touching storage.
        return !StringUtils.isEmpty(key) ? ShareUtils.getInt(key) : 0;
    }

    private String getStringValue(String key) {
        return !StringUtils.isEmpty(key) ? ShareUtils.getString(key) : "";
    }

    String getAppId() {
        // An empty cached value triggers a fresh read on every call, so a missing stored id keeps
        // being re-read until one is saved.
        if (StringUtils.isEmpty(appId)) {
            appId = getStringValue("APP_ID");
            return appId;
        } else {
            return appId;
        }
    }

    String getAppKey() {
        if (StringUtils.isEmpty(appKey)) {
            appKey = getStringValue("APP_KEY");
            return appKey;
        } else {
            return appKey;
        }
    }

    public String getUserAgent() {
        if (StringUtils.isEmpty(userAgent)) {
            userAgent = getStringValue("emarUserAgent");
            return userAgent;
        } else {
            return userAgent;
        }
    }

    /**
     * Writing fields as well as storage means the getters return these values without another
     * read.
     */
    void save(String appKey, String appId) {
        ShareUtils.putString("APP_KEY", appKey);
        ShareUtils.putString("APP_ID", appId);
        this.appKey = appKey;
        this.appId = appId;
    }

    /**
     * Writes storage only; cached fields keep their current values.
     */
    void saveValue(String key, String value) {
        ShareUtils.putString(key, value);
    }
}
