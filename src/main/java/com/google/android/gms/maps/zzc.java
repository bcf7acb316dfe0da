/*
 * Relays three marker callbacks from zzau to a GoogleMap.r listener. Each callback wraps the raw
 * zzt marker in a new h, so the listener gets a distinct wrapper object on every call.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.internal.zzau;

final class zzc extends zzau {
    private final GoogleMap.r zzk;

    zzc(GoogleMap map, GoogleMap.r listener) {
        this.zzk = listener;
    }

    @Override
    public final void zzb(com.google.android.gms.internal.maps.zzt marker) {
        this.zzk.a(new com.google.android.gms.maps.model.h(marker));
    }

    /**
     * The pairing is not in letter order: zzc calls the listener's c and zzd calls b, so keep the
     * mapping if methods are moved.
     */
    @Override
    public final void zzc(com.google.android.gms.internal.maps.zzt marker) {
        this.zzk.c(new com.google.android.gms.maps.model.h(marker));
    }

    @Override
    public final void zzd(com.google.android.gms.internal.maps.zzt marker) {
        this.zzk.b(new com.google.android.gms.maps.model.h(marker));
    }
}
