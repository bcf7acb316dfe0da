/*
 * Fills the five dependency fields of a BabyControllerPresenter from Dagger providers. The
 * constructor or create stores one Provider per dependency. injectMembers hands off to
 * injectFields, which calls get() on each provider in a fixed order and passes each value to a
 * static setter that assigns one field. The static setters can also be called directly with a
 * value already in hand. The injector keeps no state besides its final providers, so one instance
 * can serve many presenters.
 */
package com.syvolin.babycam.controller;

import com.syvolin.babycam.CameraProvider;
import com.syvolin.babycam.babyinfo.BabyInfoManager;
import com.syvolin.babycam.voice.BabyVoiceManager;
import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.bean.IUserDataSource;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ControllerMembersInjector implements MembersInjector<BabyControllerPresenter> {
  private final Provider<BabyInfoManager> babyInfoManagerProvider;

  private final Provider<BabyVoiceManager> babyVoiceManagerProvider;

  private final Provider<CameraProvider> antsManagerProvider;

  private final Provider<IDeviceDataSource> deviceManagerProvider;

  private final Provider<IUserDataSource> userManagerProvider;

  public ControllerMembersInjector(
      Provider<BabyInfoManager> babyInfoManagerProvider,
      Provider<BabyVoiceManager> babyVoiceManagerProvider,
      Provider<CameraProvider> antsManagerProvider,
      Provider<IDeviceDataSource> deviceManagerProvider,
      Provider<IUserDataSource> userManagerProvider) {
    this.babyInfoManagerProvider = babyInfoManagerProvider;
    this.babyVoiceManagerProvider = babyVoiceManagerProvider;
    this.antsManagerProvider = antsManagerProvider;
    this.deviceManagerProvider = deviceManagerProvider;
    this.userManagerProvider = userManagerProvider;
  }

  /**
   * Static factory that does the same as the constructor but returns the injector typed as the
   * MembersInjector interface.
   */
  public static MembersInjector<BabyControllerPresenter> create(
      Provider<BabyInfoManager> babyInfoManagerProvider,
      Provider<BabyVoiceManager> babyVoiceManagerProvider,
      Provider<CameraProvider> antsManagerProvider,
      Provider<IDeviceDataSource> deviceManagerProvider,
      Provider<IUserDataSource> userManagerProvider) {
    return new ControllerMembersInjector(
        babyInfoManagerProvider,
        babyVoiceManagerProvider,
        antsManagerProvider,
        deviceManagerProvider,
        userManagerProvider);
  }

  @Override
  public void injectMembers(BabyControllerPresenter instance) {
    injectFields(instance);
  }

  /**
   * Every call asks each provider again. Whether several presenters share one BabyInfoManager or
   * each get a fresh one depends on how the providers are scoped, not on this class.
   */
  public void injectFields(BabyControllerPresenter instance) {
    injectBabyInfoManager(instance, babyInfoManagerProvider.get());

    injectBabyVoiceManager(instance, babyVoiceManagerProvider.get());

    injectAntsManager(instance, antsManagerProvider.get());

    injectDeviceManager(instance, deviceManagerProvider.get());

    injectUserManager(instance, userManagerProvider.get());
  }

  public static void injectBabyInfoManager(
      BabyControllerPresenter instance, BabyInfoManager babyInfoManager) {
    // The BabyInfoManager lands in the presenter field named start. If that field is renamed or
    // retyped, this assignment has to change with it.
    instance.start = babyInfoManager;
  }

  public static void injectBabyVoiceManager(
      BabyControllerPresenter instance, BabyVoiceManager babyVoiceManager) {
    instance.voiceManager = babyVoiceManager;
  }

  public static void injectAntsManager(
      BabyControllerPresenter instance, CameraProvider antsManager) {
    // The CameraProvider is stored in the presenter's antsManager field.
    instance.antsManager = antsManager;
  }

  public static void injectDeviceManager(
      BabyControllerPresenter instance, IDeviceDataSource deviceManager) {
    // The target field is devicesManager, plural, unlike the parameter name.
    instance.devicesManager = deviceManager;
  }

  public static void injectUserManager(
      BabyControllerPresenter instance, IUserDataSource userManager) {
    instance.userManager = userManager;
  }
}
