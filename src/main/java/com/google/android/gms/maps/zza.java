/*
 * Receives indoor-building callbacks through zzaa and relays them to a GoogleMap.j listener. The
 * zzn payload is wrapped in a new model e before the listener sees it.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.internal.zzaa;

final class zza extends zzaa {
    private final GoogleMap.j zzi;

    zza(GoogleMap map, GoogleMap.j listener) {
        this.zzi = listener;
    }

    @Override
    public final void onIndoorBuildingFocused() {
        this.zzi.a();
    }

    @Override
    public final void zza(com.google.android.gms.internal.maps.zzn indoorBuilding) {
        this.zzi.a(new com.google.android.gms.maps.model.e(indoorBuilding));
    }
}
