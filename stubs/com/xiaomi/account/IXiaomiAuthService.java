// Stands for the Xiaomi account app's account service (a sign-in service, not served; a plain
// stand-in): its call.
package com.xiaomi.account;

import android.accounts.Account;
import android.os.Bundle;
import android.os.RemoteException;

public interface IXiaomiAuthService {
    Bundle getMiCloudAccessToken(Account account, Bundle options) throws RemoteException;
}
