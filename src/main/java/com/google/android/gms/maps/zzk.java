/*
 * Relays the onMapLoaded callback from zzam to the GoogleMap.o listener's no-argument a method,
 * with no data attached.
 */
package com.google.android.gms.maps;

import android.os.RemoteException;

import com.google.android.gms.maps.internal.zzam;

final class zzk extends zzam {
    private final GoogleMap.o zzs;

    zzk(GoogleMap map, GoogleMap.o listener) {
        this.zzs = listener;
    }

    @Override
    public final void onMapLoaded() throws RemoteException {
        this.zzs.a();
    }
}
