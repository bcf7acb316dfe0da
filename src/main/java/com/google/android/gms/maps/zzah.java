/*
 * When zzbq delivers an IStreetViewPanoramaDelegate, it is wrapped in a new i and given to the
 * stored g callback's a. Nothing here catches the RemoteException that zza declares.
 */
package com.google.android.gms.maps;

import android.os.RemoteException;

import com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate;
import com.google.android.gms.maps.internal.zzbq;

final class zzah extends zzbq {
    private final g zzbu;

    zzah(j.a_2 owner, g callback) {
        this.zzbu = callback;
    }

    @Override
    public final void zza(IStreetViewPanoramaDelegate streetViewPanoramaImpl) throws RemoteException {
        this.zzbu.a(new i(streetViewPanoramaImpl));
    }
}
