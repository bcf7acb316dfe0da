/*
 * An AdCache marked with cacheType 9. Its constructor arguments are ignored, and isValid only
 * delegates to the base class.
 */
package com.ad.cache;

import android.content.Context;

public class NineTypeAdCache extends AdCache{

    public NineTypeAdCache(Context context, String position) {
        cacheType = 9;
    }

    @Override
    public boolean isValid() {
        boolean supperValid = super.isValid();
        return supperValid;
    }
}
