/*
 * Dagger members injector that sets the BabyInfoManager and DeviceManager fields of a
 * BabyDiaryActivity from two providers. injectMembers asks each provider once per call and
 * overwrites both fields. The static inject methods assign a single field directly from a value
 * the caller already holds.
 */
package com.syvolin.babycam.diary;

import dagger.MembersInjector;

import com.syvolin.babycam.babyinfo.BabyInfoManager;
import com.syvolin.base.bean.DeviceManager;

public final class BabyDiaryActivity_MembersInjector implements MembersInjector<BabyDiaryActivity> {
  private final javax.inject.Provider<BabyInfoManager> babyInfoManagerProvider;

  private final javax.inject.Provider<DeviceManager> devicesManagerProvider;

  public BabyDiaryActivity_MembersInjector(javax.inject.Provider<BabyInfoManager> babyInfoManagerProvider,
      javax.inject.Provider<DeviceManager> devicesManagerProvider) {
    this.babyInfoManagerProvider = babyInfoManagerProvider;
    this.devicesManagerProvider = devicesManagerProvider;
  }

  public static MembersInjector<BabyDiaryActivity> create(
      javax.inject.Provider<BabyInfoManager> babyInfoManagerProvider,
      javax.inject.Provider<DeviceManager> devicesManagerProvider) {
    return new BabyDiaryActivity_MembersInjector(babyInfoManagerProvider, devicesManagerProvider);
  }

  /**
   * Each provider is queried afresh on every call, so its scoping decides whether the activity
   * shares these managers with other objects.
   */
  @Override
  public void injectMembers(BabyDiaryActivity instance) {
    instance.babyInfoManager = babyInfoManagerProvider.get();
    instance.devicesManager = devicesManagerProvider.get();
  }

  public static void injectBabyInfoManager(BabyDiaryActivity instance,
      BabyInfoManager babyInfoManager) {
    instance.babyInfoManager = babyInfoManager;
  }

  public static void injectDevicesManager(BabyDiaryActivity instance,
      DeviceManager devicesManager) {
    instance.devicesManager = devicesManager;
  }
}
