/*
 * Dagger MembersInjector for TaskManager. It is built with four providers, and on every
 * injectMembers call it takes one value from each and assigns it straight to the matching
 * TaskManager field. The static inject methods each set a single field from a value the caller
 * already holds.
 */
package com.syvolin.cloud.injection;

import com.syvolin.base.bean.IUserDataSource;
import com.syvolin.base.di.AppParams;
import com.syvolin.cloud.newCloud.http.CloudService;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the four injected fields of TaskManager.
 */
public final class TaskManagerMembersInjector implements MembersInjector<TaskManager> {
  private final Provider<String> platformProvider;

  private final Provider<IUserDataSource> userProvider;

  private final Provider<CloudService> cloudServiceProvider;

  private final Provider<AppParams> appParamsProvider;

  public TaskManagerMembersInjector(Provider<String> platformProvider, Provider<IUserDataSource> userProvider, Provider<CloudService> cloudServiceProvider, Provider<AppParams> appParamsProvider) {
    this.platformProvider = platformProvider;
    this.userProvider = userProvider;
    this.cloudServiceProvider = cloudServiceProvider;
    this.appParamsProvider = appParamsProvider;
  }

  /**
   * Static form of the constructor, taking the same four providers in the same order.
   */
  public static MembersInjector<TaskManager> create(Provider<String> platformProvider, Provider<IUserDataSource> userProvider, Provider<CloudService> cloudServiceProvider, Provider<AppParams> appParamsProvider) {
    return new TaskManagerMembersInjector(platformProvider, userProvider, cloudServiceProvider, appParamsProvider);}

  public static void injectAppParams(TaskManager instance, AppParams appParams) {
    // Writes the field directly with no null check, so TaskManager's field must be visible to this
    // package. The same holds for the three setters below.
    instance.appParams = appParams;}

  public static void injectUser(TaskManager instance, IUserDataSource user) {
    instance.user = user;}

  public static void injectCloudService(TaskManager instance, CloudService cloudService) {
    instance.cloudService = cloudService;}

  public static void injectPlatform(TaskManager instance, String platform) {
    instance.platform = platform;}

  /**
   * Fields are written as platform, user, cloud service and then app parameters, matching the
   * constructor's order. If a provider throws partway, the earlier fields stay set and the later
   * ones keep their previous values.
   */
  public void injectFields(TaskManager instance) {
    injectPlatform(instance, platformProvider.get());
    injectUser(instance, userProvider.get());
    injectCloudService(instance, cloudServiceProvider.get());
    injectAppParams(instance, appParamsProvider.get());}

  @Override
  public void injectMembers(TaskManager instance) {
    injectFields(instance);
  }
}
