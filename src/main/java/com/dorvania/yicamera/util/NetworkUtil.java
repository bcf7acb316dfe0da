package com.dorvania.yicamera.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * How the phone can join a camera's hotspot. From Android 10 on, an app may no longer switch the
 * phone's Wi-Fi itself: the phone joins the camera's hotspot through the system (settings or the
 * system's network request), and the app then talks to the camera directly over it.
 */
public class NetworkUtil {

    /** Whether the hotspot camera is reached directly (the phone joins its hotspot itself). */
    public static boolean isApDirectAvailable(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /** Whether joining a hotspot goes through the system rather than the app switching Wi-Fi. */
    public static boolean useSystemWifiConnect(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /** Whether the phone has a connected network of any kind. */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
