/*
 * Unwraps each location that arrives through zzay as an IObjectWrapper and passes it to the
 * GoogleMap.t listener's a method.
 */
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.internal.zzay;

final class zzh extends zzay {
    private final GoogleMap.t zzp;

    zzh(GoogleMap map, GoogleMap.t listener) {
        this.zzp = listener;
    }

    @Override
    public final void zza(IObjectWrapper locationWrapped) {
        // After unwrapping, the object is cast to Location, so a wrapper holding any other type
        // throws ClassCastException before the listener runs.
        this.zzp.a((Location) ObjectWrapper.unwrap(locationWrapped));
    }
}
