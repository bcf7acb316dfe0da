/*
 * Fills three fields of a BabyDiaryFragment (mBabyInfoManager, userManager and deviceManager) from
 * Dagger providers. injectMembers hands off to injectFields, which calls get() on each provider in
 * the order baby info, user, device and passes each result to a static setter. The setters assign
 * fields directly, so those fields must stay visible to this package.
 */
package com.syvolin.babycam.diary;

import com.syvolin.babycam.babyinfo.BabyInfoManager;
import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.bean.IUserDataSource;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DiaryFragmentMembersInjector implements MembersInjector<BabyDiaryFragment> {
  private final Provider<BabyInfoManager> babyInfoManagerProvider;

  private final Provider<IUserDataSource> userManagerProvider;

  private final Provider<IDeviceDataSource> deviceManagerProvider;

  /**
   * The parameter order is baby info, user, device. Because the three Provider types differ,
   * passing them in the wrong order fails to compile instead of crossing dependencies.
   */
  public DiaryFragmentMembersInjector(Provider<BabyInfoManager> babyInfoManagerProvider,
      Provider<IUserDataSource> userManagerProvider, Provider<IDeviceDataSource> deviceManagerProvider
  ) {
    this.babyInfoManagerProvider = babyInfoManagerProvider;
    this.userManagerProvider = userManagerProvider;
    this.deviceManagerProvider = deviceManagerProvider;
  }

  public static MembersInjector<BabyDiaryFragment> create(Provider<BabyInfoManager> babyInfoManagerProvider,
                                            Provider<IUserDataSource> userManagerProvider,
                                            Provider<IDeviceDataSource> deviceManagerProvider) {
    return new DiaryFragmentMembersInjector(babyInfoManagerProvider, userManagerProvider,
        deviceManagerProvider);
  }

  @Override
  public void injectMembers(BabyDiaryFragment instance) {
    injectFields(instance);
  }

  /**
   * The user data source is fetched before the device data source here, while the setters below
   * are declared the other way round. The get() calls run in the order of this method.
   */
  public void injectFields(BabyDiaryFragment instance) {
    injectBabyInfoManager(instance, babyInfoManagerProvider.get());

    injectUserManager(instance, userManagerProvider.get());

    injectDeviceManager(instance, deviceManagerProvider.get());

  }

  public static void injectBabyInfoManager(BabyDiaryFragment instance,
      BabyInfoManager babyInfoManager) {
    // The fragment's field carries an m prefix, unlike its other two injected fields.
    instance.mBabyInfoManager = babyInfoManager;
  }

  public static void injectDeviceManager(BabyDiaryFragment instance,
      IDeviceDataSource deviceManager) {
    instance.deviceManager = deviceManager;
  }

  public static void injectUserManager(BabyDiaryFragment instance,
      IUserDataSource userManager) {
    instance.userManager = userManager;
  }



}
