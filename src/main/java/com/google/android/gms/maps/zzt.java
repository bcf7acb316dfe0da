/*
 * Forwards each CameraPosition reported through onCameraChange in zzm unchanged to the GoogleMap.c
 * listener's a method.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.internal.zzm;
import com.google.android.gms.maps.model.CameraPosition;

final class zzt extends zzm {
    private final GoogleMap.c zzab;

    zzt(GoogleMap map, GoogleMap.c listener) {
        this.zzab = listener;
    }

    @Override
    public final void onCameraChange(CameraPosition camera) {
        this.zzab.a(camera);
    }
}
