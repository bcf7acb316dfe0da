/*
 * Converts between geographic LatLng and screen Point values and reports the visible region by
 * calling a remote IProjectionDelegate held for the object's lifetime. Points cross the boundary
 * wrapped in IObjectWrapper and are unwrapped on return, and RemoteException becomes the unchecked
 * RuntimeRemoteException.
 */
package com.google.android.gms.maps;

import android.graphics.Point;
import android.os.RemoteException;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.android.gms.maps.model.VisibleRegion;

public final class h {
    private final IProjectionDelegate a;

    /**
     * No null check is made here, so a null delegate surfaces only when a method is first called.
     */
    h(IProjectionDelegate delegate) {
        this.a = delegate;
    }

    public final Point a(LatLng latLng) {
        try {
            return (Point) ObjectWrapper.unwrap(this.a.toScreenLocation(latLng));
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final LatLng a(Point point) {
        try {
            return this.a.fromScreenLocation(ObjectWrapper.wrap(point));
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final VisibleRegion a() {
        try {
            return this.a.getVisibleRegion();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }
}
