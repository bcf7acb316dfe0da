// Stands for Xiaomi's statistics SDK (MiStat, not served; an analytics stand-in): gives the
// device id that its callers put in request headers.
package com.xiaomi.mistatistic.sdk;

import android.content.Context;
import android.provider.Settings;

public final class MiStatInterface {

    private MiStatInterface() {
    }

    public static String getDeviceID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
