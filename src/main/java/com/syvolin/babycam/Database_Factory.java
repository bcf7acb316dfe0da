/*
 * Supplies the BabyDatabase held by BabyModule on each get, with no caching of its own.
 */
package com.syvolin.babycam;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class Database_Factory implements Factory<BabyDatabase> {
  private final BabyModule module;

  public Database_Factory(BabyModule module) {
    this.module = module;
  }

  @Override
  public BabyDatabase get() {
    return provideDatabase(module);
  }

  public static Database_Factory create(BabyModule module) {
    return new Database_Factory(module);
  }

  public static BabyDatabase provideDatabase(BabyModule instance) {
    // A null database passed to the BabyModule constructor surfaces here as NullPointerException
    // on first use.
    return Preconditions.checkNotNull(instance.provideDatabase(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
