/*
 * Fills an already constructed AccountInfo's user field, fetching a value from the provider each
 * time injectMembers runs.
 */
package com.syvolin.babycam;

import com.syvolin.base.bean.IUserDataSource;

import dagger.MembersInjector;

public final class AccountInfo_MembersInjector implements MembersInjector<AccountInfo> {
    private final javax.inject.Provider<IUserDataSource> userInfoProvider;

    public AccountInfo_MembersInjector(javax.inject.Provider<IUserDataSource> userInfoProvider) {
        this.userInfoProvider = userInfoProvider;
    }

    public static MembersInjector<AccountInfo> create(javax.inject.Provider<IUserDataSource> userInfoProvider) {
        return new AccountInfo_MembersInjector(userInfoProvider);
    }

    public static void injectUser(AccountInfo instance, IUserDataSource user) {
        // Writes the package-private field directly, which works because this class shares
        // AccountInfo's package; any value the constructor set is overwritten.
        instance.user = user;
    }

    @Override
    public void injectMembers(AccountInfo instance) {
        injectUser(instance, userInfoProvider.get());
    }
}
