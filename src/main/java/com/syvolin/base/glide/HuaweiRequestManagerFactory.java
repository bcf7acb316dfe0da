/*
 * Supplies Glide with connectivity monitors whose start, stop and destroy callbacks are all empty,
 * so the listener passed to build is never called. Separately, it offers a static check that
 * combines a brand substring match with an API-level test.
 */
package com.syvolin.base.glide;

import android.content.Context;
import android.os.Build;

import com.bumptech.glide.manager.ConnectivityMonitor;
import com.bumptech.glide.manager.ConnectivityMonitorFactory;

/**
 * Glide connectivity monitor factory whose monitors do nothing.
 * {@link #isLegacyHuawei()} reports Huawei/Honor devices below API 23.
 */
public class HuaweiRequestManagerFactory implements ConnectivityMonitorFactory {
    static boolean isHuaweiBrand() {
        // The brand is lowercased so that "HUAWEI", "Huawei" and "huawei" all match the lowercase
        // substrings below.
        String brand = Build.BRAND.toLowerCase();

        return brand.contains("huawei") || brand.contains("honor");
    }

    public static boolean isLegacyHuawei() {
        // True only for a matching brand below API 23: a matching device on API 22 gives true, and
        // one on API 23 gives false.
        return isHuaweiBrand() && Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    @Override
    public ConnectivityMonitor build(Context context, ConnectivityMonitor.ConnectivityListener factoryLifecycleListener) {
        // The listener argument is ignored, so no connectivity change ever reaches it through this
        // monitor.
        return new ConnectivityMonitor() {
            @Override
            public void onStart() {
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onDestroy() {
            }
        };
    }
}
