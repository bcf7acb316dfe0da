/*
 * Fills the database, user manager and device manager fields of a BabyInfoManager with Dagger. The
 * component gets an injector through create and calls injectMembers. That method pulls one value
 * from each provider and hands it to the matching static inject method. Those static methods are
 * public, so a single field can also be set on its own.
 */
package com.syvolin.babycam;

import com.syvolin.babycam.babyinfo.BabyInfoManager;

import dagger.MembersInjector;

import com.syvolin.base.bean.DeviceManager;
import com.syvolin.base.bean.IUserDataSource;

import javax.inject.Provider;

public final class BabyInfoManager_MembersInjector implements MembersInjector<BabyInfoManager> {
  /**
   * Providers are held instead of values, so each injectMembers call asks them again; whether that
   * yields a shared or a new object depends on the binding.
   */
  private final Provider<IBabyDataBase> databaseProvider;

  private final Provider<IUserDataSource> userManagerProvider;

  private final Provider<DeviceManager> deviceManagerProvider;

  public BabyInfoManager_MembersInjector(
      Provider<IBabyDataBase> databaseProvider,
      Provider<IUserDataSource> userManagerProvider,
      Provider<DeviceManager> deviceManagerProvider) {
    this.databaseProvider = databaseProvider;
    this.userManagerProvider = userManagerProvider;
    this.deviceManagerProvider = deviceManagerProvider;
  }

  public static MembersInjector<BabyInfoManager> create(
      Provider<IBabyDataBase> databaseProvider,
      Provider<IUserDataSource> userManagerProvider,
      Provider<DeviceManager> deviceManagerProvider) {
    return new BabyInfoManager_MembersInjector(
        databaseProvider, userManagerProvider, deviceManagerProvider);
  }

  @Override
  public void injectMembers(BabyInfoManager instance) {
    // Fields are set in a fixed order: database, then user manager, then device manager. If a
    // provider throws, the fields after it are left unset.
    injectDatabase(instance, databaseProvider.get());
    injectUserManager(instance, userManagerProvider.get());
    injectDeviceManager(instance, deviceManagerProvider.get());
  }

  public static void injectDatabase(BabyInfoManager instance, IBabyDataBase database) {
    // Assigns the field directly, so BabyInfoManager's field must not be private for this to
    // compile.
    instance.database = database;
  }

  public static void injectUserManager(BabyInfoManager instance, IUserDataSource userManager) {
    instance.userManager = userManager;
  }

  public static void injectDeviceManager(BabyInfoManager instance, DeviceManager deviceManager) {
    instance.deviceManager = deviceManager;
  }
}
