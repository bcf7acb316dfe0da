/*
 * Supplies a CloudImageIndexActivity with its device data source, user data source and
 * CloudImageManager through Dagger's MembersInjector contract. The three providers are held from
 * construction. injectMembers casts the target and hands it to injectFields, which pulls one value
 * from each provider and writes it straight into the activity's package-visible fields through the
 * static setters. The static setters can also be called on their own to assign one field without
 * touching the providers.
 */
package com.syvolin.cloud.newCloud.activity;

import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.bean.IUserDataSource;
import com.syvolin.cloud.newCloud.manager.CloudImageManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CloudImageIndexActivityMembersInjector implements MembersInjector {
    private final Provider<IDeviceDataSource> deviceDataSourceProvider;
    private final Provider<IUserDataSource> userDataSourceProvider;
    private final Provider<CloudImageManager> cloudImageManagerProvider;

    public CloudImageIndexActivityMembersInjector(Provider<IDeviceDataSource> deviceDataSourceProvider,
                                                  Provider<IUserDataSource> userDataSourceProvider,
                                                  Provider<CloudImageManager> cloudImageManagerProvider) {
        this.deviceDataSourceProvider = deviceDataSourceProvider;
        this.userDataSourceProvider = userDataSourceProvider;
        this.cloudImageManagerProvider = cloudImageManagerProvider;
    }

    public static MembersInjector<CloudImageIndexActivity> create(
            Provider<IDeviceDataSource> deviceDataSourceProvider,
            Provider<IUserDataSource> userDataSourceProvider,
            Provider<CloudImageManager> cloudImageManagerProvider) {
        return new CloudImageIndexActivityMembersInjector(deviceDataSourceProvider, userDataSourceProvider, cloudImageManagerProvider);
    }

    public static void setDeviceDataSource(CloudImageIndexActivity instance,
                                           IDeviceDataSource deviceDataSource) {
        instance.deviceDataSource = deviceDataSource;
    }

    public static void setUserDataSource(CloudImageIndexActivity instance,
                                         IUserDataSource userDataSource) {
        instance.userDataSource = userDataSource;
    }

    public static void setCloudImageManager(CloudImageIndexActivity instance,
                                            CloudImageManager cloudImageManager) {
        instance.cloudImageManager = cloudImageManager;
    }

    /**
     * Calls get() on each provider once per injection, in the fixed order device, user, image
     * manager. A null instance throws NullPointerException in the first setter, after only the
     * device provider has been read.
     */
    public void injectFields(CloudImageIndexActivity instance) {
        setDeviceDataSource(instance, this.deviceDataSourceProvider.get());
        setUserDataSource(instance, this.userDataSourceProvider.get());
        setCloudImageManager(instance, this.cloudImageManagerProvider.get());
    }

    @Override
    public void injectMembers(Object instance) {
        // Any object that is not a CloudImageIndexActivity fails here with ClassCastException
        // before any provider is touched.
        injectFields((CloudImageIndexActivity) instance);
    }
}
