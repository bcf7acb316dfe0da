/*
 * Sets the userDataSource, deviceDataSource and yiStatistic fields of a PlaybackFragment. create
 * and the constructor take the three providers as user, device, statistic, and the injector keeps
 * them for its whole lifetime. injectMembers casts its argument, and injectFields then fetches one
 * value from each provider and stores it through the matching static setter.
 */
package com.syvolin.yiplayer.ui;

import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.bean.IUserDataSource;
import com.syvolin.base.bean.IYiStatistic;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class PlaybackFragment_MembersInjector implements MembersInjector {
    private final Provider<IDeviceDataSource> deviceDataSourceProvider;
    private final Provider<IUserDataSource> userDataSourceProvider;
    private final Provider<IYiStatistic> yiStatisticProvider;

    public PlaybackFragment_MembersInjector(Provider<IUserDataSource> userDataSourceProvider, Provider<IDeviceDataSource> deviceDataSourceProvider, Provider<IYiStatistic> yiStatisticProvider) {
        this.userDataSourceProvider = userDataSourceProvider;
        this.deviceDataSourceProvider = deviceDataSourceProvider;
        this.yiStatisticProvider = yiStatisticProvider;
    }

    public static MembersInjector<PlaybackFragment> create(Provider<IUserDataSource> userDataSourceProvider, Provider<IDeviceDataSource> deviceDataSourceProvider, Provider<IYiStatistic> yiStatisticProvider) {
        return new PlaybackFragment_MembersInjector(userDataSourceProvider, deviceDataSourceProvider, yiStatisticProvider);
    }

    public static void injectDeviceDataSource(PlaybackFragment playbackFragment, IDeviceDataSource iDeviceDataSource) {
        playbackFragment.deviceDataSource = iDeviceDataSource;
    }

    public static void injectUserDataSource(PlaybackFragment playbackFragment, IUserDataSource iUserDataSource) {
        playbackFragment.userDataSource = iUserDataSource;
    }

    public static void injectYiStatistic(PlaybackFragment playbackFragment, IYiStatistic iYiStatistic) {
        playbackFragment.yiStatistic = iYiStatistic;
    }

    public void injectFields(PlaybackFragment playbackFragment) {
        // Values are fetched in the order user, device, statistic. A get that throws leaves the
        // earlier fields set and the later fields as they were.
        injectUserDataSource(playbackFragment, userDataSourceProvider.get());
        injectDeviceDataSource(playbackFragment, deviceDataSourceProvider.get());
        injectYiStatistic(playbackFragment, yiStatisticProvider.get());
    }

    @Override
    public void injectMembers(Object obj) {
        // Anything other than a PlaybackFragment throws ClassCastException. A null argument gets
        // past the cast and fails at the first field write.
        injectFields((PlaybackFragment)obj);
    }
}
