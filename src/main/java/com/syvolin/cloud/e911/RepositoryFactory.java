package com.syvolin.cloud.e911;

import com.syvolin.base.di.HttpEngine;
import com.syvolin.cloud.e911.service.E911Service;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Creates E911Service through E911Module; it does not cache, so each get makes a new service
 * unless a wrapper such as DoubleCheck caches it.
 */
public final class RepositoryFactory implements Factory<E911Service> {
    private final E911Module module;
    private final Provider<HttpEngine> contextProvider;

    public RepositoryFactory(E911Module e911Module, Provider<HttpEngine> contextProvider) {
        this.module = e911Module;
        this.contextProvider = contextProvider;
    }

    /**
     * A null from provideE911Service is turned into an immediate failure rather than being passed
     * on.
     */
    public static E911Service provideRepository(E911Module instance, HttpEngine context) {
        return Preconditions.checkNotNull(instance.provideE911Service(context), "Cannot return null from a non-@Nullable @Provides method");

    }

    public static RepositoryFactory create(E911Module e911Module, Provider<HttpEngine> contextProvider) {
        return new RepositoryFactory(e911Module, contextProvider);
    }

    /**
     * The HttpEngine is fetched on each call, so this always uses the current one from
     * contextProvider.
     */
    public E911Service provideInstance() {
        return provideRepository(module, contextProvider.get());
    }

    @Override
    public E911Service get() {
        return provideInstance();
    }

}
