package com.syvolin.cloud.newCloud.manager;

import com.syvolin.base.bean.IUserDataSource;
import com.syvolin.base.bean.IYiStatistic;
import com.syvolin.base.di.AppParams;
import com.syvolin.base.di.HttpEngine;
import com.syvolin.cloud.newCloud.http.CloudService;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Members injector for CloudManager. It assigns six package-visible fields from their providers,
 * so those fields must not become private.
 */
public final class ManagerFactory implements MembersInjector<CloudManager> {
  private final Provider<CloudService> repositoryProvider;

  private final Provider<HttpEngine> deviceProvider;

  private final Provider<AppParams> configProvider;

  private final Provider<String> tokenProvider;

  private final Provider<IYiStatistic> userInfoProvider;

  private final Provider<IUserDataSource> bannerInfoProvider;

  /**
   * The parameter names do not match the types they carry. For example, userInfoProvider supplies
   * IYiStatistic and bannerInfoProvider supplies IUserDataSource. Match by type, not by name.
   */
  public ManagerFactory(Provider<CloudService> repositoryProvider,
      Provider<HttpEngine> deviceProvider, Provider<AppParams> configProvider,
      Provider<String> tokenProvider, Provider<IYiStatistic> userInfoProvider,
      Provider<IUserDataSource> bannerInfoProvider) {
    this.repositoryProvider = repositoryProvider;
    this.deviceProvider = deviceProvider;
    this.configProvider = configProvider;
    this.tokenProvider = tokenProvider;
    this.userInfoProvider = userInfoProvider;
    this.bannerInfoProvider = bannerInfoProvider;
  }

  public static MembersInjector<CloudManager> create(
      Provider<CloudService> repositoryProvider,
      Provider<HttpEngine> deviceProvider,
      Provider<AppParams> configProvider,
      Provider<String> tokenProvider,
      Provider<IYiStatistic> userInfoProvider,
      Provider<IUserDataSource> bannerInfoProvider) {
    return new ManagerFactory(
        repositoryProvider,
        deviceProvider,
        configProvider,
        tokenProvider,
        userInfoProvider,
        bannerInfoProvider);
  }

  public static void injectConfig(CloudManager instance, AppParams config) {
    instance.appParams = config;
  }

  /**
   * The device parameter is stored in httpEngine.
   */
  public static void injectDevice(CloudManager instance, HttpEngine device) {
    instance.httpEngine = device;
  }

  public static void injectBannerInfo(CloudManager instance, IUserDataSource bannerInfo) {
    instance.bannerInfo = bannerInfo;
  }

  public static void injectUserInfo(CloudManager instance, IYiStatistic userInfo) {
    instance.userInfo = userInfo;
  }

  public static void injectRepository(CloudManager instance, CloudService repository) {
    // The repository parameter is stored in cloudService.
    instance.cloudService = repository;
  }

  public static void injectToken(CloudManager instance, String token) {
    instance.token = token;
  }

  @Override
  public void injectMembers(CloudManager instance) {
    injectRepository(instance, repositoryProvider.get());
    injectDevice(instance, deviceProvider.get());
    injectConfig(instance, configProvider.get());
    injectToken(instance, tokenProvider.get());
    injectUserInfo(instance, userInfoProvider.get());
    injectBannerInfo(instance, bannerInfoProvider.get());
  }
}
