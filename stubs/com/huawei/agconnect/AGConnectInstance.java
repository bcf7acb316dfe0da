// Stands for Huawei AppGallery Connect's entry point (HMS, not served, a plain stand-in): one
// instance per process, made from the application context.
package com.huawei.agconnect;

import android.content.Context;

public final class AGConnectInstance {
    private static AGConnectInstance instance;

    private final Context context;

    private AGConnectInstance(Context context) {
        this.context = context;
    }

    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new AGConnectInstance(context.getApplicationContext());
        }
    }

    public static synchronized AGConnectInstance getInstance() {
        return instance;
    }
}
