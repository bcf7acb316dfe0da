/*
 * Reads the account, token and token secret from the user data source on each call; nothing is
 * cached.
 */
package com.syvolin.babycam;

import com.syvolin.base.bean.IUserDataSource;

import javax.inject.Inject;

public class AccountInfo {
    @Inject
    IUserDataSource user;

    /**
     * Both this constructor and field injection set user.
     */
    public AccountInfo(IUserDataSource user) {
        this.user = user;
    }

    public String getAccount() {
        return user.getUserInfo().geAccount();
    }

    public String getToken2() {
        return user.getUserInfo().getToken();
    }

    public String getTokenSecret2() {
        return user.getUserInfo().getTokenSecret();
    }
}
