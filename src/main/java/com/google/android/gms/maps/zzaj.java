/*
 * Wraps the IStreetViewPanoramaDelegate delivered through zzbq in a new i on every call and passes
 * it to the stored g callback's a method. Any RemoteException propagates from zza.
 */
package com.google.android.gms.maps;

import android.os.RemoteException;

import com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate;
import com.google.android.gms.maps.internal.zzbq;

final class zzaj extends zzbq {
    private final g zzbu;

    zzaj(StreetViewPanoramaView.a_2 owner, g callback) {
        this.zzbu = callback;
    }

    @Override
    public final void zza(IStreetViewPanoramaDelegate streetViewPanoramaImpl) throws RemoteException {
        this.zzbu.a(new i(streetViewPanoramaImpl));
    }
}
