/*
 * Dagger members injector that fills a BabyInfoManager's database, user-data and device-data
 * fields from three providers. The static create method builds one, injectMembers hands the object
 * to injectFields, and the static inject methods each assign a single field, so generated code can
 * also set them one at a time.
 */
package com.syvolin.babycam.babyinfo;

import com.syvolin.babycam.BabyDatabase;
import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.bean.IUserDataSource;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BabyInfoManagerInjector implements MembersInjector {
  private final Provider<BabyDatabase> babyCamProvider;

  private final Provider<IUserDataSource> infoProvider;

  private final Provider<IDeviceDataSource> configProvider;

  public BabyInfoManagerInjector(
      Provider<BabyDatabase> babyCamProvider,
      Provider<IUserDataSource> infoProvider,
      Provider<IDeviceDataSource> configProvider) {
    this.babyCamProvider = babyCamProvider;
    this.infoProvider = infoProvider;
    this.configProvider = configProvider;
  }

  public static MembersInjector<BabyInfoManager> create(
      Provider<BabyDatabase> babyCamProvider,
      Provider<IUserDataSource> infoProvider,
      Provider<IDeviceDataSource> configProvider) {
      return new BabyInfoManagerInjector(babyCamProvider, infoProvider, configProvider);
  }
  
  public static void injectBabyCam(BabyInfoManager instance, BabyDatabase babyCam) {
      instance.database = babyCam;
  }

  public static void injectInfo(BabyInfoManager instance, IUserDataSource info) {
      instance.userManager = info;
  }

  public static void injectConfig(BabyInfoManager instance, IDeviceDataSource config) {
      instance.deviceManager = config;
  }

  /**
   * The three providers are each asked for a value on every call, so each injection gets whatever
   * the providers return at that moment; the order of the assignments has no effect on the result.
   */
  public void injectFields(BabyInfoManager instance) {
    injectBabyCam(instance, babyCamProvider.get());
    injectInfo(instance, infoProvider.get());
    injectConfig(instance, configProvider.get());
  }

  @Override
  public void injectMembers(Object o) {
    // The cast throws ClassCastException when the object is not a BabyInfoManager.
    injectFields((BabyInfoManager) o);
  }
}
