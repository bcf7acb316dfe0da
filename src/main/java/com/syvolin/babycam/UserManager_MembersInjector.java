/*
 * Fills the userdata field of a babycam UserManager. injectMembers fetches a fresh value from the
 * Provider on each call, while the static injectUserdata lets a caller supply the value directly.
 */
package com.syvolin.babycam;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UserManager_MembersInjector implements MembersInjector<UserManager> {
  private final Provider<com.syvolin.base.bean.UserManager> userdataProvider;

  public UserManager_MembersInjector(Provider<com.syvolin.base.bean.UserManager> userdataProvider) {
    this.userdataProvider = userdataProvider;
  }

  public static MembersInjector<UserManager> create(Provider<com.syvolin.base.bean.UserManager> userdataProvider) {
    return new UserManager_MembersInjector(userdataProvider);
  }

  @Override
  public void injectMembers(UserManager instance) {
    injectUserdata(instance, userdataProvider.get());
  }

  public static void injectUserdata(UserManager instance,
      com.syvolin.base.bean.UserManager userdata) {
    // Assigning the package-private field directly works because this class is in the same package
    // as UserManager.
    instance.userdata = userdata;
  }
}
