/*
 * Sets the deviceDataSource field of a CloudService4GTipDialogFragment. create wraps the provider,
 * and injectMembers casts its argument and hands it to injectFields. injectFields then fetches a
 * value and stores it through the static injectDeviceDataSource.
 */
package com.syvolin.yiplayer.ui;

import com.syvolin.base.bean.IDeviceDataSource;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class CloudService4GTipDialogFragment_MembersInjector implements MembersInjector {
    private final Provider<IDeviceDataSource> deviceDataSourceProvider;

    public CloudService4GTipDialogFragment_MembersInjector(Provider<IDeviceDataSource> deviceDataSourceProvider) {
        this.deviceDataSourceProvider = deviceDataSourceProvider;
    }

    public static MembersInjector<CloudService4GTipDialogFragment> create(Provider<IDeviceDataSource> deviceDataSourceProvider) {
        return new CloudService4GTipDialogFragment_MembersInjector(deviceDataSourceProvider);
    }

    public static void injectDeviceDataSource(CloudService4GTipDialogFragment cloudService4GTipDialogFragment, IDeviceDataSource iDeviceDataSource) {
        cloudService4GTipDialogFragment.deviceDataSource = iDeviceDataSource;
    }

    public void injectFields(CloudService4GTipDialogFragment cloudService4GTipDialogFragment) {
        // The provider is asked on every call, so injecting the same fragment twice overwrites the
        // field with whatever the second get returns.
        injectDeviceDataSource(cloudService4GTipDialogFragment, deviceDataSourceProvider.get());
    }

    @Override
    public void injectMembers(Object obj) {
        injectFields((CloudService4GTipDialogFragment)obj);
    }
}
