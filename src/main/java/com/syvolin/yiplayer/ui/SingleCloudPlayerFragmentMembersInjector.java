package com.syvolin.yiplayer.ui;

import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.bean.IUserDataSource;
import com.syvolin.base.bean.IYiStatistic;
import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Fills the user data source, device data source and statistics fields of a
 * SingleCloudPlayerFragment. The three providers given to the constructor or create are read on
 * every injectMembers call, and each value goes through a static inject method that assigns the
 * field directly. Because those static methods write the fields themselves, the fragment's fields
 * must be reachable from this package.
 */
public final class SingleCloudPlayerFragmentMembersInjector implements MembersInjector<SingleCloudPlayerFragment> {
  private final Provider<IUserDataSource> userDataSourceProvider;

  private final Provider<IDeviceDataSource> deviceDataSourceProvider;

  private final Provider<IYiStatistic> yiStatisticProvider;

  /**
   * The order of the arguments is user, device, statistic, which is also the order injectMembers
   * reads the providers in.
   */
  public SingleCloudPlayerFragmentMembersInjector(Provider<IUserDataSource> userDataSourceProvider,
      Provider<IDeviceDataSource> deviceDataSourceProvider, Provider<IYiStatistic> yiStatisticProvider) {
    this.userDataSourceProvider = userDataSourceProvider;
    this.deviceDataSourceProvider = deviceDataSourceProvider;
    this.yiStatisticProvider = yiStatisticProvider;
  }

  public static MembersInjector<SingleCloudPlayerFragment> create(
      Provider<IUserDataSource> userDataSourceProvider,
      Provider<IDeviceDataSource> deviceDataSourceProvider, Provider<IYiStatistic> yiStatisticProvider) {
    return new SingleCloudPlayerFragmentMembersInjector(userDataSourceProvider, deviceDataSourceProvider, yiStatisticProvider);
  }

  public static void injectDeviceDataSource(SingleCloudPlayerFragment instance,
      IDeviceDataSource deviceDataSource) {
    instance.deviceDataSource = deviceDataSource;
  }

  public static void injectUserDataSource(SingleCloudPlayerFragment instance,
      IUserDataSource userDataSource) {
    instance.userDataSource = userDataSource;
  }

  public static void injectYiStatistic(SingleCloudPlayerFragment instance,
      IYiStatistic yiStatistic) {
    instance.yiStatistic = yiStatistic;
  }

  @Override
  public void injectMembers(SingleCloudPlayerFragment instance) {
    // Assignments run one after another. If any get throws, the fields set before it keep their
    // new values and the rest are not changed.
    injectUserDataSource(instance, userDataSourceProvider.get());
    injectDeviceDataSource(instance, deviceDataSourceProvider.get());
    injectYiStatistic(instance, yiStatisticProvider.get());
  }
}
