/*
 * Sets the user data source, device data source and statistics fields of a PlayerMessageFragment
 * from three providers held by this injector. injectMembers reads each provider once per call and
 * routes the value through a static inject method that assigns the field. Those static methods
 * need the fragment's fields to be visible from this package, and they can be used on their own to
 * set one field.
 */
package com.syvolin.yiplayer.ui;

import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.bean.IUserDataSource;
import com.syvolin.base.bean.IYiStatistic;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class PlayerMessageFragmentMembersInjector implements MembersInjector<PlayerMessageFragment> {
  private final Provider<IUserDataSource> userDataSourceProvider;

  private final Provider<IDeviceDataSource> deviceDataSourceProvider;

  private final Provider<IYiStatistic> yiStatisticProvider;

  /**
   * Each argument is kept for the life of the injector, and the same provider is read again on
   * every injectMembers call.
   */
  public PlayerMessageFragmentMembersInjector(Provider<IUserDataSource> userDataSourceProvider,
      Provider<IDeviceDataSource> deviceDataSourceProvider, Provider<IYiStatistic> yiStatisticProvider) {
    this.userDataSourceProvider = userDataSourceProvider;
    this.deviceDataSourceProvider = deviceDataSourceProvider;
    this.yiStatisticProvider = yiStatisticProvider;
  }

  public static MembersInjector<PlayerMessageFragment> create(Provider<IUserDataSource> userDataSourceProvider,
      Provider<IDeviceDataSource> deviceDataSourceProvider, Provider<IYiStatistic> yiStatisticProvider) {
    return new PlayerMessageFragmentMembersInjector(userDataSourceProvider, deviceDataSourceProvider, yiStatisticProvider);
  }

  public static void injectDeviceDataSource(PlayerMessageFragment instance,
      IDeviceDataSource deviceDataSource) {
    instance.deviceDataSource = deviceDataSource;
  }

  public static void injectUserDataSource(PlayerMessageFragment instance,
      IUserDataSource userDataSource) {
    instance.userDataSource = userDataSource;
  }

  public static void injectYiStatistic(PlayerMessageFragment instance,
      IYiStatistic yiStatistic) {
    instance.yiStatistic = yiStatistic;
  }

  @Override
  public void injectMembers(PlayerMessageFragment instance) {
    // The order is user, device, statistic. A provider that throws leaves the later fields
    // untouched, and a null instance fails with a NullPointerException at the first assignment.
    injectUserDataSource(instance, userDataSourceProvider.get());
    injectDeviceDataSource(instance, deviceDataSourceProvider.get());
    injectYiStatistic(instance, yiStatisticProvider.get());
  }
}
