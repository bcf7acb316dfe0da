/*
 * Stand-in for the Aliyun VOD upload SDK (not served): a type that the deprecated ComposeEditor
 * names; nothing calls its members.
 */
package com.alibaba.sdk.android.vod.upload.model;

/** The short video's upload details. */
public class SvideoInfo {
}
