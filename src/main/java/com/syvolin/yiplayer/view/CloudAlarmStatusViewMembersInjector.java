/*
 * Sets the yiStatistic field of a CloudAlarmStatusView for Dagger: injectMembers hands the view to
 * injectFields, which asks the stored provider for a value and passes it to the static
 * injectStatusBean to assign.
 */
package com.syvolin.yiplayer.view;

import com.syvolin.base.bean.IYiStatistic;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class CloudAlarmStatusViewMembersInjector implements MembersInjector<CloudAlarmStatusView> {
    private final Provider<IYiStatistic> statusBeanProvider;

    public CloudAlarmStatusViewMembersInjector(Provider<IYiStatistic> c) {
        this.statusBeanProvider = c;
    }

    public static MembersInjector<CloudAlarmStatusView> create(Provider<IYiStatistic> c) {
        return new CloudAlarmStatusViewMembersInjector(c);
    }

    public static void injectStatusBean(CloudAlarmStatusView cloudAlarmStatusView, IYiStatistic iYiStatistic) {
        cloudAlarmStatusView.yiStatistic = iYiStatistic;
    }

    public void injectFields(CloudAlarmStatusView cloudAlarmStatusView) {
        // Each call asks the provider again, so whether views share one instance depends on how
        // that provider is scoped.
        injectStatusBean(cloudAlarmStatusView, this.statusBeanProvider.get());
    }

    @Override 
    public void injectMembers(CloudAlarmStatusView cloudAlarmStatusView) {
        injectFields(cloudAlarmStatusView);
    }
}
