/*
 * Wraps each zzt marker delivered to zze in a new model h and passes it to the GoogleMap.k
 * listener's a method.
 */
package com.google.android.gms.maps;

final class zzd extends com.google.android.gms.maps.internal.zzac {
    private final GoogleMap.k zzl;

    zzd(GoogleMap map, GoogleMap.k listener) {
        this.zzl = listener;
    }

    @Override
    public final void zze(com.google.android.gms.internal.maps.zzt marker) {
        this.zzl.a(new com.google.android.gms.maps.model.h(marker));
    }
}
