/*
 * Sets up an EmergencyResponseActivity's injected fields through Dagger's MembersInjector
 * contract. The constructor keeps one Provider each for the device data source, the E911 service
 * and the app parameters. injectMembers asks each provider for a value and passes it to a static
 * setter, which writes the matching activity field. The setters assign those fields directly, so
 * the fields must stay visible within this package.
 */
package com.syvolin.cloud.e911.activity;

import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.di.AppParams;
import com.syvolin.cloud.e911.service.E911Service;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class EmergencyResponseActivity_MembersInjector implements MembersInjector<com.syvolin.cloud.e911.activity.EmergencyResponseActivity> {
    public EmergencyResponseActivity_MembersInjector(Provider<IDeviceDataSource> deviceDataSourceProvider, Provider<E911Service> e911ServiceProvider, Provider<AppParams> appParamsProvider) {
        this.deviceDataSource = deviceDataSourceProvider;
        this.e911Service = e911ServiceProvider;
        this.appParams = appParamsProvider;
    }

    private final Provider<IDeviceDataSource> deviceDataSource;

    private final Provider<E911Service> e911Service;

    private final Provider<AppParams> appParams;

    public static MembersInjector<com.syvolin.cloud.e911.activity.EmergencyResponseActivity> create(Provider<IDeviceDataSource> deviceDataSourceProvider, Provider<E911Service> e911ServiceProvider, Provider<AppParams> appParamsProvider) {
        return new EmergencyResponseActivity_MembersInjector(deviceDataSourceProvider, e911ServiceProvider, appParamsProvider);
    }

    @Override
    public void injectMembers(EmergencyResponseActivity instance) {
        // Each provider is called once per injection, in this order: device data source, E911
        // service, app parameters.
        injectDeviceDataSource(instance, deviceDataSource.get());
        injectE911Service(instance, e911Service.get());
        injectAppParams(instance, appParams.get());
    }

    /**
     * The static setters also work alone, without building the injector, for example to set a test
     * double.
     */
    public static void injectAppParams(com.syvolin.cloud.e911.activity.EmergencyResponseActivity instance, AppParams appParams) {
        instance.appParams = appParams;
    }

    public static void injectE911Service(com.syvolin.cloud.e911.activity.EmergencyResponseActivity instance, E911Service e911Service) {
        instance.e911Service = e911Service;
    }

    public static void injectDeviceDataSource(com.syvolin.cloud.e911.activity.EmergencyResponseActivity instance, IDeviceDataSource deviceDataSource) {
        instance.deviceDataSource = deviceDataSource;
    }
}
