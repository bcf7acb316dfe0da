package com.syvolin.cloud.newCloud;

import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.bean.IUserDataSource;
import com.syvolin.cloud.newCloud.manager.CloudImageManager;

import dagger.internal.Preconditions;

import javax.inject.Provider;

// Dagger factory supplying the CloudImageManager from CloudModule.
public final class DeviceManagerFactory implements dagger.internal.Factory<CloudImageManager>
{
	private final Provider<IUserDataSource> beanProvider;

	private final  CloudModule component;

	private final Provider<IDeviceDataSource> configProvider;

	public DeviceManagerFactory(CloudModule paramComponent, Provider<IUserDataSource> paramProvider1, Provider<IDeviceDataSource> paramProvider2)
	{
		this.component = paramComponent;
		this.beanProvider = paramProvider1;
		this.configProvider = paramProvider2;
	}

	public static CloudImageManager provideDevice(CloudModule component, IUserDataSource bean, IDeviceDataSource config)
	{
		// A null from the module method makes checkNotNull throw a NullPointerException with this
		// message, so callers never receive null.
		return Preconditions.checkNotNull(component.provideCloudImageManager(bean, config), "Cannot return null from a non-@Nullable @Provides method");
	}

	public static DeviceManagerFactory create(CloudModule component, Provider<IUserDataSource> beanProvider, Provider<IDeviceDataSource> configProvider )
	{
		return new DeviceManagerFactory(component, beanProvider, configProvider);
	}

	/**
	 * Each call asks both providers again and builds through the module anew; this class does no
	 * caching, so any single-instance behaviour must come from the component's scope.
	 */
	public CloudImageManager get()
	{
		return provideDevice(this.component, this.beanProvider.get(), this.configProvider.get());
	}
}
