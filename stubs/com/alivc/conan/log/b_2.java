/*
 * Stand-in for the Aliyun conan log/crash/event SDK (not served), under the shrunk names its
 * callers use. No log or event upload is had here.
 */
package com.alivc.conan.log;

/** A log's upload listener. */
public interface b_2 {
    void a(AlivcLog log);

    void b(AlivcLog log);

    void a(AlivcLog log, int code);

    void c(AlivcLog log);

    void a(AlivcLog log, String key, String value);

    void a(AlivcLog log, String message);

    void a(AlivcLog log, long size);
}
