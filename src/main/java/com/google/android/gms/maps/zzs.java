/*
 * Forwards each PointOfInterest reported through zzbc unchanged to the GoogleMap.v listener's a
 * method. A RemoteException is left to propagate from zza.
 */
package com.google.android.gms.maps;

import android.os.RemoteException;

import com.google.android.gms.maps.internal.zzbc;
import com.google.android.gms.maps.model.PointOfInterest;

final class zzs extends zzbc {
    private final GoogleMap.v zzaa;

    zzs(GoogleMap map, GoogleMap.v listener) {
        this.zzaa = listener;
    }

    @Override
    public final void zza(PointOfInterest poi) throws RemoteException {
        this.zzaa.a(poi);
    }
}
