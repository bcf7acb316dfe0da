/*
 * Injects two data sources into an HlsPlayer by writing its fields directly. An instance holds two
 * Providers and, on injectMembers, takes one value from each. The static setters make the same
 * writes without Providers, and YiPlayerInjector calls them with values from its AppComponent.
 */
package com.syvolin.yiplayer;

import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.bean.IUserDataSource;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ModelMembersInjector implements MembersInjector<HlsPlayer> {
  private final Provider<IUserDataSource> infoProvider;

  private final Provider<IDeviceDataSource> configProvider;

  public ModelMembersInjector(
      Provider<IUserDataSource> infoProvider, Provider<IDeviceDataSource> configProvider) {
    this.infoProvider = infoProvider;
    this.configProvider = configProvider;
  }

  public static MembersInjector<HlsPlayer> create(
      Provider<IUserDataSource> infoProvider, Provider<IDeviceDataSource> configProvider) {
    return new ModelMembersInjector(infoProvider, configProvider);
  }

  @Override
  public void injectMembers(HlsPlayer instance) {
    injectFields(instance);
  }

  /**
   * Writes the field directly, so HlsPlayer must keep appConfig visible in this package.
   */
  public static void setInfo(HlsPlayer instance, IUserDataSource info)  {
    instance.appConfig = info;
  }

  /**
   * Writes deviceSource, so the same package-visibility need applies to that field.
   */
  public static void setConfig(HlsPlayer instance, IDeviceDataSource config)  {
    instance.deviceSource = config;
  }

  /**
   * Calls each Provider's get() on every injection, with the user source set first. Nothing here
   * checks either value for null.
   */
  public void injectFields(HlsPlayer instance) {
    setInfo(instance, infoProvider.get());
    setConfig(instance, configProvider.get());
  }
}
