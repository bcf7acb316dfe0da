/*
 * Dagger members injector for CloudVideoFragment, holding seven Providers, one per injected field.
 * Each injectMembers call casts its argument to CloudVideoFragment and runs injectFields.
 * injectFields calls get() on every provider and writes each result through the matching static
 * inject method. The static methods assign a single field and can be called without an injector
 * instance. The constructor and create() only store the providers, so dependencies are resolved at
 * injection time, not when the injector is built.
 */
package com.syvolin.cloud.newCloud.fragment;

import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.bean.IUserDataSource;
import com.syvolin.base.bean.IYiStatistic;
import com.syvolin.base.di.AppParams;
import com.syvolin.base.di.HttpEngine;
import com.syvolin.cloud.newCloud.http.CloudService;
import com.syvolin.cloud.newCloud.manager.CloudImageManager;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class CloudVideoFragmentInjector implements MembersInjector {
    private final Provider<CloudService> cloudServiceProvider;
    private final Provider<IYiStatistic> yiStatisticProvider;
    private final Provider<IDeviceDataSource> deviceDataSourceProvider;
    private final Provider<IUserDataSource> userDataSourceProvider;
    private final Provider<CloudImageManager> cloudImageManagerProvider;
    private final Provider<AppParams> appParamsProvider;
    private final Provider<HttpEngine> httpEngineProvider;

    /**
     * All seven provider types differ, so the compiler rejects a call that passes them in the
     * wrong order.
     */
    public CloudVideoFragmentInjector(Provider<CloudService> cloudServiceProvider, Provider<IYiStatistic> yiStatisticProvider, Provider<IDeviceDataSource> deviceDataSourceProvider, Provider<IUserDataSource> userDataSourceProvider, Provider<CloudImageManager> cloudImageManagerProvider, Provider<AppParams> appParamsProvider, Provider<HttpEngine> httpEngineProvider) {
        this.cloudServiceProvider = cloudServiceProvider;
        this.yiStatisticProvider = yiStatisticProvider;
        this.deviceDataSourceProvider = deviceDataSourceProvider;
        this.userDataSourceProvider = userDataSourceProvider;
        this.cloudImageManagerProvider = cloudImageManagerProvider;
        this.appParamsProvider = appParamsProvider;
        this.httpEngineProvider = httpEngineProvider;
    }

    /**
     * Returns the injector typed as MembersInjector<CloudVideoFragment>, although the class
     * implements the raw interface. The cast in injectMembers is what enforces the fragment type
     * at run time.
     */
    public static MembersInjector<CloudVideoFragment> create(Provider<CloudService> cloudServiceProvider, Provider<IYiStatistic> yiStatisticProvider, Provider<IDeviceDataSource> deviceDataSourceProvider, Provider<IUserDataSource> userDataSourceProvider, Provider<CloudImageManager> cloudImageManagerProvider, Provider<AppParams> appParamsProvider, Provider<HttpEngine> httpEngineProvider) {
        return new CloudVideoFragmentInjector(cloudServiceProvider, yiStatisticProvider, deviceDataSourceProvider, userDataSourceProvider, cloudImageManagerProvider, appParamsProvider, httpEngineProvider);
    }

    public static void injectAppParams(CloudVideoFragment instance, AppParams appParams) {
        instance.appParams = appParams;
    }

    public static void injectHttpEngine(CloudVideoFragment instance, HttpEngine httpEngine) {
        instance.httpEngine = httpEngine;
    }

    public static void injectDeviceDataSource(CloudVideoFragment instance, IDeviceDataSource deviceDataSource) {
        instance.deviceDataSource = deviceDataSource;
    }

    public static void injectUserDataSource(CloudVideoFragment instance, IUserDataSource userDataSource) {
        instance.userDataSource = userDataSource;
    }

    public static void injectYiStatistic(CloudVideoFragment instance, IYiStatistic yiStatistic) {
        instance.yiStatistic = yiStatistic;
    }

    public static void injectCloudService(CloudVideoFragment instance, CloudService cloudService) {
        instance.cloudService = cloudService;
    }

    public static void injectCloudImageManager(CloudVideoFragment instance, CloudImageManager cloudImageManager) {
        instance.cloudImageManager = cloudImageManager;
    }

    /**
     * Fields are set in this order. If any get() throws, the fields already assigned keep their
     * new values and the rest stay as they were.
     */
    public void injectFields(CloudVideoFragment instance) {
        injectCloudService(instance, cloudServiceProvider.get());
        injectYiStatistic(instance, yiStatisticProvider.get());
        injectDeviceDataSource(instance, deviceDataSourceProvider.get());
        injectUserDataSource(instance, userDataSourceProvider.get());
        injectCloudImageManager(instance, cloudImageManagerProvider.get());
        injectAppParams(instance, appParamsProvider.get());
        injectHttpEngine(instance, httpEngineProvider.get());
    }

    @Override
    public void injectMembers(Object instance) {
        // A wrong argument type raises ClassCastException here, before any provider is called.
        injectFields((CloudVideoFragment) instance);
    }
}
