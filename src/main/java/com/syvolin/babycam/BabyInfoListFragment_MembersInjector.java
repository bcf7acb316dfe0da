/*
 * Sets the babyInfoManager field of a BabyInfoListFragment from a provider, so a fragment created
 * by the framework gets its manager after construction.
 */
package com.syvolin.babycam;

import com.syvolin.babycam.babyinfo.BabyInfoManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BabyInfoListFragment_MembersInjector implements MembersInjector<BabyInfoListFragment> {
  private final Provider<BabyInfoManager> babyInfoManagerProvider;

  public BabyInfoListFragment_MembersInjector(
      Provider<BabyInfoManager> babyInfoManagerProvider) {
    this.babyInfoManagerProvider = babyInfoManagerProvider;
  }

  public static MembersInjector<BabyInfoListFragment> create(
      Provider<BabyInfoManager> babyInfoManagerProvider) {
    return new BabyInfoListFragment_MembersInjector(babyInfoManagerProvider);
  }

  /**
   * Static so callers can assign a manager directly; the field must not be private for this to
   * compile.
   */
  public static void injectBabyInfoManager(BabyInfoListFragment instance,
      BabyInfoManager babyInfoManager) {
    instance.babyInfoManager = babyInfoManager;
  }

  @Override
  public void injectMembers(BabyInfoListFragment instance) {
    // Fetches from the provider on each injection; calling it again replaces the fragment's
    // current manager.
    injectBabyInfoManager(instance, babyInfoManagerProvider.get());
  }
}
