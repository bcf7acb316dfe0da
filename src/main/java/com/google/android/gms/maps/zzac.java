/*
 * Turns an IGoogleMapDelegate delivered through zzaq into a fresh GoogleMap on every call and
 * hands it to the stored f callback's onMapReady.
 */
package com.google.android.gms.maps;

import android.os.RemoteException;

import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.zzaq;

final class zzac extends zzaq {
    private final f zzbb;

    zzac(MapView.a_2 owner, f callback) {
        this.zzbb = callback;
    }

    @Override
    public final void zza(IGoogleMapDelegate googleMapImpl) throws RemoteException {
        this.zzbb.onMapReady(new GoogleMap(googleMapImpl));
    }
}
