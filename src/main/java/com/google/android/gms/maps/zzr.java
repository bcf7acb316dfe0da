/*
 * Delivers snapshot bitmaps to one GoogleMap.y listener from two entry points. onSnapshotReady
 * receives the Bitmap directly, while zzb receives it boxed in an IObjectWrapper.
 */
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.internal.zzbt;

final class zzr extends zzbt {
    private final GoogleMap.y zzz;

    zzr(GoogleMap map, GoogleMap.y listener) {
        this.zzz = listener;
    }

    @Override
    public final void onSnapshotReady(Bitmap snapshot) throws RemoteException {
        this.zzz.a(snapshot);
    }

    @Override
    public final void zzb(IObjectWrapper snapshotWrapped) throws RemoteException {
        // The unwrapped object is cast to Bitmap, so a wrapper holding anything else throws
        // ClassCastException before the listener is called.
        this.zzz.a((Bitmap) ObjectWrapper.unwrap(snapshotWrapped));
    }
}
