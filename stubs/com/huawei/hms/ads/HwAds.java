// Stands for Huawei Ads Kit (com.huawei.hms.ads, not served): an ad service, a plain stand-in
// with only the members the app calls. Started once for the app.
package com.huawei.hms.ads;

import android.content.Context;

public final class HwAds {
    private static boolean initialized;

    private HwAds() {
    }

    public static synchronized void init(Context context) {
        initialized = true;
    }
}
