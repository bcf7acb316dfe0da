/*
 * Starts a native load by building a new MultiLevelLoader for each call, with type code 2 and no
 * container view, sharing only the initializer across calls.
 */
package com.ad.loader;

import android.content.Context;

import com.ad.adManager.AdRequestConfig;
import com.ad.report.AdEventReporter;
import com.ad.listener.NativeAdLoadListener;
import com.ad.nativead.AdSdkInitializer;

public class NativeLoader {
    public final AdSdkInitializer initializer;

    public NativeLoader(AdSdkInitializer initializer) {
        this.initializer = initializer;
    }

    public void load(Context context, String posId, AdRequestConfig config, NativeAdLoadListener adLoadListener, AdEventReporter reporter) {
        MultiLevelLoader loader = new MultiLevelLoader(context, posId, config, null, 2, initializer,
                adLoadListener, reporter);
        loader.load();
    }
}
