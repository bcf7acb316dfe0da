/*
 * Declares a logging API: per-level methods taking a message plus varargs, JSON, XML and throwable
 * helpers, clear, settings access, and withTag for a variant with a tag and a method-count offset.
 */
package com.aliyun.common.logger;

public interface Logger2 {

    LoggerSettings getSettings();

    Logger2 withTag(String tag,int methodCountOffset);

    void d(String debug, Object... args);

    void e(String error, Object... args);

    void w(String warn, Object... args);

    void i(String info, Object... args);

    void v(String verbose, Object... args);

    void wtf(String what, Object... args);

    void json(String json);

    void xml(String xml);

    void clear();

    void t(Throwable throwable);

    void t(Throwable throwable,String message,Object... args);
}
