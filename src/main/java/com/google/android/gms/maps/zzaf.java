/*
 * Passes each StreetViewPanoramaOrientation delivered to onStreetViewPanoramaClick through zzbm
 * straight to the i.c callback's a method, unchanged.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.internal.zzbm;
import com.google.android.gms.maps.model.StreetViewPanoramaOrientation;

final class zzaf extends zzbm {
    private final i.c zzbq;

    zzaf(i panorama, i.c callback) {
        this.zzbq = callback;
    }

    @Override
    public final void onStreetViewPanoramaClick(StreetViewPanoramaOrientation orientation) {
        this.zzbq.a(orientation);
    }
}
