/*
 * Wraps each zzz object delivered through zzbg in a new model j and passes it to the GoogleMap.x
 * listener's a method.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.internal.zzbg;

final class zzq extends zzbg {
    private final GoogleMap.x zzy;

    zzq(GoogleMap map, GoogleMap.x listener) {
        this.zzy = listener;
    }

    @Override
    public final void zza(com.google.android.gms.internal.maps.zzz poly) {
        this.zzy.a(new com.google.android.gms.maps.model.j(poly));
    }
}
