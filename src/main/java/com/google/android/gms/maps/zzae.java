/*
 * Forwards each StreetViewPanoramaCamera reported through zzbi to the i.a_2 callback's a method.
 * The value is passed as received, without any conversion.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.internal.zzbi;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;

final class zzae extends zzbi {
    private final i.a_2 zzbp;

    zzae(i panorama, i.a_2 callback) {
        this.zzbp = callback;
    }

    @Override
    public final void onStreetViewPanoramaCameraChange(StreetViewPanoramaCamera camera) {
        this.zzbp.a(camera);
    }
}
