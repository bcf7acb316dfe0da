/*
 * Supplies AccountInfo objects for dependency injection: get pulls a user data source from the
 * provider and passes it to BabyModule.provideAccountInfo, rejecting a null result.
 */
package com.syvolin.babycam;

import com.syvolin.base.bean.IUserDataSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AccountInfo_Factory implements Factory<AccountInfo> {
    private final BabyModule module;

    private final javax.inject.Provider<IUserDataSource> userInfoProvider;

    public AccountInfo_Factory(
        BabyModule module, javax.inject.Provider<IUserDataSource> userInfoProvider) {
        this.module = module;
        this.userInfoProvider = userInfoProvider;
    }

    public static AccountInfo provideAccountInfo(
        BabyModule instance, IUserDataSource userDataSource) {
        // checkNotNull throws NullPointerException with this message if the module returns null,
        // so callers never receive null.
        return Preconditions.checkNotNull(
            instance.provideAccountInfo(userDataSource),
            "Cannot return null from a non-@Nullable @Provides method");
    }

    public static AccountInfo_Factory create(
        BabyModule module, javax.inject.Provider<IUserDataSource> userInfoProvider) {
        return new AccountInfo_Factory(module, userInfoProvider);
    }

    @Override
    public AccountInfo get() {
        // No caching here: each get asks the provider again and builds a new AccountInfo through
        // the module.
        return provideAccountInfo(module, userInfoProvider.get());
    }
}
