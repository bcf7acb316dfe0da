/*
 * Dagger injector for BabyReportFragment. injectMembers reads one value from each of three
 * providers and writes them into the fragment's BabyInfoManager, user manager and device manager
 * fields. The component gets the injector from create, and the static inject methods let a single
 * field be set on its own.
 */
package com.syvolin.babycam;

import com.syvolin.babycam.babyinfo.BabyInfoManager;

import dagger.MembersInjector;

import com.syvolin.base.bean.DeviceManager;
import com.syvolin.base.bean.IUserDataSource;

import javax.inject.Provider;

public final class BabyReportFragment_MembersInjector implements MembersInjector<BabyReportFragment> {
  private final Provider<BabyInfoManager> mBabyInfoManagerProvider;

  private final Provider<IUserDataSource> userManagerProvider;

  private final Provider<DeviceManager> deviceManagerProvider;

  public BabyReportFragment_MembersInjector(
      Provider<BabyInfoManager> mBabyInfoManagerProvider,
      Provider<IUserDataSource> userManagerProvider,
      Provider<DeviceManager> deviceManagerProvider) {
    this.mBabyInfoManagerProvider = mBabyInfoManagerProvider;
    this.userManagerProvider = userManagerProvider;
    this.deviceManagerProvider = deviceManagerProvider;
  }

  public static MembersInjector<BabyReportFragment> create(
      Provider<BabyInfoManager> mBabyInfoManagerProvider,
      Provider<IUserDataSource> userManagerProvider,
      Provider<DeviceManager> deviceManagerProvider) {
    return new BabyReportFragment_MembersInjector(
        mBabyInfoManagerProvider, userManagerProvider, deviceManagerProvider);
  }

  @Override
  public void injectMembers(BabyReportFragment instance) {
    // Fields are set in this fixed order. If any provider throws, the fields after it are left
    // unset.
    injectMBabyInfoManager(instance, mBabyInfoManagerProvider.get());
    injectUserManager(instance, userManagerProvider.get());
    injectDeviceManager(instance, deviceManagerProvider.get());
  }

  public static void injectMBabyInfoManager(BabyReportFragment instance,
      BabyInfoManager mBabyInfoManager) {
    // Writes the fragment field directly, so that field must not be private for this class to
    // compile.
    instance.mBabyInfoManager = mBabyInfoManager;
  }

  public static void injectUserManager(BabyReportFragment instance, IUserDataSource userManager) {
    instance.userManager = userManager;
  }

  public static void injectDeviceManager(BabyReportFragment instance,
      DeviceManager deviceManager) {
    instance.deviceManager = deviceManager;
  }
}
