// Stands for the Xiaomi account OAuth SDK's entry point (a sign-in SDK, not served; a plain
// stand-in): no Xiaomi account page is had here, so a request for an access token is never answered.
package com.xiaomi.account.openauth;

import android.app.Activity;
import android.os.Bundle;

public class XiaomiOAuthorize {

    public static void startGetAccessToken(Activity activity, long appId, String redirectUri, Bundle options, int requestCode) {
    }
}
