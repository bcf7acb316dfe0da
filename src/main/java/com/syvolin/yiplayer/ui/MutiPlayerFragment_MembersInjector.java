/*
 * Sets the userDataSource, deviceDataSource and yiStatistic fields of a MutiPlayerFragment, each
 * from a provider held since construction. create and the constructor both take the providers as
 * user, device, statistic. injectMembers casts its argument and calls injectFields, which asks
 * each provider for a value and stores it through the matching static setter.
 */
package com.syvolin.yiplayer.ui;

import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.bean.IUserDataSource;
import com.syvolin.base.bean.IYiStatistic;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class MutiPlayerFragment_MembersInjector implements MembersInjector {
    private final Provider<IDeviceDataSource> deviceDataSourceProvider;
    private final Provider<IUserDataSource> userDataSourceProvider;
    private final Provider<IYiStatistic> yiStatisticProvider;

    public MutiPlayerFragment_MembersInjector(Provider<IUserDataSource> userDataSourceProvider, Provider<IDeviceDataSource> deviceDataSourceProvider, Provider<IYiStatistic> yiStatisticProvider) {
        this.userDataSourceProvider = userDataSourceProvider;
        this.deviceDataSourceProvider = deviceDataSourceProvider;
        this.yiStatisticProvider = yiStatisticProvider;
    }

    public static MembersInjector<MutiPlayerFragment> create(Provider<IUserDataSource> userDataSourceProvider, Provider<IDeviceDataSource> deviceDataSourceProvider, Provider<IYiStatistic> yiStatisticProvider) {
        return new MutiPlayerFragment_MembersInjector(userDataSourceProvider, deviceDataSourceProvider, yiStatisticProvider);
    }

    public static void injectDeviceDataSource(MutiPlayerFragment mutiPlayerFragment, IDeviceDataSource iDeviceDataSource) {
        mutiPlayerFragment.deviceDataSource = iDeviceDataSource;
    }

    /**
     * Static, so one field can be set from outside without a provider. It writes the field
     * directly, which requires the field not to be private.
     */
    public static void injectUserDataSource(MutiPlayerFragment mutiPlayerFragment, IUserDataSource iUserDataSource) {
        mutiPlayerFragment.userDataSource = iUserDataSource;
    }

    public static void injectYiStatistic(MutiPlayerFragment mutiPlayerFragment, IYiStatistic iYiStatistic) {
        mutiPlayerFragment.yiStatistic = iYiStatistic;
    }

    public void injectFields(MutiPlayerFragment mutiPlayerFragment) {
        // Each provider is asked once, in constructor order. If one get throws, the earlier fields
        // are already assigned and the later ones keep their previous values.
        injectUserDataSource(mutiPlayerFragment, userDataSourceProvider.get());
        injectDeviceDataSource(mutiPlayerFragment, deviceDataSourceProvider.get());
        injectYiStatistic(mutiPlayerFragment, yiStatisticProvider.get());
    }

    @Override
    public void injectMembers(Object obj) {
        injectFields((MutiPlayerFragment)obj);
    }
}
