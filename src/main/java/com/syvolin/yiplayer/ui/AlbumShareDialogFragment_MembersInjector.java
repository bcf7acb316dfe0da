/*
 * Sets the yiStatistic field of an AlbumShareDialogFragment from a provider held by the injector.
 * A caller builds the injector with create, then injectMembers or injectFields assigns the value;
 * the static injectYiStatistic sets the field directly from a value the caller supplies.
 */
package com.syvolin.yiplayer.ui;

import com.syvolin.base.bean.IYiStatistic;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class AlbumShareDialogFragment_MembersInjector implements MembersInjector {
    private final Provider<IYiStatistic> yiStatisticProvider;

    public AlbumShareDialogFragment_MembersInjector(Provider<IYiStatistic> yiStatisticProvider) {
        this.yiStatisticProvider = yiStatisticProvider;
    }

    public static MembersInjector<AlbumShareDialogFragment> create(Provider<IYiStatistic> yiStatisticProvider) {
        return new AlbumShareDialogFragment_MembersInjector(yiStatisticProvider);
    }

    public static void injectYiStatistic(AlbumShareDialogFragment albumShareDialogFragment, IYiStatistic iYiStatistic) {
        albumShareDialogFragment.yiStatistic = iYiStatistic;
    }

    public void injectFields(AlbumShareDialogFragment albumShareDialogFragment) {
        injectYiStatistic(albumShareDialogFragment, yiStatisticProvider.get());
    }

    @Override
    public void injectMembers(Object obj) {
        // The cast means any other type throws ClassCastException before the provider is asked.
        injectFields((AlbumShareDialogFragment)obj);
    }
}
