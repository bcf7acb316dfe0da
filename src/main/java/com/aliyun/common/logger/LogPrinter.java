/*
 * Defines the output sink that LoggerSettings supplies: one method per log level, each taking a
 * tag and a message.
 */
package com.aliyun.common.logger;

/**
 * 日志打印接口
 *
 */
public interface LogPrinter {

    void debug(String tag, String message);

    void error(String tag, String message);

    void warn(String tag, String message);

    void info(String tag, String message);

    void verbose(String tag, String message);

    void wtf(String tag, String message);
}
