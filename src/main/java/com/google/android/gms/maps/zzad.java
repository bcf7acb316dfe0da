/*
 * Forwards each StreetViewPanoramaLocation reported through zzbk to the i.b_2 callback's a method.
 * The value is passed unchanged, with no wrapping or conversion.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.internal.zzbk;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

final class zzad extends zzbk {
    private final i.b_2 zzbo;

    zzad(i panorama, i.b_2 callback) {
        this.zzbo = callback;
    }

    @Override
    public final void onStreetViewPanoramaChange(StreetViewPanoramaLocation location) {
        this.zzbo.a(location);
    }
}
