/*
 * Passes the Location given to onMyLocationClick through zzba unchanged to the GoogleMap.u
 * listener's a method. Any RemoteException is left to propagate.
 */
package com.google.android.gms.maps;

import android.location.Location;
import android.os.RemoteException;

import com.google.android.gms.maps.internal.zzba;

final class zzj extends zzba {
    private final GoogleMap.u zzr;

    zzj(GoogleMap map, GoogleMap.u listener) {
        this.zzr = listener;
    }

    @Override
    public final void onMyLocationClick(Location location) throws RemoteException {
        this.zzr.a(location);
    }
}
