/*
 * Sets the userDataSource, deviceDataSource and yiStatistic fields of a MutiPlayerActivity2 from
 * three providers, which create and the constructor both take in that order. injectMembers is the
 * entry point: it casts the object and calls injectFields. injectFields reads each provider once
 * and stores the value through a static setter, and each setter can also be called on its own.
 */
package com.syvolin.yiplayer.ui;

import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.bean.IUserDataSource;
import com.syvolin.base.bean.IYiStatistic;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class MutiPlayerActivity2_MembersInjector implements MembersInjector {
    private final Provider<IDeviceDataSource> deviceDataSourceProvider;
    private final Provider<IUserDataSource> userDataSourceProvider;
    private final Provider<IYiStatistic> yiStatisticProvider;

    public MutiPlayerActivity2_MembersInjector(Provider<IUserDataSource> userDataSourceProvider, Provider<IDeviceDataSource> deviceDataSourceProvider, Provider<IYiStatistic> yiStatisticProvider) {
        this.userDataSourceProvider = userDataSourceProvider;
        this.deviceDataSourceProvider = deviceDataSourceProvider;
        this.yiStatisticProvider = yiStatisticProvider;
    }

    public static MembersInjector<MutiPlayerActivity2> create(Provider<IUserDataSource> userDataSourceProvider, Provider<IDeviceDataSource> deviceDataSourceProvider, Provider<IYiStatistic> yiStatisticProvider) {
        return new MutiPlayerActivity2_MembersInjector(userDataSourceProvider, deviceDataSourceProvider, yiStatisticProvider);
    }

    public static void injectDeviceDataSource(MutiPlayerActivity2 mutiPlayerActivity2, IDeviceDataSource iDeviceDataSource) {
        mutiPlayerActivity2.deviceDataSource = iDeviceDataSource;
    }

    /**
     * Assigns without a check, so a null value goes straight into the activity's field.
     */
    public static void injectUserDataSource(MutiPlayerActivity2 mutiPlayerActivity2, IUserDataSource iUserDataSource) {
        mutiPlayerActivity2.userDataSource = iUserDataSource;
    }

    public static void injectYiStatistic(MutiPlayerActivity2 mutiPlayerActivity2, IYiStatistic iYiStatistic) {
        mutiPlayerActivity2.yiStatistic = iYiStatistic;
    }

    public void injectFields(MutiPlayerActivity2 mutiPlayerActivity2) {
        // Values are fetched in the order user, device, statistic. Each injection call asks every
        // provider again, so repeated injection replaces all three fields.
        injectUserDataSource(mutiPlayerActivity2, userDataSourceProvider.get());
        injectDeviceDataSource(mutiPlayerActivity2, deviceDataSourceProvider.get());
        injectYiStatistic(mutiPlayerActivity2, yiStatisticProvider.get());
    }

    @Override
    public void injectMembers(Object obj) {
        // Casting to MutiPlayerActivity2 makes any other type throw ClassCastException.
        injectFields((MutiPlayerActivity2)obj);
    }
}
