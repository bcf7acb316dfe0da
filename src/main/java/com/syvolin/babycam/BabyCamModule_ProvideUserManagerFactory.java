/*
 * Adapts BabyCamModule.provideUserManager to a Factory. On each get it reads the BaseUserManager
 * from its provider and wraps it in a new UserManager. A user manager of the wrong concrete type
 * fails inside the module with ClassCastException.
 */
package com.syvolin.babycam;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.syvolin.base.bean.BaseUserManager;

import javax.inject.Provider;

public final class BabyCamModule_ProvideUserManagerFactory implements Factory<UserManager> {
  private final BabyCamModule module;

  private final Provider<BaseUserManager> sourceProvider;

  public BabyCamModule_ProvideUserManagerFactory(BabyCamModule module,
      Provider<BaseUserManager> sourceProvider) {
    this.module = module;
    this.sourceProvider = sourceProvider;
  }

  public static BabyCamModule_ProvideUserManagerFactory create(BabyCamModule module,
      Provider<BaseUserManager> sourceProvider) {
    return new BabyCamModule_ProvideUserManagerFactory(module, sourceProvider);
  }

  /**
   * Each call builds a new UserManager wrapper, because the module method has no cache of its own.
   */
  public static UserManager provideUserManager(BabyCamModule module, BaseUserManager userManager) {
    return Preconditions.checkNotNull(module.provideUserManager(userManager), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public UserManager get() {
    return provideUserManager(module, sourceProvider.get());
  }
}
