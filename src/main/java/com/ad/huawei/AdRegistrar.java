/*
 * Configures the given AdLoader with a new HwAdStrategy instance.
 */
package com.ad.huawei;

import com.ad.nativead.AdLoader;
import com.ad.nativead.HwAdStrategy;

public class AdRegistrar {
    public static void register(AdLoader loader) {
        loader.configure(new HwAdStrategy());
    }
}
