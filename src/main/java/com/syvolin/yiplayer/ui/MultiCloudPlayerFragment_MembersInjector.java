/*
 * Sets four fields of a MultiCloudPlayerFragment, userDataSource, deviceDataSource, appParams and
 * yiStatistic, each from a dedicated provider. The constructor and create take the providers in
 * exactly that order, which is not the order the fields are declared in. Because the generic types
 * differ, swapping two providers at a call site fails to compile rather than going unnoticed.
 * injectMembers casts its argument and calls injectFields, which asks every provider once and
 * stores each value through a static setter.
 */
package com.syvolin.yiplayer.ui;

import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.bean.IUserDataSource;
import com.syvolin.base.bean.IYiStatistic;
import com.syvolin.base.di.AppParams;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class MultiCloudPlayerFragment_MembersInjector implements MembersInjector {
    private final Provider<AppParams> appParamsProvider;
    private final Provider<IDeviceDataSource> deviceDataSourceProvider;
    private final Provider<IUserDataSource> userDataSourceProvider;
    private final Provider<IYiStatistic> yiStatisticProvider;

    public MultiCloudPlayerFragment_MembersInjector(Provider<IUserDataSource> userDataSourceProvider, Provider<IDeviceDataSource> deviceDataSourceProvider, Provider<AppParams> appParamsProvider, Provider<IYiStatistic> yiStatisticProvider) {
        this.userDataSourceProvider = userDataSourceProvider;
        this.deviceDataSourceProvider = deviceDataSourceProvider;
        this.appParamsProvider = appParamsProvider;
        this.yiStatisticProvider = yiStatisticProvider;
    }

    public static MembersInjector<MultiCloudPlayerFragment> create(Provider<IUserDataSource> userDataSourceProvider, Provider<IDeviceDataSource> deviceDataSourceProvider, Provider<AppParams> appParamsProvider, Provider<IYiStatistic> yiStatisticProvider) {
        return new MultiCloudPlayerFragment_MembersInjector(userDataSourceProvider, deviceDataSourceProvider, appParamsProvider, yiStatisticProvider);
    }

    /**
     * Each static setter assigns one field with no check, so a single dependency can be set
     * without the others.
     */
    public static void injectAppParams(MultiCloudPlayerFragment multiCloudPlayerFragment, AppParams appParams) {
        multiCloudPlayerFragment.appParams = appParams;
    }

    public static void injectDeviceDataSource(MultiCloudPlayerFragment multiCloudPlayerFragment, IDeviceDataSource iDeviceDataSource) {
        multiCloudPlayerFragment.deviceDataSource = iDeviceDataSource;
    }

    public static void injectUserDataSource(MultiCloudPlayerFragment multiCloudPlayerFragment, IUserDataSource iUserDataSource) {
        multiCloudPlayerFragment.userDataSource = iUserDataSource;
    }

    public static void injectYiStatistic(MultiCloudPlayerFragment multiCloudPlayerFragment, IYiStatistic iYiStatistic) {
        multiCloudPlayerFragment.yiStatistic = iYiStatistic;
    }

    public void injectFields(MultiCloudPlayerFragment multiCloudPlayerFragment) {
        // Providers are asked in constructor order: user, device, app params, statistic. If one of
        // them throws, the earlier fields are already set and the later ones are unchanged.
        injectUserDataSource(multiCloudPlayerFragment, userDataSourceProvider.get());
        injectDeviceDataSource(multiCloudPlayerFragment, deviceDataSourceProvider.get());
        injectAppParams(multiCloudPlayerFragment, appParamsProvider.get());
        injectYiStatistic(multiCloudPlayerFragment, yiStatisticProvider.get());
    }

    @Override
    public void injectMembers(Object obj) {
        injectFields((MultiCloudPlayerFragment)obj);
    }
}
