/*
 * Adapts BabyCamModule.provideBabyInfoManager to a Factory. On each get it pulls the
 * BaseUserManager from its provider, passes it to the module, and rejects a null result.
 */
package com.syvolin.babycam;

import com.syvolin.babycam.babyinfo.BabyInfoManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.syvolin.base.bean.BaseUserManager;

import javax.inject.Provider;

public final class BabyCamModule_ProvideBabyInfoManagerFactory implements Factory<BabyInfoManager> {
  private final BabyCamModule module;

  /**
   * Read lazily in get, not in the constructor, so the user manager is resolved only when a
   * BabyInfoManager is requested.
   */
  private final Provider<BaseUserManager> sourceProvider;

  public BabyCamModule_ProvideBabyInfoManagerFactory(BabyCamModule module,
      Provider<BaseUserManager> sourceProvider) {
    this.module = module;
    this.sourceProvider = sourceProvider;
  }

  public static BabyCamModule_ProvideBabyInfoManagerFactory create(BabyCamModule module,
      Provider<BaseUserManager> sourceProvider) {
    return new BabyCamModule_ProvideBabyInfoManagerFactory(module, sourceProvider);
  }

  /**
   * Static form lets callers that already hold a user manager skip the provider; a null manager
   * from the module raises NullPointerException here.
   */
  public static BabyInfoManager provideBabyInfoManager(BabyCamModule module,
      BaseUserManager userManager) {
    return Preconditions.checkNotNull(module.provideBabyInfoManager(userManager), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public BabyInfoManager get() {
    return provideBabyInfoManager(module, sourceProvider.get());
  }
}
