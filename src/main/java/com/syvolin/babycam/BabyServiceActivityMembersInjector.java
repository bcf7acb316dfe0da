/*
 * Dagger members injector that sets BabyServiceActivity's babyInfoManager and deviceManager fields
 * from two providers. The static inject methods assign the fields directly, so both fields must
 * stay visible from this package. Each injection calls both providers once.
 */
package com.syvolin.babycam;

import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.babycam.babyinfo.BabyInfoManager;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class BabyServiceActivityMembersInjector implements MembersInjector<BabyServiceActivity> {
  private final Provider<BabyInfoManager> babyInfoManagerProvider;

  private final Provider<IDeviceDataSource> deviceManagerProvider;

  public BabyServiceActivityMembersInjector(Provider<BabyInfoManager> babyInfoManagerProvider,
      Provider<IDeviceDataSource> deviceManagerProvider) {
    this.babyInfoManagerProvider = babyInfoManagerProvider;
    this.deviceManagerProvider = deviceManagerProvider;
  }

  public static MembersInjector<BabyServiceActivity> create(Provider<BabyInfoManager> babyInfoManagerProvider,
      Provider<IDeviceDataSource> deviceManagerProvider) {
    return new BabyServiceActivityMembersInjector(babyInfoManagerProvider, deviceManagerProvider);
  }

  public static void injectBabyInfoManager(BabyServiceActivity instance, BabyInfoManager babyInfoManager) {
    instance.babyInfoManager = babyInfoManager;
  }

  public static void injectDeviceManager(BabyServiceActivity instance, IDeviceDataSource deviceManager) {
    instance.deviceManager = deviceManager;
  }

  @Override
  public void injectMembers(BabyServiceActivity instance) {
    // babyInfoManager is assigned before deviceManager. A provider that throws leaves
    // deviceManager unset.
    injectBabyInfoManager(instance, babyInfoManagerProvider.get());
    injectDeviceManager(instance, deviceManagerProvider.get());
  }
}
