/*
 * Dagger members injector for CloudDeviceViewModel. It keeps a provider of IDeviceDataSource, and
 * on each injectMembers call it takes one instance from that provider and writes it into the view
 * model's deviceDataSource field through the static injectUserBean helper.
 */
package com.syvolin.cloud.newCloud.viewmodel;

import com.syvolin.base.bean.IDeviceDataSource;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CloudViewModelMembersInjector implements MembersInjector<CloudDeviceViewModel> {
  private final Provider<IDeviceDataSource> provider;

  public CloudViewModelMembersInjector(Provider<IDeviceDataSource> provider) {
    this.provider = provider;
  }

  public static MembersInjector<CloudDeviceViewModel> create(Provider<IDeviceDataSource> dataSource) {
      return new CloudViewModelMembersInjector(dataSource);
  }

  public static void injectUserBean(CloudDeviceViewModel instance, IDeviceDataSource deviceDataSource) {
      instance.deviceDataSource = deviceDataSource;
  }

  @Override
  public void injectMembers(CloudDeviceViewModel instance) {
    // A fresh get() runs per injection, so whether view models share one data source depends on
    // how the provider is scoped.
    injectUserBean(instance, provider.get());
  }
}
