package com.syvolin.cloud.newCloud.manager;

import com.syvolin.cloud.newCloud.http.CloudService;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Dagger members injector that sets the manager's CloudService.
 */
public final class BannerUpgradeManagerMembersInjector implements MembersInjector<BannerUpgradeManager> {
  private final Provider<CloudService> repositoryProvider;

  public BannerUpgradeManagerMembersInjector(Provider<CloudService> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<BannerUpgradeManager> create(Provider<CloudService> repositoryProvider) {
    return new BannerUpgradeManagerMembersInjector(repositoryProvider);
  }

  @Override
  public void injectMembers(BannerUpgradeManager instance) {
    injectRepository(instance, repositoryProvider.get());
  }

  public static void injectRepository(BannerUpgradeManager instance, CloudService repository) {
    instance.repository = repository;
  }
}
