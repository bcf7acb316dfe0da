package com.ad.loader;

import android.content.Context;

import com.ad.adManager.AdRequestConfig;
import com.ad.listener.InterstitialAdListener;
import com.ad.nativead.AdSdkInitializer;
import com.ad.report.AdEventReporter;

public class FeedAdLoader {

    public final AdSdkInitializer source;

    public FeedAdLoader(AdSdkInitializer source) {
        this.source = source;
    }

    public void load(Context context, String adSlot, AdRequestConfig adManager, InterstitialAdListener ad, AdEventReporter reporter) {
        // Passes ad type 10 with no container.
        new MultiLevelLoader<>(context, adSlot, adManager, null, 10, source, ad, reporter).load();
    }
}
