/*
 * Supplies a SinglePlayerFragment with its user data source, device data source and statistics
 * object. Three providers are stored by the constructor or create. injectMembers reads each
 * provider once per call and assigns the values through static inject methods that write the
 * fields directly.
 */
package com.syvolin.yiplayer.ui;

import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.bean.IUserDataSource;
import com.syvolin.base.bean.IYiStatistic;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class SinglePlayerFragmentMembersInjector implements MembersInjector<SinglePlayerFragment> {
  private final Provider<IUserDataSource> userDataSourceProvider;

  private final Provider<IDeviceDataSource> deviceDataSourceProvider;

  private final Provider<IYiStatistic> yiStatisticProvider;

  /**
   * The providers are stored unchecked, so a null one causes a NullPointerException only at its
   * get call during injection.
   */
  public SinglePlayerFragmentMembersInjector(Provider<IUserDataSource> userDataSourceProvider,
      Provider<IDeviceDataSource> deviceDataSourceProvider, Provider<IYiStatistic> yiStatisticProvider) {
    this.userDataSourceProvider = userDataSourceProvider;
    this.deviceDataSourceProvider = deviceDataSourceProvider;
    this.yiStatisticProvider = yiStatisticProvider;
  }

  public static MembersInjector<SinglePlayerFragment> create(Provider<IUserDataSource> userDataSourceProvider,
      Provider<IDeviceDataSource> deviceDataSourceProvider, Provider<IYiStatistic> yiStatisticProvider) {
    return new SinglePlayerFragmentMembersInjector(userDataSourceProvider, deviceDataSourceProvider, yiStatisticProvider);
  }

  public static void injectDeviceDataSource(SinglePlayerFragment instance,
      IDeviceDataSource deviceDataSource) {
    instance.deviceDataSource = deviceDataSource;
  }

  public static void injectUserDataSource(SinglePlayerFragment instance,
      IUserDataSource userDataSource) {
    instance.userDataSource = userDataSource;
  }

  public static void injectYiStatistic(SinglePlayerFragment instance,
      IYiStatistic yiStatistic) {
    instance.yiStatistic = yiStatistic;
  }

  @Override
  public void injectMembers(SinglePlayerFragment instance) {
    // The order is user, device, statistic. An exception from one get leaves the earlier fields
    // set and the later ones unchanged, and a null instance fails at the first assignment.
    injectUserDataSource(instance, userDataSourceProvider.get());
    injectDeviceDataSource(instance, deviceDataSourceProvider.get());
    injectYiStatistic(instance, yiStatisticProvider.get());
  }
}
