/*
 * Dagger members injector that sets BabyInfoEditActivity's babyInfoManager field from a provider.
 * injectMembers takes a value from the provider on each call, so whether instances are shared
 * depends on that provider's scope.
 */
package com.syvolin.babycam;

import com.syvolin.babycam.babyinfo.BabyInfoManager;

import dagger.MembersInjector;
import javax.inject.Provider;

/*注入*/
public final class BabyInfoEditActivityMembersInjector implements MembersInjector<BabyInfoEditActivity> {
  private final Provider<BabyInfoManager> babyInfoManagerProvider;

  public BabyInfoEditActivityMembersInjector(Provider<BabyInfoManager> babyInfoManagerProvider) {
    this.babyInfoManagerProvider = babyInfoManagerProvider;
  }

  public static MembersInjector<BabyInfoEditActivity> create(Provider<BabyInfoManager> babyInfoManagerProvider) {
    return new BabyInfoEditActivityMembersInjector(babyInfoManagerProvider);
  }

  /**
   * Assigns the field directly, so babyInfoManager must stay visible from this package or this
   * stops compiling.
   */
  public static void injectBabyInfoManager(BabyInfoEditActivity instance, BabyInfoManager babyInfoManager) {
    instance.babyInfoManager = babyInfoManager;
  }

  @Override
  public void injectMembers(BabyInfoEditActivity instance) {
    injectBabyInfoManager(instance, babyInfoManagerProvider.get());
  }
}
