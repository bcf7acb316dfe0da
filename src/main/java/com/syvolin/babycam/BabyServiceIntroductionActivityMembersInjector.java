/*
 * Dagger members injector that sets BabyServiceIntroductionActivity's deviceManager field from a
 * provider on each injectMembers call. The static injectDeviceManager assigns the field directly,
 * so that field must remain accessible from this package.
 */
package com.syvolin.babycam;

import com.syvolin.base.bean.IDeviceDataSource;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class BabyServiceIntroductionActivityMembersInjector implements MembersInjector<BabyServiceIntroductionActivity> {
  private final Provider<IDeviceDataSource> deviceManagerProvider;

  public BabyServiceIntroductionActivityMembersInjector(
      Provider<IDeviceDataSource> deviceManagerProvider) {
    this.deviceManagerProvider = deviceManagerProvider;
  }

  public static MembersInjector<BabyServiceIntroductionActivity> create(
      Provider<IDeviceDataSource> deviceManagerProvider) {
    return new BabyServiceIntroductionActivityMembersInjector(deviceManagerProvider);
  }

  public static void injectDeviceManager(BabyServiceIntroductionActivity instance,
      IDeviceDataSource deviceManager) {
    instance.deviceManager = deviceManager;
  }

  @Override
  public void injectMembers(BabyServiceIntroductionActivity instance) {
    // Each injection calls the provider again, so instance sharing depends on the provider's
    // scope.
    injectDeviceManager(instance, deviceManagerProvider.get());
  }
}
