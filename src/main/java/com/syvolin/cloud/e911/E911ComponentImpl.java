/*
 * A dependency-injection component for the E911 screens. builder().build(appComponent) makes a
 * component that wraps the AppComponent's HttpEngine in a provider and builds one E911Service from
 * it. Each inject overload then writes services into the activity, fragment or manager it is
 * given. DoubleCheck keeps the E911Service, so every target injected by one component shares the
 * same instance. The other dependencies are read from AppComponent on every injection and checked
 * for null.
 */
package com.syvolin.cloud.e911;

import com.syvolin.base.di.AppComponent;
import com.syvolin.base.di.HttpEngine;
import com.syvolin.cloud.e911.activity.EmergencyResponseActivity;
import com.syvolin.cloud.e911.activity.EmergencyResponseActivity_MembersInjector;
import com.syvolin.cloud.e911.activity.EnterAddressActivity;
import com.syvolin.cloud.e911.activity.EnterAddressActivity_MembersInjector;
import com.syvolin.cloud.e911.activity.MoreInformationActivity;
import com.syvolin.cloud.e911.activity.MoreInformationActivity_MembersInjector;
import com.syvolin.cloud.e911.activity.SelectDeviceActivity;
import com.syvolin.cloud.e911.activity.SelectDeviceActivity_MembersInjector;
import com.syvolin.cloud.e911.activity.SelectLocationActivity;
import com.syvolin.cloud.e911.activity.SelectLocationActivity_MembersInjector;
import com.syvolin.cloud.e911.fragment.E911DialogFragment;
import com.syvolin.cloud.e911.fragment.E911DialogFragment_MembersInjector;
import com.syvolin.cloud.e911.service.E911Service;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class E911ComponentImpl implements E911Component {
  /**
   * This is the parent component that supplies device data, statistics, app parameters, user data,
   * the platform string and the HttpEngine. It is kept so each injection can look these values up
   * afresh.
   */
  private final AppComponent appComponent;

  /**
   * Reads the HttpEngine from appComponent on every get() without keeping it, so each call asks
   * appComponent again.
   */
  private Provider<HttpEngine> httpEngineProvider;

  /**
   * Wrapped in DoubleCheck, so the factory runs only on the first get(), and every later get()
   * returns that same E911Service for the life of this component.
   */
  private Provider<E911Service> repositoryProvider;

  /**
   * Private, so instances come only from Builder.build, which always passes a new E911Module.
   */
  private E911ComponentImpl(E911Module e911Module, AppComponent appComponent) {
    this.appComponent = appComponent;
    initialize(e911Module, appComponent);
  }

  public static E911Component.Builder builder() {
    return new Builder();
  }

  /**
   * httpEngineProvider must be set first, because the repository factory reads it when it is created.
   */
  private void initialize(final E911Module e911Module, final AppComponent appComponent) {
    this.httpEngineProvider = new GetHttpEngineProvider(appComponent);
    // No HttpEngine is fetched here, because the factory only stores the provider.
    // appComponent.getHttpEngine() is first called when repositoryProvider.get() first runs inside
    // some inject call.
    this.repositoryProvider = DoubleCheck.provider(E911Module_ProvideE911ServiceFactory.create(e911Module, httpEngineProvider));
  }

  private EmergencyResponseActivity injectEmergencyResponse(EmergencyResponseActivity instance) {
    // If AppComponent returns null, Preconditions.checkNotNull throws a NullPointerException with
    // this message, so a missing dependency fails when injection happens rather than when the
    // field is first used.
    EmergencyResponseActivity_MembersInjector.injectDeviceDataSource(instance, Preconditions.checkNotNull(appComponent.getDeviceDataSource(), "Cannot return null from a non-@Nullable component method"));
    // The service comes from the memoized provider, so this activity gets the same E911Service
    // object as every other target injected by this component.
    EmergencyResponseActivity_MembersInjector.injectE911Service(instance, repositoryProvider.get());
    EmergencyResponseActivity_MembersInjector.injectAppParams(instance, Preconditions.checkNotNull(appComponent.getAppParams(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private EnterAddressActivity injectEnterAddress(EnterAddressActivity instance) {
    EnterAddressActivity_MembersInjector.injectYiStatistic(instance, Preconditions.checkNotNull(appComponent.getYiStatistic(), "Cannot return null from a non-@Nullable component method"));
    EnterAddressActivity_MembersInjector.injectE911Service(instance, repositoryProvider.get());
    EnterAddressActivity_MembersInjector.injectDeviceDataSource(instance, Preconditions.checkNotNull(appComponent.getDeviceDataSource(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * MoreInformationActivity is the one activity here that gets no E911Service. It receives only
   * app parameters and statistics.
   */
  private MoreInformationActivity injectMoreInformation(MoreInformationActivity instance) {
    MoreInformationActivity_MembersInjector.injectAppParams(instance, Preconditions.checkNotNull(appComponent.getAppParams(), "Cannot return null from a non-@Nullable component method"));
    MoreInformationActivity_MembersInjector.injectYiStatistic(instance, Preconditions.checkNotNull(appComponent.getYiStatistic(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private SelectDeviceActivity injectSelectDevice(SelectDeviceActivity instance) {
    SelectDeviceActivity_MembersInjector.injectYiStatistic(instance, Preconditions.checkNotNull(appComponent.getYiStatistic(), "Cannot return null from a non-@Nullable component method"));
    SelectDeviceActivity_MembersInjector.injectE911Service(instance, repositoryProvider.get());
    SelectDeviceActivity_MembersInjector.injectDeviceDataSource(instance, Preconditions.checkNotNull(appComponent.getDeviceDataSource(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * SelectLocationActivity receives the service and statistics but no device data source.
   */
  private SelectLocationActivity injectSelectLocation(SelectLocationActivity instance) {
    SelectLocationActivity_MembersInjector.injectE911Service(instance, repositoryProvider.get());
    SelectLocationActivity_MembersInjector.injectYiStatistic(instance, Preconditions.checkNotNull(appComponent.getYiStatistic(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Sets six fields on the manager.
   */
  private E911Manager injectE911Manager(E911Manager instance) {
    // Unlike the activities, the manager also gets the user data source and the platform string.
    // Every value except the memoized service is null-checked before it is written.
    E911MembersInjector.injectRepository(instance, repositoryProvider.get());
    E911MembersInjector.injectDeviceDataSource(instance, Preconditions.checkNotNull(appComponent.getDeviceDataSource(), "Cannot return null from a non-@Nullable component method"));
    E911MembersInjector.injectYiStatistic(instance, Preconditions.checkNotNull(appComponent.getYiStatistic(), "Cannot return null from a non-@Nullable component method"));
    E911MembersInjector.injectAppParams(instance, Preconditions.checkNotNull(appComponent.getAppParams(), "Cannot return null from a non-@Nullable component method"));
    E911MembersInjector.injectUser(instance, Preconditions.checkNotNull(appComponent.getUserDataSource(), "Cannot return null from a non-@Nullable component method"));
    E911MembersInjector.injectPlatform(instance, Preconditions.checkNotNull(appComponent.getPlatform(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * The dialog fragment receives only the shared E911Service.
   */
  private E911DialogFragment injectE911Dialog(E911DialogFragment instance) {
    E911DialogFragment_MembersInjector.injectE911Service(instance, repositoryProvider.get());
    return instance;
  }

  /**
   * Each inject overload forwards to its matching private method and ignores the returned
   * instance, since the fields are set on the object passed in.
   */
  @Override
  public void inject(EmergencyResponseActivity emergencyResponseActivity) {
    injectEmergencyResponse(emergencyResponseActivity);
  }

  @Override
  public void inject(EnterAddressActivity enterAddressActivity) {
    injectEnterAddress(enterAddressActivity);
  }

  @Override
  public void inject(MoreInformationActivity moreInformationActivity) {
    injectMoreInformation(moreInformationActivity);
  }

  @Override
  public void inject(SelectDeviceActivity selectDeviceActivity) {
    injectSelectDevice(selectDeviceActivity);
  }

  @Override
  public void inject(SelectLocationActivity selectLocationActivity) {
    injectSelectLocation(selectLocationActivity);
  }

  @Override
  public void inject(E911Manager e911Manager) {
    injectE911Manager(e911Manager);
  }

  @Override
  public void inject(E911DialogFragment e911DialogFragment) {
    injectE911Dialog(e911DialogFragment);
  }

  /**
   * Holds no state. build() throws if appComponent is null, and each call makes a new component
   * with its own memoized E911Service.
   */
  private static final class Builder implements E911Component.Builder {
    @Override
    public E911Component build(AppComponent appComponent) {
      Preconditions.checkNotNull(appComponent);
      return new E911ComponentImpl(new E911Module(), appComponent);
    }
  }

  /**
   * Lets AppComponent act as a Provider<HttpEngine>. get() calls AppComponent afresh each time and
   * throws if it returns null.
   */
  private static class GetHttpEngineProvider implements Provider<HttpEngine> {
    private final AppComponent dependencies;

    GetHttpEngineProvider(AppComponent appComponent) {
      this.dependencies = appComponent;
    }

    public HttpEngine getHttpEngine() {
      return Preconditions.checkNotNull(dependencies.getHttpEngine(), "Cannot return null from a non-@Nullable component method");
    }

    @Override
    public HttpEngine get() {
      return getHttpEngine();
    }
  }
}
