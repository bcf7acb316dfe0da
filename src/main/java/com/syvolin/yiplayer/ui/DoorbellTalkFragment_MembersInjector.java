/*
 * Sets the deviceDataSource field of a DoorbellTalkFragment. create stores the provider, and
 * injectMembers casts its argument and passes it to injectFields, which stores the provider's
 * value through the static setter.
 */
package com.syvolin.yiplayer.ui;

import com.syvolin.base.bean.IDeviceDataSource;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class DoorbellTalkFragment_MembersInjector implements MembersInjector {
    private final Provider<IDeviceDataSource> deviceDataSourceProvider;

    public DoorbellTalkFragment_MembersInjector(Provider<IDeviceDataSource> deviceDataSourceProvider) {
        this.deviceDataSourceProvider = deviceDataSourceProvider;
    }

    public static MembersInjector<DoorbellTalkFragment> create(Provider<IDeviceDataSource> deviceDataSourceProvider) {
        return new DoorbellTalkFragment_MembersInjector(deviceDataSourceProvider);
    }

    public static void injectDeviceDataSource(DoorbellTalkFragment doorbellTalkFragment, IDeviceDataSource iDeviceDataSource) {
        doorbellTalkFragment.deviceDataSource = iDeviceDataSource;
    }

    public void injectFields(DoorbellTalkFragment doorbellTalkFragment) {
        injectDeviceDataSource(doorbellTalkFragment, deviceDataSourceProvider.get());
    }

    @Override
    public void injectMembers(Object obj) {
        // An argument that is not a DoorbellTalkFragment makes the cast throw ClassCastException.
        // A null argument passes the cast but fails when the field is assigned.
        injectFields((DoorbellTalkFragment)obj);
    }
}
