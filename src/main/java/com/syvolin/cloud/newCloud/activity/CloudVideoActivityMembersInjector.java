/*
 * Injects a CloudVideoActivity's device data source and AppParams fields through Dagger's
 * MembersInjector contract. The two providers are captured at construction. injectMembers casts
 * its argument and calls injectFields, which reads each provider once and assigns the results with
 * the static setters, and these write the activity fields directly.
 */
package com.syvolin.cloud.newCloud.activity;

import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.di.AppParams;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CloudVideoActivityMembersInjector implements MembersInjector {
    private final Provider<IDeviceDataSource> deviceDataSourceProvider;
    private final Provider<AppParams> appParamsProvider;

    public CloudVideoActivityMembersInjector(
            Provider<IDeviceDataSource> deviceDataSourceProvider, Provider<AppParams> appParamsProvider) {
        this.deviceDataSourceProvider = deviceDataSourceProvider;
        this.appParamsProvider = appParamsProvider;
    }

    public static MembersInjector<CloudVideoActivity> create(
            Provider<IDeviceDataSource> deviceDataSourceProvider, Provider<AppParams> appParamsProvider) {
        return new CloudVideoActivityMembersInjector(deviceDataSourceProvider, appParamsProvider);
    }

    public static void setAppParams(CloudVideoActivity instance, AppParams appParams) {
        instance.appParams = appParams;
    }

    public static void setDeviceDataSource(CloudVideoActivity instance,
                                           IDeviceDataSource deviceDataSource) {
        instance.deviceDataSource = deviceDataSource;
    }

    /**
     * The device data source is set before AppParams. A null instance fails in the first setter
     * after the device provider has already been read, so AppParams is never requested.
     */
    public void injectFields(CloudVideoActivity instance) {
        setDeviceDataSource(instance, this.deviceDataSourceProvider.get());
        setAppParams(instance, this.appParamsProvider.get());
    }

    @Override
    public void injectMembers(Object instance) {
        injectFields((CloudVideoActivity) instance);
    }
}
