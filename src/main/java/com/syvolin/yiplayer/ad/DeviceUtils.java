package com.syvolin.yiplayer.ad;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Facts about the phone or tablet the app runs on.
 */
public class DeviceUtils {

    /** A tablet: the screen is of the large size class or bigger. */
    public static boolean isPad(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
