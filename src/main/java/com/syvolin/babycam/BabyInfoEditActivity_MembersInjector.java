/*
 * Sets the babyInfoManager field of a BabyInfoEditActivity from a provider. This lets an activity
 * that the platform created get its dependency after construction.
 */
package com.syvolin.babycam;

import com.syvolin.babycam.babyinfo.BabyInfoManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BabyInfoEditActivity_MembersInjector implements MembersInjector<BabyInfoEditActivity> {
  private final Provider<BabyInfoManager> babyInfoManagerProvider;

  public BabyInfoEditActivity_MembersInjector(
      Provider<BabyInfoManager> babyInfoManagerProvider) {
    this.babyInfoManagerProvider = babyInfoManagerProvider;
  }

  public static MembersInjector<BabyInfoEditActivity> create(
      Provider<BabyInfoManager> babyInfoManagerProvider) {
    return new BabyInfoEditActivity_MembersInjector(babyInfoManagerProvider);
  }

  /**
   * Static so a caller holding a ready manager can set the field directly. The field must not be
   * private for this assignment to compile.
   */
  public static void injectBabyInfoManager(BabyInfoEditActivity instance,
      BabyInfoManager babyInfoManager) {
    instance.babyInfoManager = babyInfoManager;
  }

  @Override
  public void injectMembers(BabyInfoEditActivity instance) {
    // Asks the provider on every injection, so whether instances share one manager depends on the
    // provider's scope.
    injectBabyInfoManager(instance, babyInfoManagerProvider.get());
  }
}
