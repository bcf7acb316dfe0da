/*
 * Relays each onCameraIdle callback from zzo to the GoogleMap.d listener's own onCameraIdle
 * method.
 */
package com.google.android.gms.maps;

final class zzx extends com.google.android.gms.maps.internal.zzo {
    private final GoogleMap.d zzaf;

    zzx(GoogleMap map, GoogleMap.d listener) {
        this.zzaf = listener;
    }

    @Override
    public final void onCameraIdle() {
        this.zzaf.onCameraIdle();
    }
}
