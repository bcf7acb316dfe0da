/*
 * Adapts BabyCamModule.provideBabyVoiceManager to a Factory. On each get it pulls the
 * BaseUserManager from its provider, asks the module for that account's voice manager, and rejects
 * a null result.
 */
package com.syvolin.babycam;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.syvolin.babycam.voice.BabyVoiceManager;
import com.syvolin.base.bean.BaseUserManager;

import javax.inject.Provider;

public final class BabyCamModule_ProvideBabyVoiceManagerFactory implements Factory<BabyVoiceManager> {
  private final BabyCamModule module;

  /**
   * Queried once per get call, so a provider that returns a new object each time gives each lookup
   * its own user manager.
   */
  private final Provider<BaseUserManager> sourceProvider;

  public BabyCamModule_ProvideBabyVoiceManagerFactory(BabyCamModule module,
      Provider<BaseUserManager> sourceProvider) {
    this.module = module;
    this.sourceProvider = sourceProvider;
  }

  public static BabyCamModule_ProvideBabyVoiceManagerFactory create(BabyCamModule module,
      Provider<BaseUserManager> sourceProvider) {
    return new BabyCamModule_ProvideBabyVoiceManagerFactory(module, sourceProvider);
  }

  /**
   * A null voice manager from the module raises NullPointerException with the message below
   * instead of reaching the injected field.
   */
  public static BabyVoiceManager provideBabyVoiceManager(BabyCamModule module,
      BaseUserManager userManager) {
    return Preconditions.checkNotNull(module.provideBabyVoiceManager(userManager), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public BabyVoiceManager get() {
    return provideBabyVoiceManager(module, sourceProvider.get());
  }
}
