package com.dorvania.yicamera.util;

import android.content.Context;

/** The network of the phone, for the pairing screens. */
public class NetworkHelper {

    private static Context appContext;

    /** Keeps the application's context (not the screen's) for the network's services. */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
