// Stands for Google Mobile Ads' entry point (play-services-ads, not served, a plain stand-in):
// remembers that ads were initialised; it loads nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private static boolean initialized;

    private MobileAds() {
    }

    public static synchronized void initialize(Context context) {
        initialized = true;
    }
}
