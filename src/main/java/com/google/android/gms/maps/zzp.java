/*
 * Wraps each zzw object delivered through zzbe in a new model i and passes it to the GoogleMap.w
 * listener's a method.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.internal.zzbe;

final class zzp extends zzbe {
    private final GoogleMap.w zzx;

    zzp(GoogleMap map, GoogleMap.w listener) {
        this.zzx = listener;
    }

    @Override
    public final void zza(com.google.android.gms.internal.maps.zzw poly) {
        this.zzx.a(new com.google.android.gms.maps.model.i(poly));
    }
}
