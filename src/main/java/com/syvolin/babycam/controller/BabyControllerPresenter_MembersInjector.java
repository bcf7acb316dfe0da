/*
 * Dagger members injector that fills the five manager fields of a BabyControllerPresenter from
 * providers handed in at construction. create is the factory entry point. On each call,
 * injectMembers pulls one value from every provider, so whether the presenter shares instances
 * with other objects depends on how each provider is scoped. The static inject methods each set
 * one field, which lets a caller assign a single dependency without a provider.
 */
package com.syvolin.babycam.controller;

import dagger.MembersInjector;

import com.syvolin.babycam.babyinfo.BabyInfoManager;
import com.syvolin.babycam.IAntsCameraManager;
import com.syvolin.babycam.voice.BabyVoiceManager;
import com.syvolin.base.bean.DeviceManager;
import com.syvolin.base.bean.IUserDataSource;

public final class BabyControllerPresenter_MembersInjector implements MembersInjector<BabyControllerPresenter> {
  /**
   * Providers are kept rather than their values, so nothing is resolved until injectMembers runs.
   */
  private final javax.inject.Provider<BabyInfoManager> babyManagerProvider;

  private final javax.inject.Provider<BabyVoiceManager> voiceManagerProvider;

  private final javax.inject.Provider<IAntsCameraManager> antsManagerProvider;

  private final javax.inject.Provider<DeviceManager> devicesManagerProvider;

  private final javax.inject.Provider<IUserDataSource> userManagerProvider;

  public BabyControllerPresenter_MembersInjector(
      javax.inject.Provider<BabyInfoManager> babyManagerProvider,
      javax.inject.Provider<BabyVoiceManager> voiceManagerProvider,
      javax.inject.Provider<IAntsCameraManager> antsManagerProvider,
      javax.inject.Provider<DeviceManager> devicesManagerProvider,
      javax.inject.Provider<IUserDataSource> userManagerProvider) {
    this.babyManagerProvider = babyManagerProvider;
    this.voiceManagerProvider = voiceManagerProvider;
    this.antsManagerProvider = antsManagerProvider;
    this.devicesManagerProvider = devicesManagerProvider;
    this.userManagerProvider = userManagerProvider;
  }

  public static MembersInjector<BabyControllerPresenter> create(
      javax.inject.Provider<BabyInfoManager> babyManagerProvider,
      javax.inject.Provider<BabyVoiceManager> voiceManagerProvider,
      javax.inject.Provider<IAntsCameraManager> antsManagerProvider,
      javax.inject.Provider<DeviceManager> devicesManagerProvider,
      javax.inject.Provider<IUserDataSource> userManagerProvider) {
    return new BabyControllerPresenter_MembersInjector(
        babyManagerProvider, voiceManagerProvider, antsManagerProvider, devicesManagerProvider, userManagerProvider);
  }

  /**
   * No field is checked for an earlier value, so calling this twice replaces every dependency with
   * fresh provider results.
   */
  @Override
  public void injectMembers(BabyControllerPresenter instance) {
    // The BabyInfoManager from babyManagerProvider lands in the field named start.
    // injectBabyManager writes that same field, so both places have to follow any rename of it.
    instance.start = babyManagerProvider.get();
    instance.voiceManager = voiceManagerProvider.get();
    instance.antsManager = antsManagerProvider.get();
    instance.devicesManager = devicesManagerProvider.get();
    instance.userManager = userManagerProvider.get();
  }

  public static void injectBabyManager(BabyControllerPresenter instance,
      BabyInfoManager babyManager) {
    instance.start = babyManager;
  }

  public static void injectVoiceManager(BabyControllerPresenter instance,
      BabyVoiceManager voiceManager) {
    instance.voiceManager = voiceManager;
  }

  public static void injectAntsManager(BabyControllerPresenter instance,
      IAntsCameraManager antsManager) {
    instance.antsManager = antsManager;
  }

  public static void injectDevicesManager(BabyControllerPresenter instance,
      DeviceManager devicesManager) {
    instance.devicesManager = devicesManager;
  }

  public static void injectUserManager(BabyControllerPresenter instance,
      IUserDataSource userManager) {
    instance.userManager = userManager;
  }
}
