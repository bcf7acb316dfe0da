/*
 * Wraps each zzk overlay delivered through zzy in a new model d and passes it to the GoogleMap.i
 * listener's a method.
 */
package com.google.android.gms.maps;

final class zzn extends com.google.android.gms.maps.internal.zzy {
    private final GoogleMap.i zzv;

    zzn(GoogleMap map, GoogleMap.i listener) {
        this.zzv = listener;
    }

    @Override
    public final void zza(com.google.android.gms.internal.maps.zzk groundOverlay) {
        this.zzv.a(new com.google.android.gms.maps.model.d(groundOverlay));
    }
}
