/*
 * Sets four fields on a PlayerFragment that already exists: a platform string, a device data
 * source, a user data source and a statistics object. The constructor or create keeps one Provider
 * per field. Each injectMembers call takes a fresh get from every provider and passes it to the
 * matching static inject method, which writes the fragment's field directly. The static methods
 * can also be called one at a time to set a single field without any provider.
 */
package com.syvolin.yiplayer.ui;

import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.bean.IUserDataSource;
import com.syvolin.base.bean.IYiStatistic;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class PlayerFragmentMembersInjector implements MembersInjector<PlayerFragment> {
  private final Provider<String> platformProvider;

  private final Provider<IDeviceDataSource> deviceDataSourceProvider;

  private final Provider<IUserDataSource> userDataSourceProvider;

  private final Provider<IYiStatistic> yiStatisticProvider;

  /**
   * Stores the providers as given with no null check, so a null provider fails with a
   * NullPointerException only when injectMembers calls get on it.
   */
  public PlayerFragmentMembersInjector(Provider<String> platformProvider,
      Provider<IDeviceDataSource> deviceDataSourceProvider, Provider<IUserDataSource> userDataSourceProvider,
      Provider<IYiStatistic> yiStatisticProvider) {
    this.platformProvider = platformProvider;
    this.deviceDataSourceProvider = deviceDataSourceProvider;
    this.userDataSourceProvider = userDataSourceProvider;
    this.yiStatisticProvider = yiStatisticProvider;
  }

  public static MembersInjector<PlayerFragment> create(Provider<String> platformProvider,
      Provider<IDeviceDataSource> deviceDataSourceProvider, Provider<IUserDataSource> userDataSourceProvider,
      Provider<IYiStatistic> yiStatisticProvider) {
    return new PlayerFragmentMembersInjector(platformProvider, deviceDataSourceProvider, userDataSourceProvider, yiStatisticProvider);
  }

  public static void injectDeviceDataSource(PlayerFragment instance,
      IDeviceDataSource deviceDataSource) {
    instance.deviceDataSource = deviceDataSource;
  }

  public static void injectUserDataSource(PlayerFragment instance,
      IUserDataSource userDataSource) {
    instance.userDataSource = userDataSource;
  }

  public static void injectYiStatistic(PlayerFragment instance, IYiStatistic yiStatistic) {
    instance.yiStatistic = yiStatistic;
  }

  public static void injectPlatform(PlayerFragment instance, String platform) {
    instance.platform = platform;
  }

  @Override
  public void injectMembers(PlayerFragment instance) {
    // Fields are set in the order platform, device, user, statistic. If one get throws, the fields
    // before it stay set and the later ones keep their previous values.
    injectPlatform(instance, platformProvider.get());
    injectDeviceDataSource(instance, deviceDataSourceProvider.get());
    injectUserDataSource(instance, userDataSourceProvider.get());
    injectYiStatistic(instance, yiStatisticProvider.get());
  }
}
