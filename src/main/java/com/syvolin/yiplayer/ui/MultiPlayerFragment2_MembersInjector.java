/*
 * Sets the userDataSource, deviceDataSource and yiStatistic fields of a MultiPlayerFragment2, each
 * from its own provider. create and the constructor take the providers as user, device, statistic;
 * the different field declaration order has no effect on injection. injectMembers casts its
 * argument and hands it to injectFields, which fetches one value per provider and stores it
 * through the matching static setter.
 */
package com.syvolin.yiplayer.ui;

import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.bean.IUserDataSource;
import com.syvolin.base.bean.IYiStatistic;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class MultiPlayerFragment2_MembersInjector implements MembersInjector {
    private final Provider<IDeviceDataSource> deviceDataSourceProvider;
    private final Provider<IUserDataSource> userDataSourceProvider;
    private final Provider<IYiStatistic> yiStatisticProvider;

    public MultiPlayerFragment2_MembersInjector(Provider<IUserDataSource> userDataSourceProvider, Provider<IDeviceDataSource> deviceDataSourceProvider, Provider<IYiStatistic> yiStatisticProvider) {
        this.userDataSourceProvider = userDataSourceProvider;
        this.deviceDataSourceProvider = deviceDataSourceProvider;
        this.yiStatisticProvider = yiStatisticProvider;
    }

    public static MembersInjector<MultiPlayerFragment2> create(Provider<IUserDataSource> userDataSourceProvider, Provider<IDeviceDataSource> deviceDataSourceProvider, Provider<IYiStatistic> yiStatisticProvider) {
        return new MultiPlayerFragment2_MembersInjector(userDataSourceProvider, deviceDataSourceProvider, yiStatisticProvider);
    }

    public static void injectDeviceDataSource(MultiPlayerFragment2 multiPlayerFragment2, IDeviceDataSource iDeviceDataSource) {
        multiPlayerFragment2.deviceDataSource = iDeviceDataSource;
    }

    public static void injectUserDataSource(MultiPlayerFragment2 multiPlayerFragment2, IUserDataSource iUserDataSource) {
        multiPlayerFragment2.userDataSource = iUserDataSource;
    }

    public static void injectYiStatistic(MultiPlayerFragment2 multiPlayerFragment2, IYiStatistic iYiStatistic) {
        multiPlayerFragment2.yiStatistic = iYiStatistic;
    }

    public void injectFields(MultiPlayerFragment2 multiPlayerFragment2) {
        // There is one get per provider per call, in the order user, device, statistic. If any get
        // throws, the earlier fields are already replaced and the later ones keep their old
        // values.
        injectUserDataSource(multiPlayerFragment2, userDataSourceProvider.get());
        injectDeviceDataSource(multiPlayerFragment2, deviceDataSourceProvider.get());
        injectYiStatistic(multiPlayerFragment2, yiStatisticProvider.get());
    }

    @Override
    public void injectMembers(Object obj) {
        // An argument that is not a MultiPlayerFragment2 throws ClassCastException here, before
        // any provider is asked.
        injectFields((MultiPlayerFragment2)obj);
    }
}
