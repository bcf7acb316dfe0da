/*
 * Relays each onCameraMove callback from zzs to the GoogleMap.f listener's no-argument a method.
 */
package com.google.android.gms.maps;

final class zzv extends com.google.android.gms.maps.internal.zzs {
    private final GoogleMap.f zzad;

    zzv(GoogleMap map, GoogleMap.f listener) {
        this.zzad = listener;
    }

    @Override
    public final void onCameraMove() {
        this.zzad.a();
    }
}
