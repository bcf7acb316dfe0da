/*
 * Dagger members injector that fills BannerUpgradeManager's package-visible repository field from
 * a Provider<CloudService>. injectMembers asks the provider for a value on every call, so how
 * often a new CloudService is made depends on the binding's scope.
 */
package com.syvolin.cloud.newCloud.manager;

import com.syvolin.cloud.newCloud.http.CloudService;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class BannerUpgradeManagerMembersInjector implements MembersInjector<BannerUpgradeManager> {
    private final Provider<CloudService> repositoryProvider;

    public BannerUpgradeManagerMembersInjector(Provider<CloudService> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    public static MembersInjector<BannerUpgradeManager> create(Provider<CloudService> repositoryProvider) {
        return new BannerUpgradeManagerMembersInjector(repositoryProvider);
    }

    /**
     * Static form lets a component assign the field directly without building an injector.
     */
    public static void injectRepository(BannerUpgradeManager instance, CloudService repository) {
        instance.repository = repository;
    }

    @Override
    public void injectMembers(BannerUpgradeManager instance) {
        injectRepository(instance, repositoryProvider.get());
    }
}
