/*
 * Stand-in for the Sina Weibo SDK (not served), under the names its callers use. No Weibo app is
 * had here: authorizing reports an error to the listener and sharing sends nothing.
 */
package com.sina.weibo.sdk.api;

/** What is shared to Weibo. */
public class WeiboMultiMessage {
    public ImageObject imageObject;
}
