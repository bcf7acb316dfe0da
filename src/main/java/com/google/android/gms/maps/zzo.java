/*
 * Wraps each zzh object delivered through zzw in a new model c and passes it to the GoogleMap.h
 * listener's a method.
 */
package com.google.android.gms.maps;

final class zzo extends com.google.android.gms.maps.internal.zzw {
    private final GoogleMap.h zzw;

    zzo(GoogleMap map, GoogleMap.h listener) {
        this.zzw = listener;
    }

    @Override
    public final void zza(com.google.android.gms.internal.maps.zzh circle) {
        this.zzw.a(new com.google.android.gms.maps.model.c(circle));
    }
}
