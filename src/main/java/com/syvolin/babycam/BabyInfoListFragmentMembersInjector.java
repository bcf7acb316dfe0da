/*
 * Dagger members injector that sets BabyInfoListFragment's babyInfoManager field from a provider.
 * The static injectBabyInfoManager assigns the field directly, so that field must stay visible
 * from this package.
 */
package com.syvolin.babycam;

import com.syvolin.babycam.babyinfo.BabyInfoManager;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class BabyInfoListFragmentMembersInjector implements MembersInjector<BabyInfoListFragment> {
  private final Provider<BabyInfoManager> babyInfoManagerProvider;

  public BabyInfoListFragmentMembersInjector(Provider<BabyInfoManager> babyInfoManagerProvider) {
    this.babyInfoManagerProvider = babyInfoManagerProvider;
  }

  public static MembersInjector<BabyInfoListFragment> create(Provider<BabyInfoManager> babyInfoManagerProvider) {
    return new BabyInfoListFragmentMembersInjector(babyInfoManagerProvider);
  }

  public static void injectBabyInfoManager(BabyInfoListFragment instance, BabyInfoManager babyInfoManager) {
    instance.babyInfoManager = babyInfoManager;
  }

  @Override
  public void injectMembers(BabyInfoListFragment instance) {
    // The provider is asked for a value on every injection; reusing the same fragment instance
    // means calling the provider again.
    injectBabyInfoManager(instance, babyInfoManagerProvider.get());
  }
}
