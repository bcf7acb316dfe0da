// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served), under the short names the
// people-count screen calls: Utils, the SDK level the chart draws for.
package com.github.mikephil.charting.h;

import android.os.Build;

public final class i {
    /** getSDKInt */
    public static int c() {
        return Build.VERSION.SDK_INT;
    }
}
