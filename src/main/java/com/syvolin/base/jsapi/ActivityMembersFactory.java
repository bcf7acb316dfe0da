/*
 * Implements Dagger's MembersInjector for JsBridgeApi. It holds four providers, and on
 * injectMembers it pulls one instance from each and writes it straight into a field of the given
 * JsBridgeApi. Each static inject method sets a single field and can be called on its own.
 * injectFields runs them in a fixed order: user data source, device data source, HttpEngine, then
 * IYiStatistic. Each provider's get() is called again for every injected instance, so whether
 * instances are shared depends on how the providers are scoped.
 */
package com.syvolin.base.jsapi;

import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.bean.IUserDataSource;
import com.syvolin.base.bean.IYiStatistic;
import com.syvolin.base.di.HttpEngine;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityMembersFactory implements MembersInjector<JsBridgeApi> {

    private final Provider<IUserDataSource> dataProvider;
    private final Provider<IDeviceDataSource> deviceProvider;
    private final Provider<HttpEngine> presenterProvider;
    private final Provider<IYiStatistic> sessionProvider;


    public ActivityMembersFactory(Provider<IUserDataSource> dataProvider, Provider<IDeviceDataSource> deviceProvider, Provider<HttpEngine> presenterProvider, Provider<IYiStatistic> sessionProvider) {
        this.dataProvider = dataProvider;
        this.deviceProvider = deviceProvider;
        this.presenterProvider = presenterProvider;
        this.sessionProvider = sessionProvider;
    }


    /**
     * Static factory that matches the constructor; it builds a new injector on every call instead
     * of caching one.
     */
    public static MembersInjector<JsBridgeApi> create(Provider<IUserDataSource> dataProvider, Provider<IDeviceDataSource> deviceProvider, Provider<HttpEngine> presenterProvider, Provider<IYiStatistic> sessionProvider) {
        return new ActivityMembersFactory(dataProvider, deviceProvider, presenterProvider, sessionProvider);
    }

    public static void injectPresenter(JsBridgeApi instance, HttpEngine httpEngine) {
        instance.httpEngine = httpEngine;
    }

    public static void injectDeviceInfo(JsBridgeApi instance, IDeviceDataSource deviceDataSource) {
        instance.deviceDataSource = deviceDataSource;
    }

    public static void injectConfig(JsBridgeApi instance, IUserDataSource userDataSource) {
        instance.userDataSource = userDataSource;
    }

    public static void injectSession(JsBridgeApi instance, IYiStatistic session) {
        instance.yiStatistic = session;
    }

    public void injectFields(JsBridgeApi instance) {
        injectConfig(instance, dataProvider.get());
        injectDeviceInfo(instance, deviceProvider.get());
        injectPresenter(instance, presenterProvider.get());
        injectSession(instance, sessionProvider.get());
    }

    /**
     * Dagger's entry point; it only delegates, so any change to the injection order belongs in
     * injectFields.
     */
    @Override
    public void injectMembers(JsBridgeApi instance) {
        this.injectFields(instance);
    }
}
