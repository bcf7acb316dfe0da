/*
 * Stand-in for the Aliyun SDK core (not served), under the shrunk names its callers use: the SDK's
 * log switches.
 */
package com.aliyun.sys;

public class AlivcSdkCore {
    public enum AlivcLogLevel {
        AlivcLogClose, AlivcLogDebug
    }

    public enum AlivcDebugLoggerLevel {
        AlivcDLClose(0), AlivcDLAll(1);

        private final int value;

        AlivcDebugLoggerLevel(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private static AlivcLogLevel logLevel = AlivcLogLevel.AlivcLogDebug;
    private static AlivcDebugLoggerLevel debugLoggerLevel = AlivcDebugLoggerLevel.AlivcDLAll;

    public static AlivcLogLevel a() {
        return logLevel;
    }

    public static AlivcDebugLoggerLevel b() {
        return debugLoggerLevel;
    }
}
