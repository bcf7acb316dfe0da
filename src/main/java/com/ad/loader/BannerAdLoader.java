/*
 * Thin entry point that starts one MultiLevelLoader per load() call for a slot, using request kind
 * 8.
 */
package com.ad.loader;

import android.content.Context;

import com.ad.listener.ContentAdListener;
import com.ad.nativead.AdSdkInitializer;

public class BannerAdLoader {

    public final AdSdkInitializer source;

    public BannerAdLoader(AdSdkInitializer source) {
        this.source = source;
    }

    public void load(Context context, String adSlot, ContentAdListener ad) {
        // Passes null for the request config, the fourth argument and the reporter, and keeps no
        // reference after load().
        new MultiLevelLoader<>(context, adSlot, null, null, 8, source, ad, null).load();
    }
}
