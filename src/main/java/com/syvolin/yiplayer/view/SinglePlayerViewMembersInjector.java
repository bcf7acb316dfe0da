/*
 * Assigns the account, deviceManager and statsReporter fields of a SinglePlayerView for Dagger.
 * injectMembers calls injectFields, which takes one value from each provider and sets the fields
 * in the order user source, device source, statistic, each through its static inject method. Those
 * static methods can also set a single field without the injector.
 */
package com.syvolin.yiplayer.view;

import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.bean.IUserDataSource;
import com.syvolin.base.bean.IYiStatistic;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SinglePlayerViewMembersInjector implements MembersInjector<SinglePlayerView> {
    private final Provider<IUserDataSource> switchBeanProvider;
    private final Provider<IDeviceDataSource> deviceBeanProvider;
    private final Provider<IYiStatistic> statusBeanProvider;

    /**
     * The constructor and create take the providers as user source, device source, statistic,
     * which is not the order of the inject methods below.
     */
    public SinglePlayerViewMembersInjector(Provider<IUserDataSource> c, Provider<IDeviceDataSource> c2, Provider<IYiStatistic> c3) {
        this.switchBeanProvider = c;
        this.deviceBeanProvider = c2;
        this.statusBeanProvider = c3;
    }

    public static MembersInjector<SinglePlayerView> create(Provider<IUserDataSource> c, Provider<IDeviceDataSource> c2, Provider<IYiStatistic> c3) {
        return new SinglePlayerViewMembersInjector(c, c2, c3);
    }

    public static void injectDeviceBean(SinglePlayerView singlePlayerView, IDeviceDataSource iDeviceDataSource) {
        singlePlayerView.deviceManager = iDeviceDataSource;
    }

    public static void injectSwitchBean(SinglePlayerView singlePlayerView, IUserDataSource iUserDataSource) {
        singlePlayerView.account = iUserDataSource;
    }

    public static void injectStatusBean(SinglePlayerView singlePlayerView, IYiStatistic iYiStatistic) {
        singlePlayerView.statsReporter = iYiStatistic;
    }

    /**
     * Each provider is asked once per injected view.
     */
    public void injectFields(SinglePlayerView singlePlayerView) {
        injectSwitchBean(singlePlayerView, this.switchBeanProvider.get());
        injectDeviceBean(singlePlayerView, this.deviceBeanProvider.get());
        injectStatusBean(singlePlayerView, this.statusBeanProvider.get());
    }

    @Override 
    public void injectMembers(SinglePlayerView singlePlayerView) {
        injectFields(singlePlayerView);
    }
}
