// Stands for the Xiaomi account SDK's base of a call to the phone's Xiaomi account service (a
// sign-in SDK, not served; a plain stand-in): this phone has no such service, so no call is made.
package com.xiaomi.auth.service.talker;

import android.accounts.Account;
import android.os.Bundle;
import android.os.RemoteException;

abstract class ServiceTalker {

    protected abstract Bundle talkWithServiceV5(Account account, Bundle options, miui.net.IXiaomiAuthService authService) throws RemoteException;

    protected abstract Bundle talkWithServiceV6(Account account, Bundle options, com.xiaomi.account.IXiaomiAuthService authService) throws RemoteException;
}
