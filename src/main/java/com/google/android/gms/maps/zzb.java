/*
 * Relays marker clicks arriving through zzas. The raw zzt marker is wrapped in a new model h, and
 * the listener's boolean answer goes back to the caller unchanged.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.internal.zzas;

final class zzb extends zzas {
    private final GoogleMap.q zzj;

    zzb(GoogleMap map, GoogleMap.q listener) {
        this.zzj = listener;
    }

    @Override
    public final boolean zza(com.google.android.gms.internal.maps.zzt marker) {
        return this.zzj.onMarkerClick(new com.google.android.gms.maps.model.h(marker));
    }
}
