/*
 * Dagger-style members injector that sets the package-private repository field of a
 * LiveAdTitleUtil from a provider, which is why it lives in the same package.
 */
package com.syvolin.yiplayer.ad;

import com.syvolin.base.bean.IDeviceDataSource;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class LiveAdTitleUtil_MembersInjector implements MembersInjector<LiveAdTitleUtil> {
    private final Provider<IDeviceDataSource> repositoryProvider;

    public LiveAdTitleUtil_MembersInjector(Provider<IDeviceDataSource> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    public static MembersInjector<LiveAdTitleUtil> create(Provider<IDeviceDataSource> repositoryProvider) {
        return new LiveAdTitleUtil_MembersInjector(repositoryProvider);
    }

    public static void injectRepository(LiveAdTitleUtil instance, IDeviceDataSource repository) {
        instance.repository = repository;
    }

    @Override
    public void injectMembers(LiveAdTitleUtil instance) {
        // The provider is asked on every call, so each injected instance gets whatever the
        // provider returns at that moment.
        injectRepository(instance, repositoryProvider.get());
    }
}
