/*
 * Fills a BabyInfoEditPresenter's two dependencies, the baby-info manager and a user data source,
 * from separate providers. Injection can run after the presenter has been constructed.
 */
package com.syvolin.babycam;

import com.syvolin.babycam.babyinfo.BabyInfoManager;

import dagger.MembersInjector;

import com.syvolin.base.bean.IUserDataSource;

import javax.inject.Provider;

public final class BabyInfoEditPresenter_MembersInjector implements MembersInjector<BabyInfoEditPresenter> {
  private final Provider<BabyInfoManager> babyInfoManagerProvider;

  /**
   * Typed as IUserDataSource, so any binding for that interface can supply the user manager.
   */
  private final Provider<IUserDataSource> userManagerProvider;

  public BabyInfoEditPresenter_MembersInjector(Provider<BabyInfoManager> babyInfoManagerProvider,
      Provider<IUserDataSource> userManagerProvider) {
    this.babyInfoManagerProvider = babyInfoManagerProvider;
    this.userManagerProvider = userManagerProvider;
  }

  public static MembersInjector<BabyInfoEditPresenter> create(
      Provider<BabyInfoManager> babyInfoManagerProvider,
      Provider<IUserDataSource> userManagerProvider) {
    return new BabyInfoEditPresenter_MembersInjector(babyInfoManagerProvider, userManagerProvider);
  }

  public static void injectBabyInfoManager(BabyInfoEditPresenter instance,
      BabyInfoManager babyInfoManager) {
    instance.babyInfoManager = babyInfoManager;
  }

  /**
   * Static form sets the field directly without a provider, for callers that already hold the data
   * source.
   */
  public static void injectUserManager(BabyInfoEditPresenter instance, IUserDataSource userManager) {
    instance.userManager = userManager;
  }

  @Override
  public void injectMembers(BabyInfoEditPresenter instance) {
    // Both providers are queried once per injectMembers call, the manager first. A provider that
    // throws leaves the later field unset.
    injectBabyInfoManager(instance, babyInfoManagerProvider.get());
    injectUserManager(instance, userManagerProvider.get());
  }
}
