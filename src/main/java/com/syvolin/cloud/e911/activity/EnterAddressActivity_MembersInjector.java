/*
 * Sets up an EnterAddressActivity's injected fields through Dagger's MembersInjector contract. It
 * stores providers for the statistics object, the E911 service and the device data source.
 * injectMembers asks each provider for a value and passes it to a static setter that assigns the
 * matching activity field. Those fields are written directly, so they must stay visible within
 * this package.
 */
package com.syvolin.cloud.e911.activity;

import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.bean.IYiStatistic;
import com.syvolin.cloud.e911.service.E911Service;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class EnterAddressActivity_MembersInjector implements MembersInjector<com.syvolin.cloud.e911.activity.EnterAddressActivity> {
    public EnterAddressActivity_MembersInjector(Provider<IYiStatistic> yiStatisticProvider, Provider<E911Service> e911ServiceProvider, Provider<IDeviceDataSource> deviceDataSourceProvider) {
        this.yiStatistic = yiStatisticProvider;
        this.e911Service = e911ServiceProvider;
        this.deviceDataSource = deviceDataSourceProvider;
    }

    private final Provider<IYiStatistic> yiStatistic;

    private final Provider<E911Service> e911Service;

    private final Provider<IDeviceDataSource> deviceDataSource;

    public static MembersInjector<com.syvolin.cloud.e911.activity.EnterAddressActivity> create(Provider<IYiStatistic> yiStatisticProvider, Provider<E911Service> e911ServiceProvider, Provider<IDeviceDataSource> deviceDataSourceProvider) {
        return new EnterAddressActivity_MembersInjector(yiStatisticProvider, e911ServiceProvider, deviceDataSourceProvider);
    }

    @Override
    public void injectMembers(EnterAddressActivity instance) {
        // Each provider is called once per injection, in this order: statistics, E911 service,
        // device data source.
        injectYiStatistic(instance, yiStatistic.get());
        injectE911Service(instance, e911Service.get());
        injectDeviceDataSource(instance, deviceDataSource.get());
    }

    /**
     * The static setters work without an injector instance, so a single field can be set by hand.
     */
    public static void injectYiStatistic(com.syvolin.cloud.e911.activity.EnterAddressActivity instance, IYiStatistic yiStatistic) {
        instance.yiStatistic = yiStatistic;
    }

    public static void injectE911Service(com.syvolin.cloud.e911.activity.EnterAddressActivity instance, E911Service e911Service) {
        instance.e911Service = e911Service;
    }

    public static void injectDeviceDataSource(com.syvolin.cloud.e911.activity.EnterAddressActivity instance, IDeviceDataSource deviceDataSource) {
        instance.deviceDataSource = deviceDataSource;
    }
}
