/*
 * Contract that each ad-type provider implements so callers can drive one ad position through
 * preload, load, display, event reporting and lifecycle changes. Every call receives the Android
 * context and the position's cached PosHolder settings. All but preload also take the request
 * config and an AdEventReporter. Outcomes come back through this package's AdLoadListener, which
 * names the AdTask involved.
 */
package com.ad.provider;

import android.content.Context;
import android.view.ViewGroup;

import com.ad.adManager.AdRequestConfig;
import com.ad.report.AdEventReporter;
import com.ad.loader.PositionCache.PosHolder;

public interface AdProvider
{
    int getAdType();

    /**
     * Unlike the other calls, it receives no AdRequestConfig and no AdEventReporter argument.
     */
    void preload(Context act, PosHolder cfg, AdLoadListener listener);

    void loadAd(Context act, PosHolder cfg, AdRequestConfig task, AdLoadListener listener, AdEventReporter eventReporter);

    void showAd(Context act, PosHolder cfg, AdRequestConfig req, ViewGroup viewGroup, AdLoadListener hox, AdEventReporter eventReporter);

    void reportShow(Context act, PosHolder config, AdRequestConfig adTask, AdLoadListener boxClickListener, AdEventReporter eventReporter);

    void reportClick(Context act, PosHolder config, AdRequestConfig adTask, AdLoadListener boxClickListener,
                     AdEventReporter eventReporter);

    void reportClose(Context act, PosHolder config, AdRequestConfig adTask, AdLoadListener boxClickListener,
                     AdEventReporter eventReporter);

    void resumeAd(Context act, PosHolder config, AdRequestConfig adTask,
                  AdLoadListener eventBox, AdEventReporter eventReporter);

    void pauseAd(Context act, PosHolder config, AdRequestConfig adTask,
                 AdLoadListener eventBox, AdEventReporter eventReporter);

    void destroyAd(Context act, PosHolder config, AdRequestConfig task, AdLoadListener
            eventBox, AdEventReporter eventReporter);
}
