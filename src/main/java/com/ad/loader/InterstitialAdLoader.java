package com.ad.loader;

import android.content.Context;

import com.ad.adManager.AdRequestConfig;
import com.ad.listener.NativeExpressLoadListener;
import com.ad.nativead.AdSdkInitializer;
import com.ad.report.AdEventReporter;

public class InterstitialAdLoader {

    public final AdSdkInitializer source;

    public InterstitialAdLoader(AdSdkInitializer source) {
        this.source = source;
    }

    public void load(Context context, String adSlot, AdRequestConfig adManager, NativeExpressLoadListener ad, AdEventReporter reporter) {
        // Passes ad type 9 with no container.
        new MultiLevelLoader<>(context, adSlot, adManager, null, 9, source, ad, reporter).load();
    }
}
