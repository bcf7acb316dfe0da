/*
 * Dagger members injector that sets the appParams field of a ChinaPurchaseDialogFragment from a
 * Provider, fetching a value on each injectMembers call and casting the untyped argument, so any
 * other type throws ClassCastException.
 */
package com.syvolin.cloud.newCloud.fragment;

import com.syvolin.base.di.AppParams;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class ChinaPurchaseDialogFragmentInjector implements MembersInjector {
    private final Provider<AppParams> appParamsProvider;

    public ChinaPurchaseDialogFragmentInjector(Provider<AppParams> appParamsProvider) {
        this.appParamsProvider = appParamsProvider;
    }

    public static MembersInjector<ChinaPurchaseDialogFragment> create(Provider<AppParams> appParamsProvider) {
        return new ChinaPurchaseDialogFragmentInjector(appParamsProvider);
    }

    public static void injectAppParams(ChinaPurchaseDialogFragment instance, AppParams appParams) {
        instance.appParams = appParams;
    }

    public void injectFields(ChinaPurchaseDialogFragment instance) {
        // get() is called once per injection; whether it yields a new or shared AppParams depends
        // on the provider's binding.
        injectAppParams(instance, appParamsProvider.get());
    }

    @Override
    public void injectMembers(Object instance) {
        injectFields((ChinaPurchaseDialogFragment) instance);
    }
}
