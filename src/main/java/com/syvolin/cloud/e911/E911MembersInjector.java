/*
 * Dagger MembersInjector for E911Manager. An instance built with six providers calls get() on each
 * one and writes the result into the matching E911Manager field. The static inject methods each
 * write one field from a value already in hand, which is how E911ComponentImpl uses them after its
 * own null checks.
 */
package com.syvolin.cloud.e911;

import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.bean.IUserDataSource;
import com.syvolin.base.bean.IYiStatistic;
import com.syvolin.base.di.AppParams;
import com.syvolin.cloud.e911.service.E911Service;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets six E911Manager fields from providers.
 */
public final class E911MembersInjector implements MembersInjector<E911Manager> {
  /**
   * injectFields queries each provider once per call. Whether repeated calls return the same
   * object depends on the provider passed in.
   */
  private final Provider<E911Service> repositoryProvider;

  private final Provider<IDeviceDataSource> deviceDataSourceProvider;

  private final Provider<IYiStatistic> yiStatisticProvider;

  private final Provider<AppParams> appParamsProvider;

  private final Provider<IUserDataSource> userProvider;

  private final Provider<String> platformProvider;

  public E911MembersInjector(Provider<E911Service> repositoryProvider,
      Provider<IDeviceDataSource> deviceDataSourceProvider, Provider<IYiStatistic> yiStatisticProvider,
      Provider<AppParams> appParamsProvider, Provider<IUserDataSource> userProvider, Provider<String> platformProvider) {
    this.repositoryProvider = repositoryProvider;
    this.deviceDataSourceProvider = deviceDataSourceProvider;
    this.yiStatisticProvider = yiStatisticProvider;
    this.appParamsProvider = appParamsProvider;
    this.userProvider = userProvider;
    this.platformProvider = platformProvider;
  }

  public static MembersInjector<E911Manager> create(Provider<E911Service> repositoryProvider,
      Provider<IDeviceDataSource> deviceDataSourceProvider, Provider<IYiStatistic> yiStatisticProvider,
      Provider<AppParams> appParamsProvider, Provider<IUserDataSource> userProvider,
      Provider<String> platformProvider) {
    // Static form of the constructor, taking the same parameters in the same order.
    return new E911MembersInjector(repositoryProvider, deviceDataSourceProvider, yiStatisticProvider, appParamsProvider, userProvider, platformProvider);}

  public static void injectRepository(E911Manager instance, E911Service repository) {
    // This assigns the field directly, so E911Manager's field must be visible to this package.
    // Unlike E911ComponentImpl, this method makes no null check.
    instance.e911Service = repository;}

  public static void injectDeviceDataSource(E911Manager instance,
      IDeviceDataSource deviceDataSource) {
    instance.deviceDataSource = deviceDataSource;}

  public static void injectYiStatistic(E911Manager instance, IYiStatistic yiStatistic) {
    instance.yiStatistic = yiStatistic;}

  public static void injectAppParams(E911Manager instance, AppParams appParams) {
    instance.appParams = appParams;}

  public static void injectUser(E911Manager instance, IUserDataSource user) {
    instance.user = user;}

  public static void injectPlatform(E911Manager instance, String platform) {
    instance.platform = platform;}

  /**
   * Fields are set in a fixed order, repository first and platform last. If a provider's get()
   * throws, the fields already written stay set and the later ones keep their old values.
   */
  public void injectFields(E911Manager instance) {
    injectRepository(instance, repositoryProvider.get());
    injectDeviceDataSource(instance, deviceDataSourceProvider.get());
    injectYiStatistic(instance, yiStatisticProvider.get());
    injectAppParams(instance, appParamsProvider.get());
    injectUser(instance, userProvider.get());
    injectPlatform(instance, platformProvider.get());}

  /**
   * injectMembers is the MembersInjector entry point and does nothing but call injectFields.
   */
  @Override
  public void injectMembers(E911Manager instance) {
    injectFields(instance);
  }
}
