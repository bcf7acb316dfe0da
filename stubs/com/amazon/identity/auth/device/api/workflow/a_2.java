package com.amazon.identity.auth.device.api.workflow;

import android.content.Context;

import com.amazon.identity.auth.device.api.authorization.b_2;

/**
 * Stand-in for Login with Amazon's RequestContext (sign-in SDK, not served), under the shrunk names
 * its callers use: a(context) makes one, a(listener) registers the listener of its authorize
 * requests, b() is its onResume. No Amazon sign-in is had here: nothing is ever answered.
 */
public class a_2 {
    private final Context context;
    private b_2 listener;

    private a_2(Context context) {
        this.context = context;
    }

    public static a_2 a(Context context) {
        return new a_2(context);
    }

    public void a(b_2 listener) {
        this.listener = listener;
    }

    public void b() {
    }
}
