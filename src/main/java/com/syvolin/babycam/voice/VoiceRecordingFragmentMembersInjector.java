/*
 * Fills the babyVoiceManager and userManager fields of a VoiceRecordingFragment. injectMembers
 * fetches a BabyVoiceManager and an IUserDataSource from its two providers and writes them through
 * public static setters.
 */
package com.syvolin.babycam.voice;

import com.syvolin.base.bean.IUserDataSource;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VoiceRecordingFragmentMembersInjector implements MembersInjector<VoiceRecordingFragment> {
  private final Provider<BabyVoiceManager> babyVoiceManagerProvider;

  private final Provider<IUserDataSource> userManagerProvider;

  public VoiceRecordingFragmentMembersInjector(
      Provider<BabyVoiceManager> babyVoiceManagerProvider, Provider<IUserDataSource> userManagerProvider) {
    this.babyVoiceManagerProvider = babyVoiceManagerProvider;
    this.userManagerProvider = userManagerProvider;
  }

  /**
   * Static factory that does the same as calling the constructor.
   */
  public static MembersInjector<VoiceRecordingFragment> create(
      Provider<BabyVoiceManager> babyVoiceManagerProvider, Provider<IUserDataSource> userManagerProvider) {
    return new VoiceRecordingFragmentMembersInjector(babyVoiceManagerProvider, userManagerProvider);
  }

  @Override
  public void injectMembers(VoiceRecordingFragment instance) {
    // Both providers are queried on every injectMembers call, manager first; the scope of each
    // provider decides whether fragments share the same instances.
    setBabyVoiceManager(instance, babyVoiceManagerProvider.get());
    setUserManager(instance, userManagerProvider.get());
  }

  public static void setBabyVoiceManager(
      VoiceRecordingFragment instance, BabyVoiceManager babyVoiceManager) {
    instance.babyVoiceManager = babyVoiceManager;
  }

  public static void setUserManager(
      VoiceRecordingFragment instance, IUserDataSource userManager) {
    instance.userManager = userManager;
  }
}
