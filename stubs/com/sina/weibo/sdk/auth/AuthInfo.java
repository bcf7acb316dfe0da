/*
 * Stand-in for the Sina Weibo SDK (not served), under the names its callers use. No Weibo app is
 * had here: authorizing reports an error to the listener and sharing sends nothing.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

/** The app's Weibo key, redirect address and asked-for scope. */
public class AuthInfo {
    public final String appKey;
    public final String redirectUrl;
    public final String scope;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }
}
