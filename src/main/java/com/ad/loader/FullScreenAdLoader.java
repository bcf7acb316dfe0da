package com.ad.loader;

import android.content.Context;

import com.ad.adManager.AdRequestConfig;
import com.ad.listener.BannerAdListener;
import com.ad.nativead.AdSdkInitializer;
import com.ad.report.AdEventReporter;

public class FullScreenAdLoader {

    public final AdSdkInitializer source;

    public FullScreenAdLoader(AdSdkInitializer source) {
        this.source = source;
    }

    public void load(Context context, String adSlot, AdRequestConfig adManager, BannerAdListener ad, AdEventReporter reporter) {
        // Passes ad type 4 with no container.
        new MultiLevelLoader<>(context, adSlot, adManager, null, 4, source, ad, reporter).load();
    }
}
