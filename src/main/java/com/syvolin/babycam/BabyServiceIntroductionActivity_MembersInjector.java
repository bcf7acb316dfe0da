/*
 * Dagger injector for BabyServiceIntroductionActivity with a single dependency: injectMembers
 * fetches a DeviceManager from its provider and stores it in the activity's deviceManager field.
 */
package com.syvolin.babycam;

import dagger.MembersInjector;

import com.syvolin.base.bean.DeviceManager;

import javax.inject.Provider;

public final class BabyServiceIntroductionActivity_MembersInjector implements MembersInjector<BabyServiceIntroductionActivity> {
  private final Provider<DeviceManager> deviceManagerProvider;

  public BabyServiceIntroductionActivity_MembersInjector(
      Provider<DeviceManager> deviceManagerProvider) {
    this.deviceManagerProvider = deviceManagerProvider;
  }

  public static MembersInjector<BabyServiceIntroductionActivity> create(
      Provider<DeviceManager> deviceManagerProvider) {
    return new BabyServiceIntroductionActivity_MembersInjector(deviceManagerProvider);
  }

  @Override
  public void injectMembers(BabyServiceIntroductionActivity instance) {
    // The provider is asked again on every call, so injecting the same activity twice may store a
    // different DeviceManager, depending on how it is bound.
    injectDeviceManager(instance, deviceManagerProvider.get());
  }

  public static void injectDeviceManager(BabyServiceIntroductionActivity instance,
      DeviceManager deviceManager) {
    instance.deviceManager = deviceManager;
  }
}
