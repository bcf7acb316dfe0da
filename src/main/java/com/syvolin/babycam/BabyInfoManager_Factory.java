/*
 * Produces BabyInfoManager objects on request: get takes a user data source from the provider and
 * hands it to BabyModule.provideBabyInfoManager, failing with NullPointerException if the module
 * returns null.
 */
package com.syvolin.babycam;

import com.syvolin.base.bean.IUserDataSource;
import com.syvolin.babycam.babyinfo.BabyInfoManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BabyInfoManager_Factory implements Factory<BabyInfoManager> {
  private final BabyModule module;

  private final javax.inject.Provider<IUserDataSource> userInfoProvider;

  public BabyInfoManager_Factory(
      BabyModule module, javax.inject.Provider<IUserDataSource> userInfoProvider) {
    this.module = module;
    this.userInfoProvider = userInfoProvider;
  }

  @Override
  public BabyInfoManager get() {
    // This factory itself keeps no instance; BabyComponentImpl wraps it in DoubleCheck, so the
    // module runs once per component.
    return provideBabyInfoManager(module, userInfoProvider.get());
  }

  public static BabyInfoManager provideBabyInfoManager(
      BabyModule instance, IUserDataSource userDataSource) {
    return Preconditions.checkNotNull(
        instance.provideBabyInfoManager(userDataSource),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * create is the entry point BabyComponentImpl uses when wiring its providers.
   */
  public static BabyInfoManager_Factory create(
      BabyModule module, javax.inject.Provider<IUserDataSource> userInfoProvider) {
    return new BabyInfoManager_Factory(module, userInfoProvider);
  }
}
