/*
 * Stand-in for the Sina Weibo SDK (not served), under the names its callers use. No Weibo app is
 * had here: authorizing reports an error to the listener and sharing sends nothing.
 */
package com.sina.weibo.sdk.auth;

/** An access token given by authorizing. */
public class b_2 {
    public final String token;

    public b_2(String token) {
        this.token = token;
    }
}
