/*
 * Installs a new NativeAdStrategy on the given AdLoader by passing it to configure.
 */
package com.ad.gromore;

import com.ad.nativead.AdLoader;
import com.ad.nativead.NativeAdStrategy;

public class GromoreAdHelper {
    public static void addDefaultResult(AdLoader loader) {

        loader.configure(new NativeAdStrategy());
    }
}
