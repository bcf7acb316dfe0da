/*
 * Dagger members injector for BabyDetailFragment that assigns four dependencies: the baby info and
 * voice managers, the device manager and the IAntsCameraManager. create builds it from four
 * providers, which are kept as fields. injectMembers resolves every provider and writes each
 * result into the matching fragment field. The four static inject methods do the same for one
 * field, using a value the caller supplies.
 */
package com.syvolin.babycam.mybaby;

import dagger.MembersInjector;

import com.syvolin.babycam.babyinfo.BabyInfoManager;
import com.syvolin.babycam.IAntsCameraManager;
import com.syvolin.babycam.voice.BabyVoiceManager;
import com.syvolin.base.bean.DeviceManager;

public final class BabyDetailFragment_MembersInjector implements MembersInjector<BabyDetailFragment> {
  /**
   * The constructor order here is info, voice, device, ants. The controller presenter's injector
   * puts ants before devices, so positional arguments to create cannot be copied between the two.
   */
  private final javax.inject.Provider<BabyInfoManager> babyInfoManagerProvider;

  private final javax.inject.Provider<BabyVoiceManager> babyVoiceManagerProvider;

  private final javax.inject.Provider<DeviceManager> deviceManagerProvider;

  private final javax.inject.Provider<IAntsCameraManager> antsManagerProvider;

  public BabyDetailFragment_MembersInjector(
      javax.inject.Provider<BabyInfoManager> babyInfoManagerProvider,
      javax.inject.Provider<BabyVoiceManager> babyVoiceManagerProvider,
      javax.inject.Provider<DeviceManager> deviceManagerProvider,
      javax.inject.Provider<IAntsCameraManager> antsManagerProvider) {
    this.babyInfoManagerProvider = babyInfoManagerProvider;
    this.babyVoiceManagerProvider = babyVoiceManagerProvider;
    this.deviceManagerProvider = deviceManagerProvider;
    this.antsManagerProvider = antsManagerProvider;
  }

  public static MembersInjector<BabyDetailFragment> create(
      javax.inject.Provider<BabyInfoManager> babyInfoManagerProvider,
      javax.inject.Provider<BabyVoiceManager> babyVoiceManagerProvider,
      javax.inject.Provider<DeviceManager> deviceManagerProvider,
      javax.inject.Provider<IAntsCameraManager> antsManagerProvider) {
    return new BabyDetailFragment_MembersInjector(
        babyInfoManagerProvider, babyVoiceManagerProvider, deviceManagerProvider, antsManagerProvider);
  }

  /**
   * The assignments follow the order in which the providers were passed. None depends on another,
   * so reordering these lines changes nothing.
   */
  @Override
  public void injectMembers(BabyDetailFragment instance) {
    instance.babyInfoManager = babyInfoManagerProvider.get();
    instance.babyVoiceManager = babyVoiceManagerProvider.get();
    instance.deviceManager = deviceManagerProvider.get();
    instance.antsManager = antsManagerProvider.get();
  }

  public static void injectBabyInfoManager(BabyDetailFragment instance,
      BabyInfoManager babyInfoManager) {
    instance.babyInfoManager = babyInfoManager;
  }

  public static void injectBabyVoiceManager(BabyDetailFragment instance,
      BabyVoiceManager babyVoiceManager) {
    instance.babyVoiceManager = babyVoiceManager;
  }

  public static void injectDeviceManager(BabyDetailFragment instance,
      DeviceManager deviceManager) {
    instance.deviceManager = deviceManager;
  }

  /**
   * antsManager is typed by the IAntsCameraManager interface, so any implementation a provider or
   * caller hands over can be assigned here.
   */
  public static void injectAntsManager(BabyDetailFragment instance,
      IAntsCameraManager antsManager) {
    instance.antsManager = antsManager;
  }
}
