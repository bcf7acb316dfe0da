/*
 * Forwards the LatLng given to onMapClick through zzak unchanged to the GoogleMap.n listener's a
 * method.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

final class zzy extends com.google.android.gms.maps.internal.zzak {
    private final GoogleMap.n zzag;

    zzy(GoogleMap map, GoogleMap.n listener) {
        this.zzag = listener;
    }

    @Override
    public final void onMapClick(LatLng position) {
        this.zzag.a(position);
    }
}
