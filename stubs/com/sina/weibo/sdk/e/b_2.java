/*
 * Stand-in for the Sina Weibo SDK (not served), under the names its callers use. No Weibo app is
 * had here: authorizing reports an error to the listener and sharing sends nothing.
 */
package com.sina.weibo.sdk.e;

import android.content.Context;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.c;
import com.sina.weibo.sdk.d.a_2;

/** The Weibo client of the app: registered with a(context, authInfo), authorizes with b(listener), shares with a(message, client only). */
public class b_2 {
    public static final int ERROR_NO_CLIENT = -1;

    private AuthInfo authInfo;
    private boolean debug;

    public static b_2 a(Context context) {
        return new b_2();
    }

    public void a(Context context, AuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    public void a(boolean debug) {
        this.debug = debug;
    }

    public void b(c listener) {
        if (listener != null) {
            listener.a(new a_2(ERROR_NO_CLIENT, "Weibo is not available"));
        }
    }

    /** No Weibo client is had here, so nothing is sent. */
    public void a(WeiboMultiMessage message, boolean clientOnly) {
    }
}
