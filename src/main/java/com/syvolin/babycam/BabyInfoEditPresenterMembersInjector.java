/*
 * Dagger members injector that fills BabyInfoEditPresenter's babyInfoManager and userManager
 * fields, each from its own provider. The static inject methods assign the fields directly, so
 * both fields must stay accessible from this package. Whether the presenter receives shared
 * instances depends on how each provider is scoped.
 */
package com.syvolin.babycam;

import com.syvolin.base.bean.IUserDataSource;
import com.syvolin.babycam.babyinfo.BabyInfoManager;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class BabyInfoEditPresenterMembersInjector implements MembersInjector<BabyInfoEditPresenter> {
  private final Provider<BabyInfoManager> babyInfoManagerProvider;

  private final Provider<IUserDataSource> userManagerProvider;

  public BabyInfoEditPresenterMembersInjector(Provider<BabyInfoManager> babyInfoManagerProvider,
      Provider<IUserDataSource> userManagerProvider) {
    this.babyInfoManagerProvider = babyInfoManagerProvider;
    this.userManagerProvider = userManagerProvider;
  }

  public static MembersInjector<BabyInfoEditPresenter> create(Provider<BabyInfoManager> babyInfoManagerProvider,
      Provider<IUserDataSource> userManagerProvider) {
    return new BabyInfoEditPresenterMembersInjector(babyInfoManagerProvider, userManagerProvider);
  }

  public static void injectBabyInfoManager(BabyInfoEditPresenter instance, BabyInfoManager babyInfoManager) {
    instance.babyInfoManager = babyInfoManager;
  }

  public static void injectUserManager(BabyInfoEditPresenter instance, IUserDataSource userManager) {
    instance.userManager = userManager;
  }

  @Override
  public void injectMembers(BabyInfoEditPresenter instance) {
    // babyInfoManager is set before userManager. Each provider is called once per injection, and a
    // throwing provider leaves the later field unset.
    injectBabyInfoManager(instance, babyInfoManagerProvider.get());
    injectUserManager(instance, userManagerProvider.get());
  }
}
