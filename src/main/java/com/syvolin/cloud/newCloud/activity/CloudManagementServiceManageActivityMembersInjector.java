/*
 * Hands a CloudManagementServiceManageActivity its CloudService through Dagger's MembersInjector
 * contract. injectMembers casts the target, injectFields takes one value from the single provider,
 * and setCloudService writes it into the activity's package-visible field.
 */
package com.syvolin.cloud.newCloud.activity;

import com.syvolin.cloud.newCloud.http.CloudService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CloudManagementServiceManageActivityMembersInjector implements MembersInjector {
    private final Provider<CloudService> cloudServiceProvider;

    public CloudManagementServiceManageActivityMembersInjector(
            Provider<CloudService> cloudServiceProvider) {
        this.cloudServiceProvider = cloudServiceProvider;
    }

    public static MembersInjector<CloudManagementServiceManageActivity> create(
            Provider<CloudService> cloudServiceProvider) {
        return new CloudManagementServiceManageActivityMembersInjector(cloudServiceProvider);
    }

    public static void setCloudService(CloudManagementServiceManageActivity instance,
                                       CloudService cloudService) {
        instance.cloudService = cloudService;
    }

    /**
     * Each call asks the provider again, so injecting twice replaces the field with whatever the
     * provider returns at that moment.
     */
    public void injectFields(CloudManagementServiceManageActivity instance) {
        setCloudService(instance, this.cloudServiceProvider.get());
    }

    @Override
    public void injectMembers(Object instance) {
        injectFields((CloudManagementServiceManageActivity) instance);
    }
}
