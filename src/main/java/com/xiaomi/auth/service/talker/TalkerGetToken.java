/*
 * Fetches a cloud access token for an account through one of two auth service interfaces. The V5
 * path first calls invalidateAccessToken and then requests a token. The V6 path requests one
 * directly.
 */
package com.xiaomi.auth.service.talker;

import android.accounts.Account;
import android.os.Bundle;
import android.os.RemoteException;

import miui.net.IXiaomiAuthService;

class TalkerGetToken extends ServiceTalker {
    TalkerGetToken() {
    }

    protected Bundle talkWithServiceV5(Account account, Bundle options, IXiaomiAuthService authService) throws RemoteException {
        authService.invalidateAccessToken(account, options);
        return authService.getMiCloudAccessToken(account, options);
    }

    protected Bundle talkWithServiceV6(Account account, Bundle options, com.xiaomi.account.IXiaomiAuthService authService) throws RemoteException {
        return authService.getMiCloudAccessToken(account, options);
    }
}
