/*
 * Callback pair by which an ad task reports that it is ready or that it has failed.
 */
package com.ad.provider;

import com.ad.loader.AdTask;

public interface AdLoadListener
{
    void onAdReady(AdTask task);

    void onAdError(AdTask task, int categroy, String msg, int code);
}
