/*
 * Fills the database and userManager fields of a BabyVoiceManager from two providers. On each
 * call, injectMembers pulls one value from each provider and writes the database first, then the
 * user source. The public static setters let other code assign either field without this injector.
 */
package com.syvolin.babycam.voice;

import com.syvolin.babycam.BabyDatabase;
import com.syvolin.babycam.IBabyDataBase;
import com.syvolin.base.bean.IUserDataSource;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BabyVoiceManagerMembersInjector implements MembersInjector<BabyVoiceManager> {
  private final Provider<BabyDatabase> babyCamAppProvider;

  private final Provider<IUserDataSource> userManagerProvider;

  public BabyVoiceManagerMembersInjector(
      Provider<BabyDatabase> babyCamAppProvider, Provider<IUserDataSource> userManagerProvider) {
    this.babyCamAppProvider = babyCamAppProvider;
    this.userManagerProvider = userManagerProvider;
  }

  public static MembersInjector<BabyVoiceManager> create(
      Provider<BabyDatabase> babyCamAppProvider, Provider<IUserDataSource> userManagerProvider) {
    return new BabyVoiceManagerMembersInjector(babyCamAppProvider, userManagerProvider);
  }

  @Override
  public void injectMembers(BabyVoiceManager instance) {
    // The BabyDatabase from babyCamAppProvider goes into a setter parameter of type IBabyDataBase,
    // so BabyDatabase must be assignable to that interface.
    setBabyCamApp(instance, babyCamAppProvider.get());
    // A fresh get() runs on each injection; whether instances are shared depends on the provider.
    setUserManager(instance, userManagerProvider.get());
  }

  /**
   * Despite the name setBabyCamApp, this writes the database into the database field.
   */
  public static void setBabyCamApp(BabyVoiceManager instance, IBabyDataBase database) {
    instance.database = database;
  }

  public static void setUserManager(
      BabyVoiceManager instance, IUserDataSource userManager) {
    instance.userManager = userManager;
  }
}
