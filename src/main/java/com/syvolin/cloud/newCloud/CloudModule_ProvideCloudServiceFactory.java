/*
 * Builds CloudService for Dagger. get() fetches an HttpEngine from its provider and hands it to
 * CloudModule.provideCloudService; a null result is rejected by a checkNotNull guard.
 */
package com.syvolin.cloud.newCloud;

import com.syvolin.base.di.HttpEngine;
import com.syvolin.cloud.newCloud.http.CloudService;

import dagger.internal.Preconditions;

import javax.inject.Provider;

// Dagger factory supplying the CloudService from CloudModule.
public final class CloudModule_ProvideCloudServiceFactory
		implements dagger.internal.Factory<CloudService>
{
	private final CloudModule module;
	private final Provider<HttpEngine> httpEngineProvider;

	public CloudModule_ProvideCloudServiceFactory(CloudModule module, Provider<HttpEngine> httpEngineProvider)
	{
		this.module = module;
		this.httpEngineProvider = httpEngineProvider;
	}

	/**
	 * Throws with the given message when the module returns null, instead of letting null reach an
	 * injection site.
	 */
	public static CloudService provideCloudService(CloudModule module, HttpEngine httpEngine)
	{
		return Preconditions.checkNotNull(module.provideCloudService(httpEngine), "Cannot return null from a non-@Nullable @Provides method");
	}

	public static CloudModule_ProvideCloudServiceFactory create(CloudModule module, Provider<HttpEngine> httpEngineProvider)
	{
		return new CloudModule_ProvideCloudServiceFactory(module, httpEngineProvider);
	}

	/**
	 * This factory caches nothing, so each call asks the provider and the module again.
	 */
	public CloudService get()
	{
		return provideCloudService(this.module, this.httpEngineProvider.get());
	}
}
