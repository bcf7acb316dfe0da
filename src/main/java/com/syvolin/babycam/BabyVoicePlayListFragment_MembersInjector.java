/*
 * Dagger injector for BabyVoicePlayListFragment that gives it a BabyVoiceManager, an
 * IAntsCameraManager and a DeviceManager. The component builds it through create with three
 * providers. injectMembers takes one value from each in turn and assigns it through the static
 * inject methods. Those methods are public, so a single field can also be set alone.
 */
package com.syvolin.babycam;

import dagger.MembersInjector;

import com.syvolin.babycam.voice.BabyVoiceManager;
import com.syvolin.base.bean.DeviceManager;

import javax.inject.Provider;

public final class BabyVoicePlayListFragment_MembersInjector implements MembersInjector<BabyVoicePlayListFragment> {
  private final Provider<BabyVoiceManager> voiceManagerProvider;

  private final Provider<IAntsCameraManager> antsManagerProvider;

  private final Provider<DeviceManager> devicesManagerProvider;

  public BabyVoicePlayListFragment_MembersInjector(
      Provider<BabyVoiceManager> voiceManagerProvider,
      Provider<IAntsCameraManager> antsManagerProvider,
      Provider<DeviceManager> devicesManagerProvider) {
    this.voiceManagerProvider = voiceManagerProvider;
    this.antsManagerProvider = antsManagerProvider;
    this.devicesManagerProvider = devicesManagerProvider;
  }

  public static MembersInjector<BabyVoicePlayListFragment> create(
      Provider<BabyVoiceManager> voiceManagerProvider,
      Provider<IAntsCameraManager> antsManagerProvider,
      Provider<DeviceManager> devicesManagerProvider) {
    return new BabyVoicePlayListFragment_MembersInjector(voiceManagerProvider, antsManagerProvider, devicesManagerProvider);
  }

  @Override
  public void injectMembers(BabyVoicePlayListFragment instance) {
    // The order is voice manager, then camera manager, then device manager. A provider that throws
    // stops the sequence and leaves the remaining fields as they were.
    injectVoiceManager(instance, voiceManagerProvider.get());
    injectAntsManager(instance, antsManagerProvider.get());
    injectDevicesManager(instance, devicesManagerProvider.get());
  }

  public static void injectVoiceManager(BabyVoicePlayListFragment instance,
      BabyVoiceManager voiceManager) {
    instance.voiceManager = voiceManager;
  }

  public static void injectAntsManager(BabyVoicePlayListFragment instance,
      IAntsCameraManager antsManager) {
    instance.antsManager = antsManager;
  }

  public static void injectDevicesManager(BabyVoicePlayListFragment instance,
      DeviceManager devicesManager) {
    // Writes straight into the fragment field, so that field must stay non-private for this class
    // to compile.
    instance.devicesManager = devicesManager;
  }
}
