/*
 * Dagger members injector for VipStatus. create wraps a Provider of the device data source, and
 * injectMembers casts its argument and sets the package-visible userManager field from
 * provider.get(). The static injectUserManager sets that field directly.
 */
package com.syvolin.yiplayer.ad;

import com.syvolin.base.bean.IDeviceDataSource;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VipStatusInjector implements MembersInjector {
    private final Provider<IDeviceDataSource> provider;

    public VipStatusInjector(Provider<IDeviceDataSource> provider) {
        this.provider = provider;
    }

    public static MembersInjector<VipStatus> create(Provider<IDeviceDataSource> provider) {
        return new VipStatusInjector(provider);
    }

    public static void injectUserManager(VipStatus instance, IDeviceDataSource userManager) {
        instance.userManager = userManager;
    }

    public void injectFields(VipStatus instance) {
        // provider.get() runs on each injection, so the provider's scoping decides which data
        // source instance is used.
        VipStatusInjector.injectUserManager(instance, this.provider.get());
    }

    @Override
    public void injectMembers(Object instance) {
        this.injectFields(((VipStatus)instance));
    }
}
