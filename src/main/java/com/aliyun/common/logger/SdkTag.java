/*
 * Defines one public string constant, TAG, for shared use.
 */
package com.aliyun.common.logger;

public class SdkTag {
    public static final String TAG = "AliyunVideoSDK";
}
