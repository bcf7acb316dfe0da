/*
 * Dagger members injector for AdBannerCache. create wraps a Provider of the device data source.
 * injectMembers casts its argument to AdBannerCache and sets its package-visible userManager field
 * from provider.get(). The static injectUserManager sets the field directly.
 */
package com.syvolin.yiplayer.ad;

import com.syvolin.base.bean.IDeviceDataSource;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AdBannerCacheInjector implements MembersInjector {
    private final Provider<IDeviceDataSource> provider;

    public AdBannerCacheInjector(Provider<IDeviceDataSource> provider) {
        this.provider = provider;
    }

    public static MembersInjector<AdBannerCache> create(Provider<IDeviceDataSource> provider) {
        return new AdBannerCacheInjector(provider);
    }

    public static void injectUserManager(AdBannerCache instance, IDeviceDataSource userManager) {
        instance.userManager = userManager;
    }

    public void injectFields(AdBannerCache instance) {
        // provider.get() runs on each injection, so the provider's scoping decides whether
        // instances share one data source.
        AdBannerCacheInjector.injectUserManager(instance, this.provider.get());
    }

    @Override
    public void injectMembers(Object instance) {
        this.injectFields(((AdBannerCache)instance));
    }
}
