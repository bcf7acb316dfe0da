/*
 * Builds CloudImageManager instances for Dagger by delegating to
 * CloudModule.provideCloudImageManager. The factory keeps the module and two providers. Each get()
 * pulls a user and a device data source from those providers and passes them to the module. A null
 * result from the module is rejected before it is returned.
 */
package com.syvolin.cloud.newCloud;

import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.bean.IUserDataSource;
import com.syvolin.cloud.newCloud.manager.CloudImageManager;

import dagger.internal.Preconditions;

import javax.inject.Provider;

// Dagger factory supplying the CloudImageManager from CloudModule.
public final class CloudModule_ProvideCloudImageManagerFactory implements dagger.internal.Factory<CloudImageManager>
{
	private final Provider<IUserDataSource> userDataSourceProvider;

	private final  CloudModule module;

	private final Provider<IDeviceDataSource> deviceDataSourceProvider;

	public CloudModule_ProvideCloudImageManagerFactory(CloudModule module, Provider<IUserDataSource> userDataSourceProvider, Provider<IDeviceDataSource> deviceDataSourceProvider)
	{
		this.module = module;
		this.userDataSourceProvider = userDataSourceProvider;
		this.deviceDataSourceProvider = deviceDataSourceProvider;
	}

	/**
	 * Static so it can be called with already-resolved dependencies and no factory instance;
	 * Preconditions.checkNotNull throws with the given message if the module returns null.
	 */
	public static CloudImageManager provideCloudImageManager(CloudModule module, IUserDataSource userDataSource, IDeviceDataSource deviceDataSource)
	{
		return Preconditions.checkNotNull(module.provideCloudImageManager(userDataSource, deviceDataSource), "Cannot return null from a non-@Nullable @Provides method");
	}

	/**
	 * Only wraps the constructor and adds no validation, so null providers fail later, inside
	 * get().
	 */
	public static CloudModule_ProvideCloudImageManagerFactory create(CloudModule module, Provider<IUserDataSource> userDataSourceProvider, Provider<IDeviceDataSource> deviceDataSourceProvider )
	{
		return new CloudModule_ProvideCloudImageManagerFactory(module, userDataSourceProvider, deviceDataSourceProvider);
	}

	/**
	 * The user provider is resolved before the device provider on every call, and this factory
	 * caches nothing.
	 */
	public CloudImageManager get()
	{
		return provideCloudImageManager(this.module, this.userDataSourceProvider.get(), this.deviceDataSourceProvider.get());
	}
}
