/*
 * Holds the position config, price, request time, wrapped listener and reporter that subclasses
 * fill in. It gives them two reporting helpers plus getters for the placement id, load time and
 * cache timeout.
 */
package com.ad.wrapper;

import com.ad.adManager.LoadAdError;
import com.ad.report.AdEventReporter;
import com.ad.listener.AdLoadListener;
import com.ad.loader.PositionCache.PosHolder;

// Shared state for listener wrappers that forward callbacks and report ad events
public class AdWrapperBase<I extends AdLoadListener>
{
    public PosHolder adData;
    public float ecpm = 0;
    public long loadTime = 0;
    public I delegate;
    public AdEventReporter listener;

    /**
     * Skipped when no reporter is set; adData may still be null here, because only the reporter is
     * checked.
     */
    public void reportStatus(boolean isValid, boolean isLoadValid, float cpm)
    {
        if (listener != null)
            listener.reportShow(isValid, isLoadValid, adData, cpm);
    }

    public void reportError(LoadAdError error)
    {
        if (listener != null)
            listener.reportLoadError(error, adData, ecpm);
    }

    public String getAdId()
    {
        return adData != null ? adData.placementId : "";
    }

    public long getLoadTime()
    {
        return loadTime;
    }

    public long getExpireTime()
    {
        return adData != null ? adData.cacheTimeout : 0L;
    }
}
