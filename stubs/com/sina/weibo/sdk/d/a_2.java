/*
 * Stand-in for the Sina Weibo SDK (not served), under the names its callers use. No Weibo app is
 * had here: authorizing reports an error to the listener and sharing sends nothing.
 */
package com.sina.weibo.sdk.d;

/** An error of the SDK: a code and a message. */
public class a_2 extends Exception {
    public final int code;

    public a_2(int code, String message) {
        super(message);
        this.code = code;
    }
}
