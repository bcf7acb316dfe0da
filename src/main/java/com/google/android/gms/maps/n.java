/*
 * Lets local code push Location values into a zzah delegate through the c.a_2 interface. Each call
 * to a goes straight to the delegate given at construction.
 */
package com.google.android.gms.maps;

import android.location.Location;
import android.os.RemoteException;

import com.google.android.gms.maps.model.RuntimeRemoteException;

final class n implements c.a_2 {
    private final com.google.android.gms.maps.internal.zzah a;

    n(zzl source, com.google.android.gms.maps.internal.zzah delegate) {
        this.a = delegate;
    }

    // Forwards location updates to the remote delegate.
    @Override
    public final void a(Location location) {
        try {
            this.a.zza(location);
        } catch (RemoteException e) {
            // The override declares no checked exceptions, so a binder RemoteException is rethrown
            // unchecked and reaches whoever called a.
            throw new RuntimeRemoteException(e);
        }
    }
}
