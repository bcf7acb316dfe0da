/*
 * Fills four fields of a BabyDetailFragment (baby info, voice, device data and a CameraProvider)
 * from Dagger providers. The constructor or create keeps the providers. injectMembers hands off to
 * injectFields, which fetches each value and passes it to a matching static setter. The setters
 * can also be used directly, for example to put test values into a fragment.
 */
package com.syvolin.babycam.mybaby;

import com.syvolin.babycam.CameraProvider;
import com.syvolin.babycam.babyinfo.BabyInfoManager;
import com.syvolin.babycam.voice.BabyVoiceManager;
import com.syvolin.base.bean.IDeviceDataSource;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BabyDetailFragmentMembersInjector implements MembersInjector<BabyDetailFragment> {
  private final Provider<BabyInfoManager> babyInfoManagerProvider;

  private final Provider<BabyVoiceManager> babyVoiceManagerProvider;

  private final Provider<IDeviceDataSource> deviceManagerProvider;

  private final Provider<CameraProvider> antsManagerProvider;

  /**
   * Unlike ControllerMembersInjector, this constructor takes the device source before the
   * CameraProvider. Since every Provider type is distinct, a swapped argument fails to compile
   * instead of injecting the wrong object.
   */
  public BabyDetailFragmentMembersInjector(Provider<BabyInfoManager> babyInfoManagerProvider,
      Provider<BabyVoiceManager> babyVoiceManagerProvider,
      Provider<IDeviceDataSource> deviceManagerProvider,
      Provider<CameraProvider> antsManagerProvider) {
    this.babyInfoManagerProvider = babyInfoManagerProvider;
    this.babyVoiceManagerProvider = babyVoiceManagerProvider;
    this.deviceManagerProvider = deviceManagerProvider;
    this.antsManagerProvider = antsManagerProvider;
  }

  public static MembersInjector<BabyDetailFragment> create(Provider<BabyInfoManager> babyInfoManagerProvider,
                                             Provider<BabyVoiceManager> babyVoiceManagerProvider,
                                             Provider<IDeviceDataSource> deviceManagerProvider,
                                             Provider<CameraProvider> antsManagerProvider) {
    return new BabyDetailFragmentMembersInjector(babyInfoManagerProvider, babyVoiceManagerProvider,
        deviceManagerProvider, antsManagerProvider);
  }

  @Override
  public void injectMembers(BabyDetailFragment instance) {
    injectFields(instance);
  }

  /**
   * Providers are asked in the same order as the constructor parameters. Each call fetches new
   * values, so reuse across fragments depends on the providers' scoping.
   */
  public void injectFields(BabyDetailFragment instance) {
    injectBabyInfoManager(instance, babyInfoManagerProvider.get());

    injectBabyVoiceManager(instance, babyVoiceManagerProvider.get());

    injectDeviceManager(instance, deviceManagerProvider.get());

    injectAntsManager(instance, antsManagerProvider.get());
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
      IDeviceDataSource deviceManager) {
    instance.deviceManager = deviceManager;
  }

  /**
   * The CameraProvider is stored in the fragment's antsManager field.
   */
  public static void injectAntsManager(BabyDetailFragment instance, CameraProvider antsManager) {
    instance.antsManager = antsManager;
  }
}
