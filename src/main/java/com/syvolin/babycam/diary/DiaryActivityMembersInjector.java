/*
 * Fills the babyInfoManager and devicesManager fields of a BabyDiaryActivity from two Dagger
 * providers. injectMembers hands off to injectFields, which fetches the BabyInfoManager first and
 * then the device data source, passing each to a static setter. The setters can be called on their
 * own with values already in hand.
 */
package com.syvolin.babycam.diary;

import com.syvolin.babycam.babyinfo.BabyInfoManager;
import com.syvolin.base.bean.IDeviceDataSource;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DiaryActivityMembersInjector implements MembersInjector<BabyDiaryActivity> {
  private final Provider<BabyInfoManager> babyInfoManagerProvider;

  private final Provider<IDeviceDataSource> deviceManagerProvider;

  public DiaryActivityMembersInjector(
      Provider<BabyInfoManager> babyInfoManagerProvider,
      Provider<IDeviceDataSource> deviceManagerProvider) {
    this.babyInfoManagerProvider = babyInfoManagerProvider;
    this.deviceManagerProvider = deviceManagerProvider;
  }

  public static MembersInjector<BabyDiaryActivity> create(
      Provider<BabyInfoManager> babyInfoManagerProvider,
      Provider<IDeviceDataSource> deviceManagerProvider) {
    return new DiaryActivityMembersInjector(babyInfoManagerProvider, deviceManagerProvider);
  }

  @Override
  public void injectMembers(BabyDiaryActivity instance) {
    injectFields(instance);
  }

  /**
   * Each provider is asked afresh on every call, so sharing depends on the providers' scope.
   */
  public void injectFields(BabyDiaryActivity instance) {
    injectBabyInfoManager(instance, babyInfoManagerProvider.get());

    injectDevicesManager(instance, deviceManagerProvider.get());
  }

  public static void injectBabyInfoManager(
      BabyDiaryActivity instance, BabyInfoManager babyInfoManager) {
    instance.babyInfoManager = babyInfoManager;
  }

  /**
   * This setter is named injectDevicesManager, not injectDeviceManager as in the sibling
   * injectors, so callers must use this exact name.
   */
  public static void injectDevicesManager(
      BabyDiaryActivity instance, IDeviceDataSource devicesManager) {
    instance.devicesManager = devicesManager;
  }
}
