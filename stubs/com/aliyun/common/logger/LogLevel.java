/*
 * Stand-in for the Aliyun SDK's logger (not served): its levels.
 */
package com.aliyun.common.logger;

public enum LogLevel {
    FULL, NONE
}
