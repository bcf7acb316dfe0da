/*
 * Populates a CloudVideoDownloadActivity with device data, user data and statistic objects under
 * Dagger's MembersInjector contract. Three providers are stored at construction, or through
 * create, which returns the instance typed as MembersInjector<CloudVideoDownloadActivity>.
 * injectMembers casts the target and passes it to injectFields. That method takes one value from
 * each provider and writes it through a static setter into the activity's package-visible field.
 */
package com.syvolin.cloud.newCloud.activity;

import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.bean.IUserDataSource;
import com.syvolin.base.bean.IYiStatistic;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CloudVideoDownloadActivityMembersInjector implements MembersInjector {
    private final Provider<IDeviceDataSource> deviceDataSourceProvider;
    private final Provider<IUserDataSource> userDataSourceProvider;
    private final Provider<IYiStatistic> yiStatisticProvider;

    public CloudVideoDownloadActivityMembersInjector(
            Provider<IDeviceDataSource> deviceDataSourceProvider,
            Provider<IUserDataSource> userDataSourceProvider,
            Provider<IYiStatistic> yiStatisticProvider) {
        this.deviceDataSourceProvider = deviceDataSourceProvider;
        this.userDataSourceProvider = userDataSourceProvider;
        this.yiStatisticProvider = yiStatisticProvider;
    }

    public static MembersInjector<CloudVideoDownloadActivity> create(
            Provider<IDeviceDataSource> deviceDataSourceProvider,
            Provider<IUserDataSource> userDataSourceProvider,
            Provider<IYiStatistic> yiStatisticProvider) {
        return new CloudVideoDownloadActivityMembersInjector(deviceDataSourceProvider, userDataSourceProvider, yiStatisticProvider);
    }

    public static void setDeviceDataSource(CloudVideoDownloadActivity instance,
                                           IDeviceDataSource deviceDataSource) {
        instance.deviceDataSource = deviceDataSource;
    }

    public static void setUserDataSource(CloudVideoDownloadActivity instance,
                                         IUserDataSource userDataSource) {
        instance.userDataSource = userDataSource;
    }

    public static void setYiStatistic(CloudVideoDownloadActivity instance,
                                      IYiStatistic yiStatistic) {
        instance.yiStatistic = yiStatistic;
    }

    /**
     * Provider calls happen in field order device, user, statistic, with one get() each. An
     * exception from any provider stops the sequence: later fields stay unassigned while earlier
     * ones remain set.
     */
    public void injectFields(CloudVideoDownloadActivity instance) {
        setDeviceDataSource(instance, this.deviceDataSourceProvider.get());
        setUserDataSource(instance, this.userDataSourceProvider.get());
        setYiStatistic(instance, this.yiStatisticProvider.get());
    }

    @Override
    public void injectMembers(Object instance) {
        // A target of another class fails the cast with ClassCastException before any provider
        // runs.
        injectFields((CloudVideoDownloadActivity) instance);
    }
}
