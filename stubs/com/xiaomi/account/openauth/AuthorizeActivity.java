// Stand-in for the Xiaomi account OAuth SDK's sign-in screen (a sign-in service, not served): it
// answers at once with the account a test set, its token and MAC key, else cancels.
package com.xiaomi.account.openauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AuthorizeActivity extends Activity {
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAIL = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (XiaomiOAuthorize.answerUserId == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra("access_token", "token-" + XiaomiOAuthorize.answerUserId);
            data.putExtra("expires_in", "3600");
            data.putExtra("refresh_token", "refresh-" + XiaomiOAuthorize.answerUserId);
            data.putExtra("scope", "1");
            data.putExtra("token_type", "mac");
            data.putExtra("mac_key", "key-" + XiaomiOAuthorize.answerUserId);
            data.putExtra("mac_algorithm", "HmacSha1");
            setResult(RESULT_SUCCESS, data);
        }
        finish();
    }
}
