/*
 * Sets three fields of a CloudVideoFragment2, yiStatistic, deviceDataSource and userDataSource,
 * each from its own provider. The constructor and create take the providers in that order, which
 * differs from the field declaration order, so callers pass them positionally as statistic,
 * device, user. injectMembers casts and delegates to injectFields, which calls one static setter
 * per field; each setter can also set its field alone.
 */
package com.syvolin.yiplayer.ui;

import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.bean.IUserDataSource;
import com.syvolin.base.bean.IYiStatistic;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class CloudVideoFragment2_MembersInjector implements MembersInjector {
    private final Provider<IDeviceDataSource> deviceDataSourceProvider;
    private final Provider<IUserDataSource> userDataSourceProvider;
    private final Provider<IYiStatistic> yiStatisticProvider;

    public CloudVideoFragment2_MembersInjector(Provider<IYiStatistic> yiStatisticProvider, Provider<IDeviceDataSource> deviceDataSourceProvider, Provider<IUserDataSource> userDataSourceProvider) {
        this.yiStatisticProvider = yiStatisticProvider;
        this.deviceDataSourceProvider = deviceDataSourceProvider;
        this.userDataSourceProvider = userDataSourceProvider;
    }

    public static MembersInjector<CloudVideoFragment2> create(Provider<IYiStatistic> yiStatisticProvider, Provider<IDeviceDataSource> deviceDataSourceProvider, Provider<IUserDataSource> userDataSourceProvider) {
        return new CloudVideoFragment2_MembersInjector(yiStatisticProvider, deviceDataSourceProvider, userDataSourceProvider);
    }

    public static void injectDeviceDataSource(CloudVideoFragment2 cloudVideoFragment2, IDeviceDataSource iDeviceDataSource) {
        cloudVideoFragment2.deviceDataSource = iDeviceDataSource;
    }

    public static void injectUserDataSource(CloudVideoFragment2 cloudVideoFragment2, IUserDataSource iUserDataSource) {
        cloudVideoFragment2.userDataSource = iUserDataSource;
    }

    public static void injectYiStatistic(CloudVideoFragment2 cloudVideoFragment2, IYiStatistic iYiStatistic) {
        cloudVideoFragment2.yiStatistic = iYiStatistic;
    }

    public void injectFields(CloudVideoFragment2 cloudVideoFragment2) {
        // Each provider is asked once per call, in constructor-parameter order. If one get throws,
        // the fields set before it keep their new values and the later ones are left as they were.
        injectYiStatistic(cloudVideoFragment2, yiStatisticProvider.get());
        injectDeviceDataSource(cloudVideoFragment2, deviceDataSourceProvider.get());
        injectUserDataSource(cloudVideoFragment2, userDataSourceProvider.get());
    }

    @Override
    public void injectMembers(Object obj) {
        injectFields((CloudVideoFragment2)obj);
    }
}
