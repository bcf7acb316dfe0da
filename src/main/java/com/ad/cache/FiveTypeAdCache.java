/*
 * An AdCache marked with cacheType 5. Its context and position arguments are ignored, and isValid
 * only delegates to the base class.
 */
package com.ad.cache;

import android.content.Context;

/**
 * 五类广告缓存
 */
public class FiveTypeAdCache extends AdCache{

    public FiveTypeAdCache(Context context, String position) {
        this.cacheType = 5;
    }

    @Override
    public boolean isValid() {
        boolean supperValid = super.isValid();
        return supperValid;
    }
}
