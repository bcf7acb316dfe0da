/*
 * Assigns a VoicePackageDialogFragment its device data source, taken from a single provider that
 * is read again on every injectMembers call.
 */
package com.syvolin.yiplayer.ui;

import com.syvolin.base.bean.IDeviceDataSource;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class VoicePackageDialogFragmentMembersInjector implements MembersInjector<VoicePackageDialogFragment> {
  private final Provider<IDeviceDataSource> deviceDataSourceProvider;

  public VoicePackageDialogFragmentMembersInjector(
      Provider<IDeviceDataSource> deviceDataSourceProvider) {
    this.deviceDataSourceProvider = deviceDataSourceProvider;
  }

  public static MembersInjector<VoicePackageDialogFragment> create(
      Provider<IDeviceDataSource> deviceDataSourceProvider) {
    return new VoicePackageDialogFragmentMembersInjector(deviceDataSourceProvider);
  }

  /**
   * The static setter writes the field with no checks, so it can also set the field without a
   * provider, and a null value is stored as is.
   */
  public static void injectDeviceDataSource(VoicePackageDialogFragment instance,
      IDeviceDataSource deviceDataSource) {
    instance.deviceDataSource = deviceDataSource;
  }

  @Override
  public void injectMembers(VoicePackageDialogFragment instance) {
    // A null instance throws a NullPointerException here, after the provider's get has already
    // been called.
    injectDeviceDataSource(instance, deviceDataSourceProvider.get());
  }
}
