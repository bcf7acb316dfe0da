/*
 * Dagger MembersInjector for PlayerViewModel: injectMembers asks each provider for an instance and
 * writes it into the matching package-visible field, user source then device source. The static
 * methods set one field each without building an injector. Providers are asked again on every
 * injection, so sharing depends on their scope.
 */
package com.syvolin.yiplayer.viewmodel;

import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.bean.IUserDataSource;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Fills the user and device data sources of a PlayerViewModel.
 */
public final class PlayerViewModelInjector implements MembersInjector<PlayerViewModel> {
  private final Provider<IUserDataSource> userDataSourceProvider;

  private final Provider<IDeviceDataSource> deviceDataSourceProvider;

  public PlayerViewModelInjector(Provider<IUserDataSource> userDataSourceProvider,
      Provider<IDeviceDataSource> deviceDataSourceProvider) {
    this.userDataSourceProvider = userDataSourceProvider;
    this.deviceDataSourceProvider = deviceDataSourceProvider;
  }

  /**
   * Factory equivalent to the constructor, for a component to call.
   */
  public static MembersInjector<PlayerViewModel> create(Provider<IUserDataSource> userDataSourceProvider,
      Provider<IDeviceDataSource> deviceDataSourceProvider) {
    return new PlayerViewModelInjector(userDataSourceProvider, deviceDataSourceProvider);
  }

  public static void injectUserDataSource(PlayerViewModel instance, IUserDataSource userDataSource) {
    instance.userDataSource = userDataSource;
  }

  /**
   * Direct field write; requires deviceDataSource to be visible in this package.
   */
  public static void injectDeviceDataSource(PlayerViewModel instance, IDeviceDataSource deviceDataSource) {
    instance.deviceDataSource = deviceDataSource;
  }

  @Override
  public void injectMembers(PlayerViewModel instance) {
    injectUserDataSource(instance, userDataSourceProvider.get());
    injectDeviceDataSource(instance, deviceDataSourceProvider.get());
  }
}
