/*
 * Stand-in for the Sina Weibo SDK (not served), under the names its callers use. No Weibo app is
 * had here: authorizing reports an error to the listener and sharing sends nothing.
 */
package com.sina.weibo.sdk.auth;

import com.sina.weibo.sdk.d.a_2;

/** Told how authorizing ended: a(token) done, a() cancelled, a(error) failed. */
public interface c {
    void a(b_2 token);

    void a();

    void a(a_2 error);
}
