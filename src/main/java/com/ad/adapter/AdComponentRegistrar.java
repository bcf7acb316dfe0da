/*
 * Hands the given loader a new GdtAdFactory through its configure method.
 */
package com.ad.adapter;

import com.ad.nativead.AdLoader;
import com.ad.nativead.GdtAdFactory;

public class AdComponentRegistrar {

    public static void register(AdLoader loader){
        loader.configure(new GdtAdFactory());
    }
}
