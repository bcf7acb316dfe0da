/*
 * Fills the babyVoiceManager field of a BabyVoiceListFragment. injectMembers takes an instance
 * from the provider at injection time and passes it to the public static setter, which writes the
 * field directly.
 */
package com.syvolin.babycam.voice;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BabyVoiceListFragmentMembersInjector implements MembersInjector<BabyVoiceListFragment> {
  private final Provider<BabyVoiceManager> babyVoiceManagerProvider;

  public BabyVoiceListFragmentMembersInjector(Provider<BabyVoiceManager> babyVoiceManagerProvider) {
    this.babyVoiceManagerProvider = babyVoiceManagerProvider;
  }

  public static MembersInjector<BabyVoiceListFragment> create(Provider<BabyVoiceManager> babyVoiceManagerProvider) {
    return new BabyVoiceListFragmentMembersInjector(babyVoiceManagerProvider);
  }

  @Override
  public void injectMembers(BabyVoiceListFragment instance) {
    // get() runs on every call, so the provider's scope decides whether fragments share one
    // manager.
    setBabyVoiceManager(instance, babyVoiceManagerProvider.get());
  }

  public static void setBabyVoiceManager(BabyVoiceListFragment instance, BabyVoiceManager babyVoiceManager) {
    instance.babyVoiceManager = babyVoiceManager;
  }
}
