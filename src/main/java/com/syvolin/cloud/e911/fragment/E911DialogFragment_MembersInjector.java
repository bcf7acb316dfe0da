/*
 * Sets an E911DialogFragment's e911Service field from a provider. Each injectMembers call asks the
 * provider again, so whether fragments share one service depends on the provider given to create.
 */
package com.syvolin.cloud.e911.fragment;

import com.syvolin.cloud.e911.service.E911Service;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Dagger members injector that sets the dialog's shared E911Service.
 */
public final class E911DialogFragment_MembersInjector implements MembersInjector<E911DialogFragment> {
    private final Provider<E911Service> e911Service;

    public E911DialogFragment_MembersInjector(Provider<E911Service> e911ServiceProvider) {
        this.e911Service = e911ServiceProvider;
    }

    public static MembersInjector<E911DialogFragment> create(Provider<E911Service> e911ServiceProvider) {
        return new E911DialogFragment_MembersInjector(e911ServiceProvider);
    }

    @Override
    public void injectMembers(E911DialogFragment instance) {
        injectE911Service(instance, e911Service.get());
    }

    public static void injectE911Service(E911DialogFragment instance, E911Service e911Service) {
        // Writes the field directly, so e911Service must be accessible from this package rather
        // than private.
        instance.e911Service = e911Service;
    }
}
