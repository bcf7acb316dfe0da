// Stands for the Xiaomi account OAuth SDK's signed account API (a sign-in SDK, not served; a plain
// stand-in): the Xiaomi account server can't be had, so no token is ever accepted.
package com.xiaomi.account.openauth;

import android.content.Context;

public class AuthorizeApi {

    public static String doHttpGet(Context context, String path, long clientId, String accessToken,
                                   String macKey, String macAlgorithm) throws XMAuthericationException {
        throw new XMAuthericationException("no Xiaomi account server: " + path);
    }
}
