package com.dranero.reward.bean;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device details the SDK sends with its requests; initPhoneInfo reads them once.
 */
public class PhoneInfoBean {
    private static String androidId = "";

    public static void initPhoneInfo(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        androidId = id == null ? "" : id;
    }

    public static String getAndroidId() {
        return androidId;
    }

    /** The device as JSON: id, brand, model and Android version. */
    public static String getBasePhoneInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put("device_id", androidId);
            json.put("brand", Build.BRAND);
            json.put("model", Build.MODEL);
            json.put("os_version", Build.VERSION.RELEASE);
        } catch (JSONException e) {
            return "{}";
        }
        return json.toString();
    }
}
