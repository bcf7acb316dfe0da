// Stands for Huawei Ads Kit (com.huawei.hms.ads, not served): an ad service, a plain stand-in
// with only the members the app calls. The options of one ad request (none are kept).
package com.huawei.hms.ads;

public class AdParam {
    /** The stand-in's only answer to a load: it has no ads. */
    public static final int NO_AD = 3;

    public static class Builder {
        public AdParam build() {
            return new AdParam();
        }
    }
}
