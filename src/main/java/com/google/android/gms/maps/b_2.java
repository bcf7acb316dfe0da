/*
 * Builds camera-update objects by forwarding each request to one static
 * ICameraUpdateFactoryDelegate and wrapping the IObjectWrapper it returns in a_2. The delegate
 * must be installed through a(ICameraUpdateFactoryDelegate) before any factory method runs, and in
 * this code e.a(Context) does that installation. Until then c() fails its not-null check with the
 * message "CameraUpdateFactory is not initialized". Every RemoteException from the delegate is
 * rethrown as the unchecked RuntimeRemoteException, so callers handle no checked exceptions.
 */
package com.google.android.gms.maps;

import android.graphics.Point;
import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.RuntimeRemoteException;

public final class b_2 {
    /**
     * Shared by all factory methods; it is null until a(ICameraUpdateFactoryDelegate) sets it, and
     * a later call to that method replaces it.
     */
    private static ICameraUpdateFactoryDelegate a;

    private b_2() {
    }

    public static a_2 a() {
        try {
            return new a_2(c().zoomIn());
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public static a_2 a(float zoom) {
        try {
            return new a_2(c().zoomTo(zoom));
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public static a_2 b(float amount) {
        try {
            return new a_2(c().zoomBy(amount));
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public static a_2 a(float x, float y) {
        try {
            return new a_2(c().scrollBy(x, y));
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public static a_2 b() {
        try {
            return new a_2(c().zoomOut());
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * Only the point's x and y are passed on, so a null focus throws NullPointerException before
     * the delegate is reached.
     */
    public static a_2 a(float amount, Point focus) {
        try {
            return new a_2(c().zoomByWithFocus(amount, focus.x, focus.y));
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public static a_2 a(CameraPosition position) {
        try {
            return new a_2(c().newCameraPosition(position));
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public static a_2 a(LatLng latLng) {
        try {
            return new a_2(c().newLatLng(latLng));
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public static a_2 a(LatLng latLng, float zoom) {
        try {
            return new a_2(c().newLatLngZoom(latLng, zoom));
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public static a_2 a(LatLngBounds bounds, int padding) {
        try {
            return new a_2(c().newLatLngBounds(bounds, padding));
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * The two ints x and y are passed to newLatLngBoundsWithSize along with the bounds and
     * padding, in that order.
     */
    public static a_2 a(LatLngBounds bounds, int x, int y, int padding) {
        try {
            return new a_2(c().newLatLngBoundsWithSize(bounds, x, y, padding));
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * The check runs on every call, so a factory method used before initialization fails at once
     * with a readable message.
     */
    private static ICameraUpdateFactoryDelegate c() {
        return Preconditions.checkNotNull(a, "CameraUpdateFactory is not initialized");
    }

    /**
     * A null delegate is rejected here, so c() can only fail while nothing has been installed yet.
     */
    public static void a(ICameraUpdateFactoryDelegate delegate) {
        b_2.a = Preconditions.checkNotNull(delegate);
    }
}
