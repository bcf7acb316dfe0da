/*
 * Dagger members injector that gives BabyReportFragment a BabyInfoManager, a user data source and
 * a device data source, each taken from its own provider. The static inject methods write the
 * fields directly, so the fields must remain accessible from this package. injectMembers calls
 * each provider once per injection, and a provider's scope decides whether the fragment shares
 * instances with other classes.
 */
package com.syvolin.babycam;

import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.bean.IUserDataSource;
import com.syvolin.babycam.babyinfo.BabyInfoManager;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class BabyReportFragmentMembersInjector implements MembersInjector<BabyReportFragment> {
  private final Provider<BabyInfoManager> babyInfoManagerProvider;

  private final Provider<IUserDataSource> userManagerProvider;

  private final Provider<IDeviceDataSource> deviceManagerProvider;

  public BabyReportFragmentMembersInjector(Provider<BabyInfoManager> babyInfoManagerProvider,
      Provider<IUserDataSource> userManagerProvider, Provider<IDeviceDataSource> deviceManagerProvider) {
    this.babyInfoManagerProvider = babyInfoManagerProvider;
    this.userManagerProvider = userManagerProvider;
    this.deviceManagerProvider = deviceManagerProvider;
  }

  public static MembersInjector<BabyReportFragment> create(Provider<BabyInfoManager> babyInfoManagerProvider,
      Provider<IUserDataSource> userManagerProvider, Provider<IDeviceDataSource> deviceManagerProvider) {
    return new BabyReportFragmentMembersInjector(babyInfoManagerProvider, userManagerProvider, deviceManagerProvider);
  }

  public static void injectBabyInfoManager(BabyReportFragment instance, BabyInfoManager babyInfoManager) {
    // The target field is named mBabyInfoManager, unlike the babyInfoManager fields set by the
    // other injectors.
    instance.mBabyInfoManager = babyInfoManager;
  }

  public static void injectDeviceManager(BabyReportFragment instance, IDeviceDataSource deviceManager) {
    instance.deviceManager = deviceManager;
  }

  public static void injectUserManager(BabyReportFragment instance, IUserDataSource userManager) {
    instance.userManager = userManager;
  }

  @Override
  public void injectMembers(BabyReportFragment instance) {
    // Injection order is BabyInfoManager, then user, then device, which differs from the
    // constructor's argument order. If a provider throws, the fields after it stay unset.
    injectBabyInfoManager(instance, babyInfoManagerProvider.get());
    injectUserManager(instance, userManagerProvider.get());
    injectDeviceManager(instance, deviceManagerProvider.get());
  }
}
