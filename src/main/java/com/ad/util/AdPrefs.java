/*
 * Wraps one SharedPreferences file in a process-wide instance that init opens and every getter and
 * setter then reads or writes by key. getInstance returns null until init has run. Each setter
 * uses apply, so the write reaches disk in the background while the new value is readable at once.
 */
package com.ad.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The ad SDK's own stored values (sign-in token, launch and default placement configs, platform
 * app ids, ...), kept in one SharedPreferences file. init must run first.
 */
public class AdPrefs {
    public static final String KEY_PREFIX = "ad_price_";
    public static final String KEY_APP_KEY = "app_key";
    public static final String KEY_UUID = "uuid";
    public static final String KEY_AUTH_TOKEN = "auth_token";
    public static final String KEY_AUTH_EXPIRE = "auth_expire";
    public static final String KEY_LAUNCH_CONFIG = "launch_config";
    public static final String KEY_LAUNCH_EXPIRE = "launch_expire";
    public static final String KEY_DEFAULT_AD = "default_ad";
    public static final String KEY_DEFAULT_AD_EXPIRE = "default_ad_expire";
    public static final String KEY_EXPIRE_TIME = "expire_time";
    public static final String PERSONAL_ADS_KEY = "personal_ads";

    private static final String DEFAULT_NAME = "phone_ad_prefs";
    private static AdPrefs instance;

    private final SharedPreferences prefs;

    private AdPrefs(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /** name picks the preferences file; without one the SDK's default file is used. */
    public static synchronized void init(Context context, String name) {
        // A second init replaces the instance. Code that fetches it afterwards uses the new file,
        // while a caller still holding the old instance keeps using the old file.
        instance = new AdPrefs(context.getApplicationContext().getSharedPreferences(
                TextUtils.isEmpty(name) ? DEFAULT_NAME : name, Context.MODE_PRIVATE));
    }

    public static synchronized AdPrefs getInstance() {
        return instance;
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply queues the disk write and returns at once; a getString right after already sees
        // the new value.
        prefs.edit().putString(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
