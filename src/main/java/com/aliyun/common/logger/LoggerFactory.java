/*
 * Builds a Logger with the given tag, a method count of 3, and level FULL when debugEnabled is
 * true, otherwise NONE.
 */
package com.aliyun.common.logger;

public class LoggerFactory {

    public static Logger create(String tag,boolean debugEnabled){
        Logger logger = new Logger();
        logger.setTag(tag);
        LogLevel logLevel = debugEnabled?LogLevel.FULL:LogLevel.NONE;
        logger.getSettings().setMethodCount(3).setLogLevel(logLevel);
        return logger;
    }

}
