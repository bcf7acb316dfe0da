/*
 * Stand-in for the Aliyun SDK's logger (not served): a tag and its settings (LoggerSettings).
 */
package com.aliyun.common.logger;

public class Logger {
    private final LoggerSettings settings = new LoggerSettings();
    private String tag;

    public void setTag(String tag) {
        this.tag = tag;
    }

    public LoggerSettings getSettings() {
        return settings;
    }
}
