/*
 * Relays each onCameraMoveCanceled callback from zzq to the GoogleMap.e listener's no-argument a
 * method.
 */
package com.google.android.gms.maps;

final class zzw extends com.google.android.gms.maps.internal.zzq {
    private final GoogleMap.e zzae;

    zzw(GoogleMap map, GoogleMap.e listener) {
        this.zzae = listener;
    }

    @Override
    public final void onCameraMoveCanceled() {
        this.zzae.a();
    }
}
