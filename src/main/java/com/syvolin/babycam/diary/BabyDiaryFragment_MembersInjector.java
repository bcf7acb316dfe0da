/*
 * Dagger members injector that fills the three manager fields of a BabyDiaryFragment. The
 * providers are held from construction, and each injectMembers call takes one value from each and
 * assigns it, overwriting any earlier value. The static inject methods set one field apiece,
 * giving a way to assign a dependency without going through a provider.
 */
package com.syvolin.babycam.diary;

import dagger.MembersInjector;

import com.syvolin.babycam.babyinfo.BabyInfoManager;
import com.syvolin.base.bean.DeviceManager;
import com.syvolin.base.bean.IUserDataSource;

public final class BabyDiaryFragment_MembersInjector implements MembersInjector<BabyDiaryFragment> {
  /**
   * This provider field keeps the m prefix of the target field it feeds, which is why its setter
   * is named injectMBabyInfoManager.
   */
  private final javax.inject.Provider<BabyInfoManager> mBabyInfoManagerProvider;

  private final javax.inject.Provider<IUserDataSource> userManagerProvider;

  private final javax.inject.Provider<DeviceManager> deviceManagerProvider;

  public BabyDiaryFragment_MembersInjector(javax.inject.Provider<BabyInfoManager> mBabyInfoManagerProvider,
      javax.inject.Provider<IUserDataSource> userManagerProvider,
      javax.inject.Provider<DeviceManager> deviceManagerProvider) {
    this.mBabyInfoManagerProvider = mBabyInfoManagerProvider;
    this.userManagerProvider = userManagerProvider;
    this.deviceManagerProvider = deviceManagerProvider;
  }

  public static MembersInjector<BabyDiaryFragment> create(
      javax.inject.Provider<BabyInfoManager> mBabyInfoManagerProvider,
      javax.inject.Provider<IUserDataSource> userManagerProvider,
      javax.inject.Provider<DeviceManager> deviceManagerProvider) {
    return new BabyDiaryFragment_MembersInjector(
        mBabyInfoManagerProvider, userManagerProvider, deviceManagerProvider);
  }

  /**
   * Each call resolves all three providers, so a repeated call on the same fragment swaps in
   * whatever the providers hand out at that time.
   */
  @Override
  public void injectMembers(BabyDiaryFragment instance) {
    instance.mBabyInfoManager = mBabyInfoManagerProvider.get();
    instance.userManager = userManagerProvider.get();
    instance.deviceManager = deviceManagerProvider.get();
  }

  public static void injectMBabyInfoManager(BabyDiaryFragment instance,
      BabyInfoManager mBabyInfoManager) {
    instance.mBabyInfoManager = mBabyInfoManager;
  }

  public static void injectUserManager(BabyDiaryFragment instance,
      IUserDataSource userManager) {
    instance.userManager = userManager;
  }

  public static void injectDeviceManager(BabyDiaryFragment instance,
      DeviceManager deviceManager) {
    instance.deviceManager = deviceManager;
  }
}
