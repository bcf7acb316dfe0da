/*
 * Assigns the device data source field of an SdcardFragment from one stored provider each time
 * injectMembers runs.
 */
package com.syvolin.yiplayer.ui;

import com.syvolin.base.bean.IDeviceDataSource;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class SdcardFragmentMembersInjector implements MembersInjector<SdcardFragment> {
  private final Provider<IDeviceDataSource> deviceDataSourceProvider;

  public SdcardFragmentMembersInjector(Provider<IDeviceDataSource> deviceDataSourceProvider) {
    this.deviceDataSourceProvider = deviceDataSourceProvider;
  }

  public static MembersInjector<SdcardFragment> create(Provider<IDeviceDataSource> deviceDataSourceProvider) {
    return new SdcardFragmentMembersInjector(deviceDataSourceProvider);
  }

  public static void injectDeviceDataSource(SdcardFragment instance,
      IDeviceDataSource deviceDataSource) {
    // Writes the field directly with no check, so a null value is stored as null.
    instance.deviceDataSource = deviceDataSource;
  }

  @Override
  public void injectMembers(SdcardFragment instance) {
    // get is called on every injection, so a second call on the same fragment replaces the field
    // with whatever the provider returns then.
    injectDeviceDataSource(instance, deviceDataSourceProvider.get());
  }
}
