/*
 * Dagger members injector that fills six package-visible CloudManager fields from their providers.
 * injectMembers calls each provider once per call, in a fixed order: repository, httpEngine,
 * appParams, platform, statistic, userDataSource. The static inject methods let a component set
 * any one field on its own. Whether each get() returns a new or a shared object depends on how
 * that type is bound.
 */
package com.syvolin.cloud.newCloud.manager;

import com.syvolin.base.bean.IUserDataSource;
import com.syvolin.base.bean.IYiStatistic;
import com.syvolin.base.di.AppParams;
import com.syvolin.base.di.HttpEngine;
import com.syvolin.cloud.newCloud.http.CloudService;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class CloudManagerMembersInjector implements MembersInjector<CloudManager> {
  private final Provider<CloudService> repositoryProvider;

  private final Provider<HttpEngine> httpEngineProvider;

  private final Provider<AppParams> appParamsProvider;

  private final Provider<String> platformProvider;

  private final Provider<IYiStatistic> statisticProvider;

  private final Provider<IUserDataSource> userDataSourceProvider;

  /**
   * Only stores the providers; none of them is asked for a value until injectMembers runs.
   */
  public CloudManagerMembersInjector(Provider<CloudService> repositoryProvider,
      Provider<HttpEngine> httpEngineProvider, Provider<AppParams> appParamsProvider,
      Provider<String> platformProvider, Provider<IYiStatistic> statisticProvider,
      Provider<IUserDataSource> userDataSourceProvider) {
    this.repositoryProvider = repositoryProvider;
    this.httpEngineProvider = httpEngineProvider;
    this.appParamsProvider = appParamsProvider;
    this.platformProvider = platformProvider;
    this.statisticProvider = statisticProvider;
    this.userDataSourceProvider = userDataSourceProvider;
  }

  public static MembersInjector<CloudManager> create(
      Provider<CloudService> repositoryProvider,
      Provider<HttpEngine> httpEngineProvider,
      Provider<AppParams> appParamsProvider,
      Provider<String> platformProvider,
      Provider<IYiStatistic> statisticProvider,
      Provider<IUserDataSource> userDataSourceProvider) {
    return new CloudManagerMembersInjector(
        repositoryProvider,
        httpEngineProvider,
        appParamsProvider,
        platformProvider,
        statisticProvider,
        userDataSourceProvider);
  }

  public static void injectAppParams(CloudManager instance, AppParams appParams) {
    instance.appParams = appParams;
  }

  public static void injectHttpEngine(CloudManager instance, HttpEngine httpEngine) {
    instance.httpEngine = httpEngine;
  }

  public static void injectUserDataSource(CloudManager instance, IUserDataSource userDataSource) {
    instance.userDataSource = userDataSource;
  }

  public static void injectStatistic(CloudManager instance, IYiStatistic statistic) {
    instance.statistic = statistic;
  }

  /**
   * The provider is named repository, but the field it writes is cloudService.
   */
  public static void injectRepository(CloudManager instance, CloudService repository) {
    instance.cloudService = repository;
  }

  /**
   * Receives a plain String; which String binding is used is decided by the component that built
   * this injector.
   */
  public static void injectPlatform(CloudManager instance, String platform) {
    instance.platform = platform;
  }

  /**
   * Each call overwrites all six fields, so injecting the same instance twice replaces every
   * earlier value.
   */
  @Override
  public void injectMembers(CloudManager instance) {
    injectRepository(instance, repositoryProvider.get());
    injectHttpEngine(instance, httpEngineProvider.get());
    injectAppParams(instance, appParamsProvider.get());
    injectPlatform(instance, platformProvider.get());
    injectStatistic(instance, statisticProvider.get());
    injectUserDataSource(instance, userDataSourceProvider.get());
  }
}
