/*
 * Adapts BabyCamModule.provideDataBase to a Factory. Both get and the static helper return the
 * database handed to the module's constructor, and throw NullPointerException if it was null.
 */
package com.syvolin.babycam;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BabyCamModule_ProvideDataBaseFactory implements Factory<IBabyDataBase> {
  private final BabyCamModule module;

  public BabyCamModule_ProvideDataBaseFactory(BabyCamModule module) {
    this.module = module;
  }

  public static BabyCamModule_ProvideDataBaseFactory create(BabyCamModule module) {
    return new BabyCamModule_ProvideDataBaseFactory(module);
  }

  public static IBabyDataBase provideDataBase(BabyCamModule module) {
    return Preconditions.checkNotNull(module.provideDataBase(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public IBabyDataBase get() {
    return provideDataBase(module);
  }
}
