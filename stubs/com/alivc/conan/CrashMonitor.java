/*
 * Stand-in for the Aliyun conan log/crash/event SDK (not served), under the shrunk names its
 * callers use. No log or event upload is had here.
 */
package com.alivc.conan;

/** Base of the SDK's crash handlers. */
public abstract class CrashMonitor {
}
