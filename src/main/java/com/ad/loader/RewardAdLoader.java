/*
 * Thin entry point that starts one MultiLevelLoader per load() call, using request kind 5.
 */
package com.ad.loader;

import android.content.Context;

import com.ad.adManager.AdRequestConfig;
import com.ad.listener.SplashAdListener;
import com.ad.nativead.AdSdkInitializer;
import com.ad.report.AdEventReporter;

public class RewardAdLoader {

    public final AdSdkInitializer source;

    public RewardAdLoader(AdSdkInitializer source) {
        this.source = source;
    }

    public void load(Context context, String adSlot, AdRequestConfig adManager, SplashAdListener ad, AdEventReporter reporter) {
        // The caller's request config and reporter are passed through; the fourth argument is
        // null, and the loader is not kept after load().
        new MultiLevelLoader<>(context, adSlot, adManager, null, 5, source, ad, reporter).load();
    }
}
