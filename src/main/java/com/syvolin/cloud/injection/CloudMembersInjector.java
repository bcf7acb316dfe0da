package com.syvolin.cloud.injection;

import com.syvolin.base.bean.IUserDataSource;
import com.syvolin.base.di.AppParams;
import com.syvolin.cloud.newCloud.http.CloudService;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the four injected fields of TaskManager; the names of the providers differ from the fields
 * they set.
 */
public final class CloudMembersInjector implements MembersInjector<TaskManager> {
  private final Provider<String> nameProvider;

  private final Provider<IUserDataSource> planProvider;

  private final Provider<CloudService> cloudProvider;

  private final Provider<AppParams> accountProvider;

  /**
   * Holds the providers; none is called until injectMembers runs.
   */
  public CloudMembersInjector(Provider<String> nameProvider, Provider<IUserDataSource> planProvider, Provider<CloudService> cloudProvider, Provider<AppParams> accountProvider) {
    this.nameProvider = nameProvider;
    this.planProvider = planProvider;
    this.cloudProvider = cloudProvider;
    this.accountProvider = accountProvider;
  }

  public static MembersInjector<TaskManager> create(Provider<String> nameProvider, Provider<IUserDataSource> planProvider, Provider<CloudService> cloudProvider, Provider<AppParams> accountProvider) {
    return new CloudMembersInjector(nameProvider, planProvider, cloudProvider, accountProvider);}

  public static void injectAccount(TaskManager instance, AppParams account) {
    instance.appParams = account;}

  public static void injectPlan(TaskManager instance, IUserDataSource plan) {
    instance.user = plan;}

  public static void injectCloud(TaskManager instance, CloudService cloud) {
    instance.cloudService = cloud;}

  public static void injectName(TaskManager instance, String name) {
    // The String from nameProvider ends up in the platform field.
    instance.platform = name;}

  /**
   * Each provider's get is called once per injection, so unscoped providers give every instance a
   * new object.
   */
  public void injectFields(TaskManager instance) {
    injectName(instance, nameProvider.get());
    injectPlan(instance, planProvider.get());
    injectCloud(instance, cloudProvider.get());
    injectAccount(instance, accountProvider.get());}

  @Override
  public void injectMembers(TaskManager instance) {
    injectFields(instance);
  }
}
