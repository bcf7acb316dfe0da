package com.syvolin.yiplayer;

import com.syvolin.base.bean.DeviceDataSource;
import com.syvolin.base.bean.UserDataSource;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Provider-based injector for HlsPlayer; the static setters are also called directly by
 * YiPlayerInjector without providers.
 */
public final class ModelMembersInjector implements MembersInjector<HlsPlayer> {
  private final Provider<UserDataSource> infoProvider;

  private final Provider<DeviceDataSource> configProvider;

  public ModelMembersInjector(
      Provider<UserDataSource> infoProvider, Provider<DeviceDataSource> configProvider) {
    this.infoProvider = infoProvider;
    this.configProvider = configProvider;
  }

  public static MembersInjector<HlsPlayer> create(
      Provider<UserDataSource> infoProvider, Provider<DeviceDataSource> configProvider) {
    return new ModelMembersInjector(infoProvider, configProvider);
  }

  @Override
  public void injectMembers(HlsPlayer instance) {
    injectFields(instance);
  }

  /**
   * Writes the field directly, so HlsPlayer must keep userDataSource visible in this package.
   */
  public static void setInfo(HlsPlayer instance, UserDataSource info)  {
    instance.userDataSource = info;
  }

  public static void setConfig(HlsPlayer instance, DeviceDataSource config)  {
    instance.deviceDataSource = config;
  }

  /**
   * Each call pulls fresh values from the providers; whether those are shared depends on the
   * providers passed to create.
   */
  public void injectFields(HlsPlayer instance) {
    setInfo(instance, infoProvider.get());
    setConfig(instance, configProvider.get());
  }
}
