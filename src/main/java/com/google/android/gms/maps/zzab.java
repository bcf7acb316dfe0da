/*
 * Handles the asynchronous map callback through zzaq. Each IGoogleMapDelegate that arrives is
 * wrapped in a new GoogleMap and passed to the stored f callback's onMapReady.
 */
package com.google.android.gms.maps;

import android.os.RemoteException;

import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.zzaq;

final class zzab extends zzaq {
    private final f zzbb;

    zzab(d.a_2 owner, f callback) {
        this.zzbb = callback;
    }

    @Override
    public final void zza(IGoogleMapDelegate googleMapImpl) throws RemoteException {
        this.zzbb.onMapReady(new GoogleMap(googleMapImpl));
    }
}
