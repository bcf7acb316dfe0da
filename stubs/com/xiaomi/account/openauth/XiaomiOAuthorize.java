// Stand-in for the Xiaomi account OAuth SDK (a sign-in service, not served): the sign-in starts the
// SDK's AuthorizeActivity, which answers with the Xiaomi account a test set (none: the sign-in is
// cancelled).
package com.xiaomi.account.openauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class XiaomiOAuthorize {
    static String answerUserId;
    static String answerNick;

    /** The Xiaomi account the next sign-ins give (null: cancelled); only a test's own call sets it. */
    public static void setAnswer(String userId, String nick) {
        answerUserId = userId;
        answerNick = nick;
    }

    public static void startGetAccessToken(Activity activity, long appId, String redirectUri, Bundle options,
            int requestCode) {
        activity.startActivityForResult(new Intent(activity, AuthorizeActivity.class), requestCode);
    }
}
