/*
 * Wraps a placement in an AdTask whose second constructor argument is null.
 */
package com.ad.loader;

public class AdFailure extends AdTask {

    public AdFailure(PositionCache.PosHolder config) {
        super(config, null);
    }
}
