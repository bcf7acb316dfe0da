/*
 * Stand-in for the GroMore mediation SDK (Pangle's com.bytedance.msdk, not served): an ad service,
 * so a plain stand-in that lets the app's code run. The base of every mediated ad: made for an Activity and an ad unit id.
 */
package com.bytedance.msdk.api.v2.ad;

import android.content.Context;

public abstract class GMBaseAd {
    protected final Context context;
    protected final String adUnitId;

    protected GMBaseAd(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    public void destroy() {
    }
}
