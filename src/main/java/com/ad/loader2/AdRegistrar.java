/*
 * Applies a FastAdStrategy to the given AdLoader as its default configuration.
 */
package com.ad.loader2;

import com.ad.nativead.AdLoader;
import com.ad.nativead.FastAdStrategy;

public class AdRegistrar {
    public static void registerDefault(AdLoader adLoader) {
        adLoader.configure(new FastAdStrategy());
    }
}
