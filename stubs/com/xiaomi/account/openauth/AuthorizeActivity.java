// Stands for the Xiaomi account OAuth SDK's authorization page (a sign-in SDK, not served; a plain
// stand-in): only the result codes it ends with are used by the app.
package com.xiaomi.account.openauth;

import android.app.Activity;

public class AuthorizeActivity {
    public static final int RESULT_SUCCESS = Activity.RESULT_FIRST_USER;
    public static final int RESULT_FAIL = Activity.RESULT_FIRST_USER + 1;
}
