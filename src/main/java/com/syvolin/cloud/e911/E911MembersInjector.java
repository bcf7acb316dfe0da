package com.syvolin.cloud.e911;

import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.bean.IUserDataSource;
import com.syvolin.base.bean.IYiStatistic;
import com.syvolin.base.di.AppParams;
import com.syvolin.cloud.e911.service.E911Service;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets six E911Manager fields from providers; the provider names do not match the fields they
 * fill.
 */
public final class E911MembersInjector implements MembersInjector<E911Manager> {
  private final Provider<E911Service> repositoryProvider;

  /**
   * Despite the name userProvider, this supplies the IDeviceDataSource.
   */
  private final Provider<IDeviceDataSource> userProvider;

  /**
   * Despite the name deviceProvider, this supplies the IYiStatistic.
   */
  private final Provider<IYiStatistic> deviceProvider;

  private final Provider<AppParams> contextProvider;

  private final Provider<IUserDataSource> planProvider;

  /**
   * Supplies the String that ends up in the platform field.
   */
  private final Provider<String> cloudKeyProvider;

  public E911MembersInjector(Provider<E911Service> repositoryProvider,
      Provider<IDeviceDataSource> userProvider2, Provider<IYiStatistic> deviceProvider,
      Provider<AppParams> contextProvider, Provider<IUserDataSource> planProvider2, Provider<String> cloudKeyProvider2) {
    this.repositoryProvider = repositoryProvider;
    this.userProvider = userProvider2;
    this.deviceProvider = deviceProvider;
    this.contextProvider = contextProvider;
    this.planProvider = planProvider2;
    this.cloudKeyProvider = cloudKeyProvider2;
  }

  public static MembersInjector<E911Manager> create(Provider<E911Service> repositoryProvider,
      Provider<IDeviceDataSource> userProvider2, Provider<IYiStatistic> deviceProvider,
      Provider<AppParams> contextProvider, Provider<IUserDataSource> planProvider2,
      Provider<String> cloudKeyProvider2) {
    return new E911MembersInjector(repositoryProvider, userProvider2, deviceProvider, contextProvider, planProvider2, cloudKeyProvider2);}

  public static void injectRepository(E911Manager instance, E911Service repository) {
    instance.e911Service = repository;}

  public static void injectDeviceDataSource(E911Manager instance,
      IDeviceDataSource deviceDataSource) {
    instance.deviceDataSource = deviceDataSource;}

  /**
   * The statistic object is stored in yiStatistic, not in a device field.
   */
  public static void injectDevice(E911Manager instance, IYiStatistic device) {
    instance.yiStatistic = device;}

  /**
   * The AppParams is stored in appParams.
   */
  public static void injectContext(E911Manager instance, AppParams context) {
    instance.appParams = context;}

  public static void injectPlan(E911Manager instance, IUserDataSource plan) {
    instance.user = plan;}

  public static void injectKey(E911Manager instance, String key) {
    instance.platform = key;}

  /**
   * Fields are set in a fixed order, calling each provider once; a provider that throws leaves the
   * earlier fields already set.
   */
  public void injectFields(E911Manager instance) {
    injectRepository(instance, repositoryProvider.get());
    injectDeviceDataSource(instance, userProvider.get());
    injectDevice(instance, deviceProvider.get());
    injectContext(instance, contextProvider.get());
    injectPlan(instance, planProvider.get());
    injectKey(instance, cloudKeyProvider.get());}

  @Override
  public void injectMembers(E911Manager instance) {
    injectFields(instance);
  }
}
