/*
 * Passes each StreetViewPanoramaOrientation delivered to onStreetViewPanoramaLongClick through
 * zzbo straight to the i.d callback's a method, unchanged.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.internal.zzbo;
import com.google.android.gms.maps.model.StreetViewPanoramaOrientation;

final class zzag extends zzbo {
    private final i.d zzbr;

    zzag(i panorama, i.d callback) {
        this.zzbr = callback;
    }

    @Override
    public final void onStreetViewPanoramaLongClick(StreetViewPanoramaOrientation orientation) {
        this.zzbr.a(orientation);
    }
}
