/*
 * Implements Dagger's MembersInjector: it holds one provider per field, and injectMembers takes an
 * instance from each and writes it straight into the ViewModel's package-visible fields. The
 * static inject methods let a component set a single field without building an injector. Each
 * injectMembers call asks the providers again, so whether instances are shared depends on the
 * providers' scope.
 */
package com.syvolin.yiplayer.viewmodel;

import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.bean.IUserDataSource;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Fills the user and device data sources of a CloudVideoViewModel.
 */
public final class CloudVideoViewModelInjector implements MembersInjector<CloudVideoViewModel> {
  private final Provider<IUserDataSource> userDataSourceProvider;

  private final Provider<IDeviceDataSource> deviceDataSourceProvider;

  public CloudVideoViewModelInjector(Provider<IUserDataSource> userDataSourceProvider,
      Provider<IDeviceDataSource> deviceDataSourceProvider) {
    this.userDataSourceProvider = userDataSourceProvider;
    this.deviceDataSourceProvider = deviceDataSourceProvider;
  }

  /**
   * Factory a component can call instead of the constructor; equivalent to it.
   */
  public static MembersInjector<CloudVideoViewModel> create(Provider<IUserDataSource> userDataSourceProvider,
      Provider<IDeviceDataSource> deviceDataSourceProvider) {
    return new CloudVideoViewModelInjector(userDataSourceProvider, deviceDataSourceProvider);
  }

  /**
   * Plain field write, which only works because the field is package-visible in the same package.
   */
  public static void injectUserDataSource(CloudVideoViewModel instance, IUserDataSource userDataSource) {
    instance.userDataSource = userDataSource;
  }

  public static void injectDeviceDataSource(CloudVideoViewModel instance, IDeviceDataSource deviceDataSource) {
    instance.deviceDataSource = deviceDataSource;
  }

  @Override
  public void injectMembers(CloudVideoViewModel instance) {
    // User source first, then device source; each get() runs once per injection.
    injectUserDataSource(instance, userDataSourceProvider.get());
    injectDeviceDataSource(instance, deviceDataSourceProvider.get());
  }
}
