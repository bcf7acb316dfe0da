/*
 * Adapts BabyCamModule.provideAntsCameraManager to a Factory. Both get and the static helper
 * return the camera manager passed to the module's constructor, and fail fast if it is null.
 */
package com.syvolin.babycam;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BabyCamModule_ProvideAntsCameraManagerFactory implements Factory<IAntsCameraManager> {
  private final BabyCamModule module;

  public BabyCamModule_ProvideAntsCameraManagerFactory(BabyCamModule module) {
    this.module = module;
  }

  public static BabyCamModule_ProvideAntsCameraManagerFactory create(BabyCamModule module) {
    return new BabyCamModule_ProvideAntsCameraManagerFactory(module);
  }

  public static IAntsCameraManager provideAntsCameraManager(BabyCamModule module) {
    // Preconditions.checkNotNull throws NullPointerException with this message, so a module built
    // with a null camera manager fails on first lookup.
    return Preconditions.checkNotNull(module.provideAntsCameraManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public IAntsCameraManager get() {
    return provideAntsCameraManager(module);
  }
}
