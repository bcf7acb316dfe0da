/*
 * Dagger members injector for CloudMyFragment that holds five Providers. On each injectMembers
 * call it pulls one value from each provider and assigns it to the matching fragment field. The
 * static inject methods set one field each without needing an injector instance, while
 * injectFields sets all five in a fixed order.
 */
package com.syvolin.cloud.newCloud.fragment;

import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.bean.IYiStatistic;
import com.syvolin.base.http.ServerInfo;
import com.syvolin.cloud.newCloud.http.CloudService;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class CloudMyFragmentInjector implements MembersInjector {
    private final Provider<CloudService> cloudServiceProvider;
    private final Provider<IYiStatistic> yiStatisticProvider;
    /**
     * Typed only as String, so the value is whatever the graph binds to this provider;
     * injectPlatform copies it to the fragment unchanged.
     */
    private final Provider<String> platformProvider;
    private final Provider<IDeviceDataSource> deviceDataSourceProvider;
    private final Provider<ServerInfo> serverInfoProvider;

    public CloudMyFragmentInjector(Provider<CloudService> cloudServiceProvider, Provider<IYiStatistic> yiStatisticProvider, Provider<String> platformProvider, Provider<IDeviceDataSource> deviceDataSourceProvider, Provider<ServerInfo> serverInfoProvider) {
        this.cloudServiceProvider = cloudServiceProvider;
        this.yiStatisticProvider = yiStatisticProvider;
        this.platformProvider = platformProvider;
        this.deviceDataSourceProvider = deviceDataSourceProvider;
        this.serverInfoProvider = serverInfoProvider;
    }

    /**
     * Takes the same parameters in the same order as the constructor. The providers are only
     * stored, not called, so nothing is resolved until injection.
     */
    public static MembersInjector<CloudMyFragment> create(Provider<CloudService> cloudServiceProvider, Provider<IYiStatistic> yiStatisticProvider, Provider<String> platformProvider, Provider<IDeviceDataSource> deviceDataSourceProvider, Provider<ServerInfo> serverInfoProvider) {
        return new CloudMyFragmentInjector(cloudServiceProvider, yiStatisticProvider, platformProvider, deviceDataSourceProvider, serverInfoProvider);
    }

    public static void injectDeviceDataSource(CloudMyFragment instance, IDeviceDataSource deviceDataSource) {
        instance.deviceDataSource = deviceDataSource;
    }

    public static void injectYiStatistic(CloudMyFragment instance, IYiStatistic yiStatistic) {
        instance.yiStatistic = yiStatistic;
    }

    public static void injectServerInfo(CloudMyFragment instance, ServerInfo serverInfo) {
        instance.serverInfo = serverInfo;
    }

    public static void injectCloudService(CloudMyFragment instance, CloudService cloudService) {
        instance.cloudService = cloudService;
    }

    public static void injectPlatform(CloudMyFragment instance, String platform) {
        instance.platform = platform;
    }

    /**
     * Each provider's get() runs once per call, in the order listed. If one throws, the fields set
     * before it keep their new values and the later ones stay untouched.
     */
    public void injectFields(CloudMyFragment instance) {
        injectCloudService(instance, cloudServiceProvider.get());
        injectYiStatistic(instance, yiStatisticProvider.get());
        injectPlatform(instance, platformProvider.get());
        injectDeviceDataSource(instance, deviceDataSourceProvider.get());
        injectServerInfo(instance, serverInfoProvider.get());
    }

    @Override
    public void injectMembers(Object instance) {
        // The raw MembersInjector interface takes Object; a non-CloudMyFragment argument fails
        // here with ClassCastException before any provider is called.
        injectFields((CloudMyFragment) instance);
    }
}
