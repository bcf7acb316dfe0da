/*
 * Wraps each zzt marker delivered to zzg in a new model h and passes it to the GoogleMap.l
 * listener's a method.
 */
package com.google.android.gms.maps;

final class zzf extends com.google.android.gms.maps.internal.zzae {
    private final GoogleMap.l zzn;

    zzf(GoogleMap map, GoogleMap.l listener) {
        this.zzn = listener;
    }

    @Override
    public final void zzg(com.google.android.gms.internal.maps.zzt marker) {
        this.zzn.a(new com.google.android.gms.maps.model.h(marker));
    }
}
