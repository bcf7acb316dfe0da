/*
 * Sets the device data source, user data source and statistics fields of a SinglePlayerFragment2
 * from providers stored at construction. Each injectMembers call reads every provider again and
 * hands each result to the matching static inject method, which writes the field. The static
 * methods can set a single field alone.
 */
package com.syvolin.yiplayer.ui;

import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.bean.IUserDataSource;
import com.syvolin.base.bean.IYiStatistic;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class SinglePlayerFragment2MembersInjector implements MembersInjector<SinglePlayerFragment2> {
  private final Provider<IDeviceDataSource> deviceDataSourceProvider;

  private final Provider<IUserDataSource> userDataSourceProvider;

  private final Provider<IYiStatistic> yiStatisticProvider;

  /**
   * Unlike the sibling injectors in this package, the device provider comes first here, so callers
   * must pass the arguments in device, user, statistic order.
   */
  public SinglePlayerFragment2MembersInjector(Provider<IDeviceDataSource> deviceDataSourceProvider,
      Provider<IUserDataSource> userDataSourceProvider, Provider<IYiStatistic> yiStatisticProvider) {
    this.deviceDataSourceProvider = deviceDataSourceProvider;
    this.userDataSourceProvider = userDataSourceProvider;
    this.yiStatisticProvider = yiStatisticProvider;
  }

  public static MembersInjector<SinglePlayerFragment2> create(Provider<IDeviceDataSource> deviceDataSourceProvider,
      Provider<IUserDataSource> userDataSourceProvider, Provider<IYiStatistic> yiStatisticProvider) {
    return new SinglePlayerFragment2MembersInjector(deviceDataSourceProvider, userDataSourceProvider, yiStatisticProvider);
  }

  public static void injectDeviceDataSource(SinglePlayerFragment2 instance,
      IDeviceDataSource deviceDataSource) {
    instance.deviceDataSource = deviceDataSource;
  }

  public static void injectUserDataSource(SinglePlayerFragment2 instance,
      IUserDataSource userDataSource) {
    instance.userDataSource = userDataSource;
  }

  public static void injectYiStatistic(SinglePlayerFragment2 instance,
      IYiStatistic yiStatistic) {
    instance.yiStatistic = yiStatistic;
  }

  @Override
  public void injectMembers(SinglePlayerFragment2 instance) {
    // Injection follows the constructor order. A throwing get stops the sequence, so the fields
    // after it stay as they were.
    injectDeviceDataSource(instance, deviceDataSourceProvider.get());
    injectUserDataSource(instance, userDataSourceProvider.get());
    injectYiStatistic(instance, yiStatisticProvider.get());
  }
}
