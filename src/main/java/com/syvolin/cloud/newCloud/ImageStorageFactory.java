package com.syvolin.cloud.newCloud;

import com.syvolin.base.di.HttpEngine;
import com.syvolin.cloud.newCloud.http.CloudService;

import dagger.internal.Preconditions;

import javax.inject.Provider;

// Dagger factory supplying the CloudService from CloudModule.
public final class ImageStorageFactory
		implements dagger.internal.Factory<CloudService>
{
	private final CloudModule component;
	private final Provider<HttpEngine> appProvider;

	public ImageStorageFactory(CloudModule paramComponent, Provider<HttpEngine> paramProvider)
	{
		this.component = paramComponent;
		this.appProvider = paramProvider;
	}

	public static CloudService provideStorage(CloudModule paramComponent, HttpEngine paramHttpEngine)
	{
		// Fails fast with a NullPointerException if provideCloudService returns null, rather than
		// handing null to whoever injects CloudService.
		return Preconditions.checkNotNull(paramComponent.provideCloudService(paramHttpEngine), "Cannot return null from a non-@Nullable @Provides method");
	}

	public static ImageStorageFactory create(CloudModule paramComponent, Provider<HttpEngine> paramProvider)
	{
		return new ImageStorageFactory(paramComponent, paramProvider);
	}

	/**
	 * Resolves the HttpEngine and calls the module on every get(); nothing is cached here.
	 */
	public CloudService get()
	{
		return provideStorage(this.component, this.appProvider.get());
	}
}
