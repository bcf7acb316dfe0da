/*
 * Fills the babyInfoManager, deviceManager and antsManager fields of a BabyDeviceManageActivity
 * from three Dagger providers. injectMembers hands off to injectFields, which calls get() on each
 * provider in turn and assigns each result through a static setter. The field names and types in
 * the activity must match these assignments, or this class stops compiling.
 */
package com.syvolin.babycam.mybaby;

import com.syvolin.babycam.CameraProvider;
import com.syvolin.babycam.babyinfo.BabyInfoManager;
import com.syvolin.base.bean.IDeviceDataSource;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BabyDeviceManageActivityMembersInjector implements MembersInjector<BabyDeviceManageActivity> {
  private final Provider<BabyInfoManager> babyInfoManagerProvider;

  private final Provider<IDeviceDataSource> deviceManagerProvider;

  private final Provider<CameraProvider> antsManagerProvider;

  public BabyDeviceManageActivityMembersInjector(Provider<BabyInfoManager> babyInfoManagerProvider,
      Provider<IDeviceDataSource> deviceManagerProvider,
      Provider<CameraProvider> antsManagerProvider) {
    this.babyInfoManagerProvider = babyInfoManagerProvider;
    this.deviceManagerProvider = deviceManagerProvider;
    this.antsManagerProvider = antsManagerProvider;
  }

  /**
   * Static factory equivalent to the constructor; the argument order is baby info, device source,
   * CameraProvider.
   */
  public static MembersInjector<BabyDeviceManageActivity> create(Provider<BabyInfoManager> babyInfoManagerProvider,
                                                   Provider<IDeviceDataSource> deviceManagerProvider,
                                                   Provider<CameraProvider> antsManagerProvider) {
    return new BabyDeviceManageActivityMembersInjector(babyInfoManagerProvider,
        deviceManagerProvider, antsManagerProvider);
  }

  @Override
  public void injectMembers(BabyDeviceManageActivity instance) {
    injectFields(instance);
  }

  /**
   * Every call re-fetches all three values, so whether activities share instances depends on how
   * the providers are scoped.
   */
  public void injectFields(BabyDeviceManageActivity instance) {
    injectBabyInfoManager(instance, babyInfoManagerProvider.get());

    injectDeviceManager(instance, deviceManagerProvider.get());

    injectAntsManager(instance, antsManagerProvider.get());
  }

  public static void injectBabyInfoManager(BabyDeviceManageActivity instance,
      BabyInfoManager babyInfoManager) {
    instance.babyInfoManager = babyInfoManager;
  }

  public static void injectDeviceManager(BabyDeviceManageActivity instance,
      IDeviceDataSource deviceManager) {
    instance.deviceManager = deviceManager;
  }

  /**
   * antsManager takes a CameraProvider, the same pairing used by the other injectors here.
   */
  public static void injectAntsManager(BabyDeviceManageActivity instance, CameraProvider antsManager) {
    instance.antsManager = antsManager;
  }
}
