/*
 * Gives a ResponseMessageFragment its user and device data sources. Two providers are stored when
 * the injector is built, and each injectMembers call reads both and assigns the results through
 * the static inject methods.
 */
package com.syvolin.yiplayer.ui;

import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.bean.IUserDataSource;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class ResponseMessageFragmentMembersInjector implements MembersInjector<ResponseMessageFragment> {
  private final Provider<IUserDataSource> userDataSourceProvider;

  private final Provider<IDeviceDataSource> deviceDataSourceProvider;

  public ResponseMessageFragmentMembersInjector(Provider<IUserDataSource> userDataSourceProvider,
      Provider<IDeviceDataSource> deviceDataSourceProvider) {
    this.userDataSourceProvider = userDataSourceProvider;
    this.deviceDataSourceProvider = deviceDataSourceProvider;
  }

  public static MembersInjector<ResponseMessageFragment> create(Provider<IUserDataSource> userDataSourceProvider,
      Provider<IDeviceDataSource> deviceDataSourceProvider) {
    return new ResponseMessageFragmentMembersInjector(userDataSourceProvider, deviceDataSourceProvider);
  }

  public static void injectDeviceDataSource(ResponseMessageFragment instance,
      IDeviceDataSource deviceDataSource) {
    instance.deviceDataSource = deviceDataSource;
  }

  public static void injectUserDataSource(ResponseMessageFragment instance,
      IUserDataSource userDataSource) {
    instance.userDataSource = userDataSource;
  }

  @Override
  public void injectMembers(ResponseMessageFragment instance) {
    // The user source is assigned before the device source. If the device provider's get throws,
    // the fragment is left with the new user source and its old device source.
    injectUserDataSource(instance, userDataSourceProvider.get());
    injectDeviceDataSource(instance, deviceDataSourceProvider.get());
  }
}
