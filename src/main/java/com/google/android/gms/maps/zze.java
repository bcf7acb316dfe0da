/*
 * Wraps each zzt marker delivered to zzf in a new model h and passes it to the GoogleMap.m
 * listener's a method.
 */
package com.google.android.gms.maps;

final class zze extends com.google.android.gms.maps.internal.zzag {
    private final GoogleMap.m zzm;

    zze(GoogleMap map, GoogleMap.m listener) {
        this.zzm = listener;
    }

    @Override
    public final void zzf(com.google.android.gms.internal.maps.zzt marker) {
        this.zzm.a(new com.google.android.gms.maps.model.h(marker));
    }
}
