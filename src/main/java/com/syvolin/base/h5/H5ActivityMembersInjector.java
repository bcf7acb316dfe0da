/*
 * Fills four dependency fields of an H5Activity from Dagger providers. injectMembers takes a raw
 * Object, casts it to H5Activity and hands it to injectFields. injectFields calls get() on each
 * provider once per injection, in a fixed order: user, device, HTTP engine, statistic. It passes
 * each result to a static setter that writes the field directly. The static setters can also be
 * called on their own to set a single field.
 */
package com.syvolin.base.h5;

import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.bean.IUserDataSource;
import com.syvolin.base.bean.IYiStatistic;
import com.syvolin.base.di.HttpEngine;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * MembersInjector is implemented raw, so injectMembers receives Object; passing anything other
 * than an H5Activity fails with ClassCastException at the cast.
 */
public final class H5ActivityMembersInjector implements MembersInjector {
  private final Provider<IUserDataSource> userDataSourceProvider;

  private final Provider<IDeviceDataSource> deviceDataSourceProvider;

  private final Provider<HttpEngine> httpEngineProvider;

  private final Provider<IYiStatistic> yiStatisticProvider;

  public H5ActivityMembersInjector(
      Provider<IUserDataSource> userDataSourceProvider,
      Provider<IDeviceDataSource> deviceDataSourceProvider,
      Provider<HttpEngine> httpEngineProvider,
      Provider<IYiStatistic> yiStatisticProvider
  ) {
    this.userDataSourceProvider = userDataSourceProvider;
    this.deviceDataSourceProvider = deviceDataSourceProvider;
    this.httpEngineProvider = httpEngineProvider;
    this.yiStatisticProvider = yiStatisticProvider;
  }

  /**
   * Returns the raw instance typed as MembersInjector<H5Activity> through an unchecked conversion;
   * the four providers are stored as given.
   */
  public static MembersInjector<H5Activity> create(
      Provider<IUserDataSource> userDataSourceProvider,
      Provider<IDeviceDataSource> deviceDataSourceProvider,
      Provider<HttpEngine> httpEngineProvider,
      Provider<IYiStatistic> yiStatisticProvider
  ) {
    return new H5ActivityMembersInjector(userDataSourceProvider, deviceDataSourceProvider, httpEngineProvider, yiStatisticProvider);
  }

  @Override
  public void injectMembers(Object instance) {
    injectFields((H5Activity) instance);
  }

  public void injectFields(H5Activity instance) {
    // Providers are queried on every call rather than once at construction, so each injection gets
    // whatever the provider returns at that moment.
    injectUserDataSource(instance, userDataSourceProvider.get());
    injectDeviceDataSource(instance, deviceDataSourceProvider.get());
    injectHttpEngine(instance, httpEngineProvider.get());
    injectYiStatistic(instance, yiStatisticProvider.get());
  }

  public static void injectHttpEngine(H5Activity instance, HttpEngine httpEngine) {
    // The static setters assign fields directly, so these fields on H5Activity must stay visible
    // to this package.
    instance.httpEngine = httpEngine;
  }

  public static void injectDeviceDataSource(H5Activity instance,
      IDeviceDataSource deviceDataSource) {
    instance.deviceDataSource = deviceDataSource;
  }

  public static void injectUserDataSource(H5Activity instance, IUserDataSource userDataSource) {
    instance.userDataSource = userDataSource;
  }

  public static void injectYiStatistic(H5Activity instance, IYiStatistic yiStatistic) {
    instance.yiStatistic = yiStatistic;
  }
}
