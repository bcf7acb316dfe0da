/*
 * Passes the int reason given to onCameraMoveStarted unchanged to the GoogleMap.g listener's a
 * method.
 */
package com.google.android.gms.maps;

final class zzu extends com.google.android.gms.maps.internal.zzu {
    private final GoogleMap.g zzac;

    zzu(GoogleMap map, GoogleMap.g listener) {
        this.zzac = listener;
    }

    @Override
    public final void onCameraMoveStarted(int reason) {
        this.zzac.a(reason);
    }
}
