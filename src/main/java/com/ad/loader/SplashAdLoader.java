/*
 * Thin entry point that starts one MultiLevelLoader per load() call, using request kind 7.
 */
package com.ad.loader;

import android.content.Context;

import com.ad.adManager.AdRequestConfig;
import com.ad.listener.DrawAdEvents;
import com.ad.nativead.AdSdkInitializer;
import com.ad.report.AdEventReporter;

public class SplashAdLoader {

    public final AdSdkInitializer source;

    public SplashAdLoader(AdSdkInitializer source) {
        this.source = source;
    }

    public void load(Context context, String adSlot, AdRequestConfig adManager, DrawAdEvents ad, AdEventReporter reporter) {
        // Passes null for the request config and the fourth argument; only the reporter and the
        // listener are passed through.
        new MultiLevelLoader<>(context, adSlot, null, null, 7, source, ad, reporter).load();
    }
}
