/*
 * Bridges activation of a location source to a c listener. activate wraps the remote zzah sink in
 * a new n, whose a pushes Location updates to that sink; deactivate calls the listener's
 * no-argument a.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.internal.ILocationSourceDelegate;

final class zzl extends ILocationSourceDelegate.zza {
    private final c zzt;

    zzl(GoogleMap map, c listener) {
        this.zzt = listener;
    }

    @Override
    public final void activate(com.google.android.gms.maps.internal.zzah changedListener) {
        this.zzt.a(new n(this, changedListener));
    }

    @Override
    public final void deactivate() {
        this.zzt.a();
    }
}
