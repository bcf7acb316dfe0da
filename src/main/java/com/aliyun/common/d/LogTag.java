/*
 * Defines one shared constant, LOG_TAG, for use as a log tag.
 */
package com.aliyun.common.d;

public class LogTag {
    public static final String LOG_TAG = "AliYunLog";
}
