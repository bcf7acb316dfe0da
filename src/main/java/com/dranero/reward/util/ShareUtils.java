package com.dranero.reward.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dranero.reward.ADConfig;
import com.dranero.reward.manager.ADManager;

/**
 * The SDK's stored values. The forms without a Context use the context the SDK was set up with
 * (EmarAdManager.init).
 */
public class ShareUtils {
    private static final String FILE = "emar_reward_sdk";

    private static SharedPreferences prefs(Context context, String file) {
        return context.getApplicationContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs() {
        return prefs(ADManager.getInstance().getContext(), FILE);
    }

    public static String getString(String key) {
        return prefs().getString(key, "");
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static int getInt(String key) {
        return prefs().getInt(key, 0);
    }

    /** Stores an object as JSON; null removes the key. */
    public static void putObj(String key, Object value) {
        if (value == null) {
            prefs().edit().remove(key).apply();
        } else {
            putString(key, JsonUtils.objectToJson(value));
        }
    }

    public static long getLong(Context context, String key, String file) {
        return prefs(context, file).getLong(key, 0L);
    }

    public static void putLong(Context context, String key, long value, String file) {
        prefs(context, file).edit().putLong(key, value).apply();
    }

    /** The config from the init request; its domain completes relative activity urls. */
    public static void saveADConfig(ADConfig config) {
        putObj("adConfig", config);
    }

    /** An activity url as the web page opens it: relative ones are put under the saved domain. */
    public static String getActivityUrl(String url) {
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        ADConfig config = JsonUtils.parseJsonStringToObject(getString("adConfig"), ADConfig.class);
        if (config == null || StringUtils.isEmpty(config.getDomain())) {
            return url;
        }
        String domain = config.getDomain();
        if (domain.endsWith("/") && url.startsWith("/")) {
            return domain + url.substring(1);
        }
        return domain.endsWith("/") || url.startsWith("/") ? domain + url : domain + "/" + url;
    }
}
