/*
 * Sets up a SelectLocationActivity's injected fields through Dagger's MembersInjector contract. It
 * keeps providers for the E911 service and the statistics object. injectMembers asks each provider
 * for a value and assigns it through a static setter.
 */
package com.syvolin.cloud.e911.activity;

import com.syvolin.base.bean.IYiStatistic;
import com.syvolin.cloud.e911.service.E911Service;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SelectLocationActivity_MembersInjector implements MembersInjector<com.syvolin.cloud.e911.activity.SelectLocationActivity> {
    public SelectLocationActivity_MembersInjector(Provider<E911Service> e911ServiceProvider, Provider<IYiStatistic> yiStatisticProvider) {
        this.e911Service = e911ServiceProvider;
        this.yiStatistic = yiStatisticProvider;
    }

    private final Provider<E911Service> e911Service;

    private final Provider<IYiStatistic> yiStatistic;

    public static MembersInjector<com.syvolin.cloud.e911.activity.SelectLocationActivity> create(Provider<E911Service> e911ServiceProvider, Provider<IYiStatistic> yiStatisticProvider) {
        return new SelectLocationActivity_MembersInjector(e911ServiceProvider, yiStatisticProvider);
    }

    @Override
    public void injectMembers(SelectLocationActivity instance) {
        // The E911 service provider is called before the statistics provider, once each per
        // injection.
        injectE911Service(instance, e911Service.get());
        injectYiStatistic(instance, yiStatistic.get());
    }

    /**
     * Writes the field directly, so it must stay visible within this package.
     */
    public static void injectE911Service(com.syvolin.cloud.e911.activity.SelectLocationActivity instance,
            E911Service e911Service) {
        instance.e911Service = e911Service;
    }

    public static void injectYiStatistic(com.syvolin.cloud.e911.activity.SelectLocationActivity instance,
            IYiStatistic yiStatistic) {
        instance.yiStatistic = yiStatistic;
    }
}
