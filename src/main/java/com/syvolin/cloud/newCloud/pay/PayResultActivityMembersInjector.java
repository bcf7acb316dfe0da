/*
 * Dagger members injector that fills the cloudService and userDataSource fields of a
 * PayResultActivity. injectMembers takes one instance from each provider, CloudService first, and
 * passes each to a static setter that writes the field directly. The static create factory and the
 * setters can also be called without holding an injector.
 */
package com.syvolin.cloud.newCloud.pay;

import com.syvolin.base.bean.IUserDataSource;
import com.syvolin.cloud.newCloud.http.CloudService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PayResultActivityMembersInjector implements MembersInjector<PayResultActivity> {
  private final Provider<CloudService> cloudServiceProvider;

  private final Provider<IUserDataSource> userDataSourceProvider;

  public PayResultActivityMembersInjector(Provider<CloudService> cloudServiceProvider, Provider<IUserDataSource> userDataSourceProvider) {
    this.cloudServiceProvider = cloudServiceProvider;
    this.userDataSourceProvider = userDataSourceProvider;
  }

  public static MembersInjector<PayResultActivity> create(Provider<CloudService> cloudServiceProvider, Provider<IUserDataSource> userDataSourceProvider) {
    return new PayResultActivityMembersInjector(cloudServiceProvider, userDataSourceProvider);
  }

  @Override
  public void injectMembers(PayResultActivity instance) {
    // Each injection calls get on the providers again, so whether instances are shared depends on
    // how the providers are scoped.
    injectCloudService(instance, cloudServiceProvider.get());
    injectUserDataSource(instance, userDataSourceProvider.get());
  }

  public static void injectCloudService(PayResultActivity instance, CloudService cloudService) {
    instance.cloudService = cloudService;
  }

  public static void injectUserDataSource(PayResultActivity instance, IUserDataSource userDataSource) {
    instance.userDataSource = userDataSource;
  }
}
