// Stands for the MiPush SDK's helper of its vivo channel (a push SDK, not served; a plain stand-in):
// it keeps whether registering waits for a network; no push service takes the token here.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class FTOSPushHelper {
    private static boolean needRegister;

    public static boolean hasNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static synchronized void setNeedRegister(boolean need) {
        needRegister = need;
    }

    public static void uploadToken(Context context, String token) {
    }
}
