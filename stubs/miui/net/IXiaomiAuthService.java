// Stands for the MIUI system's Xiaomi account service, older version (a sign-in service, not
// served; a plain stand-in): its calls.
package miui.net;

import android.accounts.Account;
import android.os.Bundle;
import android.os.RemoteException;

public interface IXiaomiAuthService {
    void invalidateAccessToken(Account account, Bundle options) throws RemoteException;

    Bundle getMiCloudAccessToken(Account account, Bundle options) throws RemoteException;
}
