/*
 * Sets the deviceDataSource field of a PincodeFragment from a held provider. injectMembers casts
 * and delegates to injectFields, which fetches the value and stores it through the static
 * injectDeviceDataSource.
 */
package com.syvolin.yiplayer.ui;

import com.syvolin.base.bean.IDeviceDataSource;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class PincodeFragment_MembersInjector implements MembersInjector {
    private final Provider<IDeviceDataSource> deviceDataSourceProvider;

    public PincodeFragment_MembersInjector(Provider<IDeviceDataSource> deviceDataSourceProvider) {
        this.deviceDataSourceProvider = deviceDataSourceProvider;
    }

    public static MembersInjector<PincodeFragment> create(Provider<IDeviceDataSource> deviceDataSourceProvider) {
        return new PincodeFragment_MembersInjector(deviceDataSourceProvider);
    }

    public static void injectDeviceDataSource(PincodeFragment pincodeFragment, IDeviceDataSource iDeviceDataSource) {
        pincodeFragment.deviceDataSource = iDeviceDataSource;
    }

    public void injectFields(PincodeFragment pincodeFragment) {
        // The provider is asked on every call rather than once at creation, so each injection may
        // receive a different value.
        injectDeviceDataSource(pincodeFragment, deviceDataSourceProvider.get());
    }

    @Override
    public void injectMembers(Object obj) {
        injectFields((PincodeFragment)obj);
    }
}
