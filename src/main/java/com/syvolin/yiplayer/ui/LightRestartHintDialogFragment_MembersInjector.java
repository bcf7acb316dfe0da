/*
 * Sets the yiStatistic field of a LightRestartHintDialogFragment from a held provider, passing
 * through injectMembers, injectFields and the static injectYiStatistic in turn.
 */
package com.syvolin.yiplayer.ui;

import com.syvolin.base.bean.IYiStatistic;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class LightRestartHintDialogFragment_MembersInjector implements MembersInjector {
    private final Provider<IYiStatistic> yiStatisticProvider;

    public LightRestartHintDialogFragment_MembersInjector(Provider<IYiStatistic> yiStatisticProvider) {
        this.yiStatisticProvider = yiStatisticProvider;
    }

    public static MembersInjector<LightRestartHintDialogFragment> create(Provider<IYiStatistic> yiStatisticProvider) {
        return new LightRestartHintDialogFragment_MembersInjector(yiStatisticProvider);
    }

    public static void injectYiStatistic(LightRestartHintDialogFragment lightRestartHintDialogFragment, IYiStatistic iYiStatistic) {
        // Writes the field directly, so the field must not be private, and any value is accepted
        // without a check, including null.
        lightRestartHintDialogFragment.yiStatistic = iYiStatistic;
    }

    public void injectFields(LightRestartHintDialogFragment lightRestartHintDialogFragment) {
        // Fetches a fresh value from the provider on each call.
        injectYiStatistic(lightRestartHintDialogFragment, yiStatisticProvider.get());
    }

    @Override
    public void injectMembers(Object obj) {
        injectFields((LightRestartHintDialogFragment)obj);
    }
}
