/*
 * Fills a CloudManageFragment's HttpEngine, statistic and user data source fields using Dagger's
 * MembersInjector contract. The providers are fixed at construction or through create.
 * injectMembers casts the object and defers to injectFields, which takes one value from each
 * provider and assigns it with the matching static setter. The setters write the fragment's
 * package-visible fields directly and do no checks.
 */
package com.syvolin.cloud.newCloud.activity;

import com.syvolin.base.bean.IUserDataSource;
import com.syvolin.base.bean.IYiStatistic;
import com.syvolin.base.di.HttpEngine;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CloudManageFragmentMembersInjector implements MembersInjector {
    private final Provider<HttpEngine> httpEngineProvider;
    private final Provider<IYiStatistic> yiStatisticProvider;
    private final Provider<IUserDataSource> userDataSourceProvider;

    public CloudManageFragmentMembersInjector(Provider<HttpEngine> httpEngineProvider,
                                              Provider<IYiStatistic> yiStatisticProvider,
                                              Provider<IUserDataSource> userDataSourceProvider) {
        this.httpEngineProvider = httpEngineProvider;
        this.yiStatisticProvider = yiStatisticProvider;
        this.userDataSourceProvider = userDataSourceProvider;
    }

    public static MembersInjector<CloudManageFragment> create(Provider<HttpEngine> httpEngineProvider,
                                                              Provider<IYiStatistic> yiStatisticProvider,
                                                              Provider<IUserDataSource> userDataSourceProvider) {
        return new CloudManageFragmentMembersInjector(httpEngineProvider, yiStatisticProvider, userDataSourceProvider);
    }

    public static void setHttpEngine(CloudManageFragment instance, HttpEngine httpEngine) {
        instance.httpEngine = httpEngine;
    }

    public static void setUserDataSource(CloudManageFragment instance,
                                         IUserDataSource userDataSource) {
        instance.userDataSource = userDataSource;
    }

    public static void setYiStatistic(CloudManageFragment instance, IYiStatistic yiStatistic) {
        instance.yiStatistic = yiStatistic;
    }

    /**
     * Reads each provider exactly once per call, in constructor order. The result is assigned even
     * if a provider returns null, because the setters do no checks.
     */
    public void injectFields(CloudManageFragment instance) {
        setHttpEngine(instance, this.httpEngineProvider.get());
        setYiStatistic(instance, this.yiStatisticProvider.get());
        setUserDataSource(instance, this.userDataSourceProvider.get());
    }

    @Override
    public void injectMembers(Object instance) {
        // Because of the cast, a target of the wrong type throws ClassCastException and no field
        // is written.
        injectFields((CloudManageFragment) instance);
    }
}
