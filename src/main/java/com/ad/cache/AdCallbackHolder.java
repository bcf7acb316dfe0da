package com.ad.cache;

import android.content.Context;

/**
 * Cache of type 3, created when the position's cache switch is on. It adds no rule of its own to
 * the base expiry check.
 */
public class AdCallbackHolder extends AdCache {
    public AdCallbackHolder(Context context, String position) {
        cacheType = 3;
    }
}
