/*
 * Forwards my-location button clicks from zzaw to the GoogleMap.s listener and returns the
 * listener's boolean to the caller unchanged.
 */
package com.google.android.gms.maps;

import android.os.RemoteException;

import com.google.android.gms.maps.internal.zzaw;

final class zzi extends zzaw {
    private final GoogleMap.s zzq;

    zzi(GoogleMap map, GoogleMap.s listener) {
        this.zzq = listener;
    }

    @Override
    public final boolean onMyLocationButtonClick() throws RemoteException {
        return this.zzq.a();
    }
}
