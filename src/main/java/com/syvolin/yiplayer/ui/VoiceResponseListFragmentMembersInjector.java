/*
 * Gives a VoiceResponseListFragment its device data source from one provider, which is consulted
 * on every injectMembers call.
 */
package com.syvolin.yiplayer.ui;

import com.syvolin.base.bean.IDeviceDataSource;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class VoiceResponseListFragmentMembersInjector implements MembersInjector<VoiceResponseListFragment> {
  private final Provider<IDeviceDataSource> deviceDataSourceProvider;

  public VoiceResponseListFragmentMembersInjector(Provider<IDeviceDataSource> deviceDataSourceProvider) {
    this.deviceDataSourceProvider = deviceDataSourceProvider;
  }

  public static MembersInjector<VoiceResponseListFragment> create(Provider<IDeviceDataSource> deviceDataSourceProvider) {
    return new VoiceResponseListFragmentMembersInjector(deviceDataSourceProvider);
  }

  /**
   * This assigns the field as given, so calling it again, or calling injectMembers again,
   * overwrites any earlier value.
   */
  public static void injectDeviceDataSource(VoiceResponseListFragment instance,
      IDeviceDataSource deviceDataSource) {
    instance.deviceDataSource = deviceDataSource;
  }

  @Override
  public void injectMembers(VoiceResponseListFragment instance) {
    // A fresh get is made on each call, and whatever the provider returns, including null, is
    // stored.
    injectDeviceDataSource(instance, deviceDataSourceProvider.get());
  }
}
