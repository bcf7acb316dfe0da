/*
 * Dagger injector for BabyServiceActivity that supplies its BabyInfoManager and DeviceManager
 * fields. create wraps the two providers. injectMembers takes one value from each and passes it to
 * the static setters, babyInfoManager first and then deviceManager.
 */
package com.syvolin.babycam;

import com.syvolin.babycam.babyinfo.BabyInfoManager;

import dagger.MembersInjector;

import com.syvolin.base.bean.DeviceManager;

import javax.inject.Provider;

public final class BabyServiceActivity_MembersInjector implements MembersInjector<BabyServiceActivity> {
  private final Provider<BabyInfoManager> babyInfoManagerProvider;

  private final Provider<DeviceManager> deviceManagerProvider;

  public BabyServiceActivity_MembersInjector(
      Provider<BabyInfoManager> babyInfoManagerProvider,
      Provider<DeviceManager> deviceManagerProvider) {
    this.babyInfoManagerProvider = babyInfoManagerProvider;
    this.deviceManagerProvider = deviceManagerProvider;
  }

  public static MembersInjector<BabyServiceActivity> create(
      Provider<BabyInfoManager> babyInfoManagerProvider,
      Provider<DeviceManager> deviceManagerProvider) {
    return new BabyServiceActivity_MembersInjector(babyInfoManagerProvider, deviceManagerProvider);
  }

  @Override
  public void injectMembers(BabyServiceActivity instance) {
    // If the BabyInfoManager provider throws, the device manager is never assigned, because the
    // two steps run in sequence without a guard.
    injectBabyInfoManager(instance, babyInfoManagerProvider.get());
    injectDeviceManager(instance, deviceManagerProvider.get());
  }

  public static void injectBabyInfoManager(BabyServiceActivity instance,
      BabyInfoManager babyInfoManager) {
    // Overwrites any value already in the field, so calling injectMembers twice replaces both
    // references.
    instance.babyInfoManager = babyInfoManager;
  }

  public static void injectDeviceManager(BabyServiceActivity instance,
      DeviceManager deviceManager) {
    instance.deviceManager = deviceManager;
  }
}
