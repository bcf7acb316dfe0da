/*
 * Wraps each IGoogleMapDelegate delivered through zzaq in a new GoogleMap and passes it to the
 * stored f callback's onMapReady. A RemoteException is left to propagate from zza.
 */
package com.google.android.gms.maps;

import android.os.RemoteException;

import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.zzaq;

final class zzak extends zzaq {
    private final f zzbb;

    zzak(SupportMapFragment.a_2 owner, f callback) {
        this.zzbb = callback;
    }

    @Override
    public final void zza(IGoogleMapDelegate googleMapImpl) throws RemoteException {
        this.zzbb.onMapReady(new GoogleMap(googleMapImpl));
    }
}
