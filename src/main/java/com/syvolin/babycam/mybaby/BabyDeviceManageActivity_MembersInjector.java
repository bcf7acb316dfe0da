/*
 * Dagger members injector for BabyDeviceManageActivity that supplies its BabyInfoManager,
 * DeviceManager and IAntsCameraManager fields. It holds three providers, given at construction or
 * through create. injectMembers resolves all three on every call and assigns the results, while
 * the static inject methods set a single field from a value the caller supplies. The set matches
 * the detail fragment's injector without the voice manager, in the same order.
 */
package com.syvolin.babycam.mybaby;

import dagger.MembersInjector;

import com.syvolin.babycam.babyinfo.BabyInfoManager;
import com.syvolin.babycam.IAntsCameraManager;
import com.syvolin.base.bean.DeviceManager;

public final class BabyDeviceManageActivity_MembersInjector implements MembersInjector<BabyDeviceManageActivity> {
  private final javax.inject.Provider<BabyInfoManager> babyInfoManagerProvider;

  private final javax.inject.Provider<DeviceManager> deviceManagerProvider;

  private final javax.inject.Provider<IAntsCameraManager> antsManagerProvider;

  /**
   * The parameters follow the same info, device, ants order as the fields, and create passes them
   * straight through.
   */
  public BabyDeviceManageActivity_MembersInjector(
      javax.inject.Provider<BabyInfoManager> babyInfoManagerProvider,
      javax.inject.Provider<DeviceManager> deviceManagerProvider,
      javax.inject.Provider<IAntsCameraManager> antsManagerProvider) {
    this.babyInfoManagerProvider = babyInfoManagerProvider;
    this.deviceManagerProvider = deviceManagerProvider;
    this.antsManagerProvider = antsManagerProvider;
  }

  public static MembersInjector<BabyDeviceManageActivity> create(
      javax.inject.Provider<BabyInfoManager> babyInfoManagerProvider,
      javax.inject.Provider<DeviceManager> deviceManagerProvider,
      javax.inject.Provider<IAntsCameraManager> antsManagerProvider) {
    return new BabyDeviceManageActivity_MembersInjector(
        babyInfoManagerProvider, deviceManagerProvider, antsManagerProvider);
  }

  /**
   * Every call overwrites all three fields, so running it again after one field was replaced
   * through a static inject method undoes that replacement.
   */
  @Override
  public void injectMembers(BabyDeviceManageActivity instance) {
    instance.babyInfoManager = babyInfoManagerProvider.get();
    instance.deviceManager = deviceManagerProvider.get();
    instance.antsManager = antsManagerProvider.get();
  }

  public static void injectBabyInfoManager(BabyDeviceManageActivity instance,
      BabyInfoManager babyInfoManager) {
    instance.babyInfoManager = babyInfoManager;
  }

  public static void injectDeviceManager(BabyDeviceManageActivity instance,
      DeviceManager deviceManager) {
    instance.deviceManager = deviceManager;
  }

  public static void injectAntsManager(BabyDeviceManageActivity instance,
      IAntsCameraManager antsManager) {
    instance.antsManager = antsManager;
  }
}
