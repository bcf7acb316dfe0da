/*
 * Forwards the LatLng given to onMapLongClick through zzao unchanged to the GoogleMap.p listener's
 * a method, without conversion.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.internal.zzao;
import com.google.android.gms.maps.model.LatLng;

final class zzz extends zzao {
    private final GoogleMap.p zzah;

    zzz(GoogleMap map, GoogleMap.p listener) {
        this.zzah = listener;
    }

    @Override
    public final void onMapLongClick(LatLng position) {
        this.zzah.a(position);
    }
}
