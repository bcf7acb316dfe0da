/*
 * Turns E911Module.provideE911Service into a Provider: get() fetches an HttpEngine from the stored
 * provider and passes it to the module. The static provideE911Service lets callers that already
 * hold a module and engine skip the provider.
 */
package com.syvolin.cloud.e911;

import com.syvolin.base.di.HttpEngine;
import com.syvolin.cloud.e911.service.E911Service;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class E911Module_ProvideE911ServiceFactory implements Factory<E911Service> {
    private final E911Module module;
    private final Provider<HttpEngine> httpEngineProvider;

    public E911Module_ProvideE911ServiceFactory(E911Module e911Module, Provider<HttpEngine> httpEngineProvider) {
        this.module = e911Module;
        this.httpEngineProvider = httpEngineProvider;
    }

    public static E911Service provideE911Service(E911Module module, HttpEngine httpEngine) {
        // If the module returns null, checkNotNull throws a NullPointerException with this
        // message, so callers never receive a null service.
        return Preconditions.checkNotNull(module.provideE911Service(httpEngine), "Cannot return null from a non-@Nullable @Provides method");

    }

    public static E911Module_ProvideE911ServiceFactory create(E911Module e911Module, Provider<HttpEngine> httpEngineProvider) {
        return new E911Module_ProvideE911ServiceFactory(e911Module, httpEngineProvider);
    }

    /**
     * The HttpEngine is fetched on each call, so this always uses the current one from
     * httpEngineProvider.
     */
    public E911Service provideInstance() {
        // E911ComponentImpl wraps this factory in DoubleCheck, so within one component this method
        // runs only once, however often the service is requested.
        return provideE911Service(module, httpEngineProvider.get());
    }

    @Override
    public E911Service get() {
        return provideInstance();
    }

}
