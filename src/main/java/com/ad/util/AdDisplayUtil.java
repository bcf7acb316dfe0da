package com.ad.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import com.ad.adManager.AdData;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;

/**
 * Screen sizes, the network type and device details the ad requests and reports carry.
 */
public class AdDisplayUtil {
    /** Extra details the app hands in at init; its extras go into every report. */
    private static AdData listener;

    public static void setListener(AdData data) {
        listener = data;
    }

    /** The network the device is on: "wifi", "mobile" or "none"; it is sent as "network". */
    public static String getDisplayInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static String getParams(Context context) {
        return getDisplayInfo(context);
    }

    /** Screen width in pixels. */
    public static float getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Screen width in dp. */
    public static float screenWidthDp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels / metrics.density;
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Pixels to dp, the unit the express ad sizes take. */
    public static float convertSize(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /** Whether an ad network's SDK is in the app. */
    public static boolean isClassAvailable(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    public static void addCommonInfo(JSONObject json) throws JSONException {
        json.put("brand", Build.BRAND);
        json.put("model", Build.MODEL);
        json.put("os_version", Build.VERSION.RELEASE);
        if (listener != null && listener.getExtras() != null) {
            json.put("custom", new JSONObject(listener.getExtras()));
        }
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
