/*
 * Starts a banner-style load by building a new MultiLevelLoader for each call, with type code 1
 * and the caller's container view, and running it; only the shared initializer is kept between
 * calls.
 */
package com.ad.loader;

import android.content.Context;
import android.view.ViewGroup;

import com.ad.adManager.AdRequestConfig;
import com.ad.report.AdEventReporter;
import com.ad.listener.AdLoadListener;
import com.ad.nativead.AdSdkInitializer;

public class BannerLoader {
    public final AdSdkInitializer initializer;

    public BannerLoader(AdSdkInitializer initializer) {
        this.initializer = initializer;
    }

    public void load(Context context, String posId, AdRequestConfig config, ViewGroup adContainerView, AdLoadListener adLoadListener, AdEventReporter reporter) {
        MultiLevelLoader loader = new MultiLevelLoader(context, posId, config, adContainerView, 1, initializer, adLoadListener, reporter);
        loader.load();
    }
}
