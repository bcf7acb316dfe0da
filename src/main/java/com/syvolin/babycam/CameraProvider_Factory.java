/*
 * Supplies the CameraProvider stored in BabyModule, rejecting null; the component wraps this
 * factory in DoubleCheck.
 */
package com.syvolin.babycam;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CameraProvider_Factory implements Factory<CameraProvider> {
    private final BabyModule module;

    public CameraProvider_Factory(BabyModule module) {
        this.module = module;
    }

    @Override
    public CameraProvider get() {
        return provideCameraProvider(module);
    }

    public static CameraProvider_Factory create(BabyModule module) {
        return new CameraProvider_Factory(module);
    }

    public static CameraProvider provideCameraProvider(BabyModule instance) {
        // A module built with a null camera provider fails here with NullPointerException on first
        // request.
        return Preconditions.checkNotNull(instance.provideCameraProvider(),
            "Cannot return null from a non-@Nullable @Provides method");
    }
}
