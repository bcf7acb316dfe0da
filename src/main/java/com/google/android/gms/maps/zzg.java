/*
 * Answers marker requests that come through zzi. Each incoming zzt marker is wrapped in a new h
 * and given to a GoogleMap.b_2 listener, and the listener's result is sent back boxed.
 */
package com.google.android.gms.maps;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

final class zzg extends com.google.android.gms.maps.internal.zzi {
    private final GoogleMap.b_2 zzo;

    zzg(GoogleMap map, GoogleMap.b_2 listener) {
        this.zzo = listener;
    }

    @Override
    public final IObjectWrapper zzh(com.google.android.gms.internal.maps.zzt marker) {
        // zzh goes to the listener's a and zzi to its b. Whatever object comes back is boxed with
        // ObjectWrapper.wrap so it can return as an IObjectWrapper.
        return ObjectWrapper.wrap(this.zzo.a(new com.google.android.gms.maps.model.h(marker)));
    }

    @Override
    public final IObjectWrapper zzi(com.google.android.gms.internal.maps.zzt marker) {
        return ObjectWrapper.wrap(this.zzo.b(new com.google.android.gms.maps.model.h(marker)));
    }
}
