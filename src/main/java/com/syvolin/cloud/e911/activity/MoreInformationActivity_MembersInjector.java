/*
 * Sets up a MoreInformationActivity's injected fields through Dagger's MembersInjector contract.
 * It stores providers for the app parameters and the statistics object. injectMembers asks each
 * provider for a value and assigns it to the activity through a static setter.
 */
package com.syvolin.cloud.e911.activity;

import com.syvolin.base.bean.IYiStatistic;
import com.syvolin.base.di.AppParams;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class MoreInformationActivity_MembersInjector implements MembersInjector<com.syvolin.cloud.e911.activity.MoreInformationActivity> {
    public MoreInformationActivity_MembersInjector(Provider<AppParams> appParamsProvider, Provider<IYiStatistic> yiStatisticProvider) {
        this.appParams = appParamsProvider;
        this.yiStatistic = yiStatisticProvider;
    }

    private final Provider<AppParams> appParams;

    private final Provider<IYiStatistic> yiStatistic;

    public static MembersInjector<com.syvolin.cloud.e911.activity.MoreInformationActivity> create(Provider<AppParams> appParamsProvider, Provider<IYiStatistic> yiStatisticProvider) {
        return new MoreInformationActivity_MembersInjector(appParamsProvider, yiStatisticProvider);
    }

    @Override
    public void injectMembers(MoreInformationActivity instance) {
        // The app parameters provider is called before the statistics provider, once each per
        // injection.
        injectAppParams(instance, appParams.get());
        injectYiStatistic(instance, yiStatistic.get());
    }

    /**
     * Writes the field directly, so it must stay visible within this package.
     */
    public static void injectAppParams(com.syvolin.cloud.e911.activity.MoreInformationActivity instance, AppParams appParams) {
        instance.appParams = appParams;
    }

    public static void injectYiStatistic(com.syvolin.cloud.e911.activity.MoreInformationActivity instance,
            IYiStatistic yiStatistic) {
        instance.yiStatistic = yiStatistic;
    }
}
