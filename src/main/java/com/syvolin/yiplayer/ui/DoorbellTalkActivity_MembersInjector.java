/*
 * Sets the deviceDataSource field of a DoorbellTalkActivity from a held provider. injectMembers
 * casts its argument, injectFields fetches the value, and the static injectDeviceDataSource
 * performs the assignment.
 */
package com.syvolin.yiplayer.ui;

import com.syvolin.base.bean.IDeviceDataSource;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class DoorbellTalkActivity_MembersInjector implements MembersInjector {
    private final Provider<IDeviceDataSource> deviceDataSourceProvider;

    public DoorbellTalkActivity_MembersInjector(Provider<IDeviceDataSource> deviceDataSourceProvider) {
        this.deviceDataSourceProvider = deviceDataSourceProvider;
    }

    public static MembersInjector<DoorbellTalkActivity> create(Provider<IDeviceDataSource> deviceDataSourceProvider) {
        return new DoorbellTalkActivity_MembersInjector(deviceDataSourceProvider);
    }

    public static void injectDeviceDataSource(DoorbellTalkActivity doorbellTalkActivity, IDeviceDataSource iDeviceDataSource) {
        doorbellTalkActivity.deviceDataSource = iDeviceDataSource;
    }

    public void injectFields(DoorbellTalkActivity doorbellTalkActivity) {
        // The value is taken from the provider at injection time, not when create runs, so each
        // call receives whatever the provider yields at that moment.
        injectDeviceDataSource(doorbellTalkActivity, deviceDataSourceProvider.get());
    }

    @Override
    public void injectMembers(Object obj) {
        injectFields((DoorbellTalkActivity)obj);
    }
}
