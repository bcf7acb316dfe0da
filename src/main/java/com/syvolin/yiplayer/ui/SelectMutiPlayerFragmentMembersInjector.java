/*
 * Sets the user and device data source fields of a SelectMutiPlayerFragment. The injector holds
 * one provider for each. injectMembers asks both for a value and passes each to a static inject
 * method that writes the fragment's field. Either static method can be called by itself to set
 * just that field.
 */
package com.syvolin.yiplayer.ui;

import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.bean.IUserDataSource;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class SelectMutiPlayerFragmentMembersInjector implements MembersInjector<SelectMutiPlayerFragment> {
  private final Provider<IUserDataSource> userDataSourceProvider;

  private final Provider<IDeviceDataSource> deviceDataSourceProvider;

  /**
   * The providers are kept without a null check, and their use is deferred until injectMembers.
   */
  public SelectMutiPlayerFragmentMembersInjector(Provider<IUserDataSource> userDataSourceProvider,
      Provider<IDeviceDataSource> deviceDataSourceProvider) {
    this.userDataSourceProvider = userDataSourceProvider;
    this.deviceDataSourceProvider = deviceDataSourceProvider;
  }

  public static MembersInjector<SelectMutiPlayerFragment> create(Provider<IUserDataSource> userDataSourceProvider,
      Provider<IDeviceDataSource> deviceDataSourceProvider) {
    return new SelectMutiPlayerFragmentMembersInjector(userDataSourceProvider, deviceDataSourceProvider);
  }

  public static void injectDeviceDataSource(SelectMutiPlayerFragment instance,
      IDeviceDataSource deviceDataSource) {
    instance.deviceDataSource = deviceDataSource;
  }

  public static void injectUserDataSource(SelectMutiPlayerFragment instance,
      IUserDataSource userDataSource) {
    instance.userDataSource = userDataSource;
  }

  @Override
  public void injectMembers(SelectMutiPlayerFragment instance) {
    // The user source is set first, then the device source. A failure in the second get leaves
    // only the first field updated.
    injectUserDataSource(instance, userDataSourceProvider.get());
    injectDeviceDataSource(instance, deviceDataSourceProvider.get());
  }
}
