/*
 * Holds a logger's configuration, with fluent setters that return this for chaining. Defaults are
 * method count 2, enabled, thread offset 0, level FULL and no printer; getPrinter installs an
 * AndroidLogPrinter on its first call if none was set. The deprecated Legacy setters write the
 * same fields as their current counterparts.
 */
package com.aliyun.common.logger;

public final class LoggerSettings {
    private int methodCount = 2;
    private boolean enabled = true;
    private int threadOffset = 0;
    private LogLevel logLevel = LogLevel.FULL;
    private LogPrinter printer;

    /**
     * Nothing here sets enabled back to true, so a disabled instance stays disabled.
     */
    public LoggerSettings disable() {
        this.enabled = false;
        return this;
    }

    @Deprecated
    public LoggerSettings setMethodCountLegacy(int methodCount) {
        return setMethodCount(methodCount);
    }


    @Deprecated
    public LoggerSettings setLogLevelLegacy(LogLevel loglevel) {
        this.logLevel = loglevel;
        return this;
    }

    public LoggerSettings setPrinter(LogPrinter printer) {
        this.printer = printer;
        return this;
    }


    public int getMethodCount() {
        return this.methodCount;
    }

    public LoggerSettings setMethodCount(int methodCount) {
        // Negative counts clamp to 0, so -3 is stored as 0 while 5 stays 5; setMethodCountLegacy
        // gets the same clamp by delegating here.
        this.methodCount = methodCount < 0 ? 0 : methodCount;
        return this;
    }

    public LoggerSettings setLogLevel(LogLevel loglevel) {
        this.logLevel = loglevel;
        return this;
    }

    @Deprecated
    public LoggerSettings setThreadOffsetLegacy(int threadOffset) {
        this.threadOffset = threadOffset;
        return this;
    }

    public boolean isEnabled() {
        return this.enabled;
    }


    public LogLevel getLogLevel() {
        return logLevel;
    }

    public LoggerSettings setThreadOffset(int threadOffset) {
        this.threadOffset = threadOffset;
        return this;
    }

    public int getThreadOffset() {
        return this.threadOffset;
    }

    public LogPrinter getPrinter() {
        if (printer == null) {
            printer = new AndroidLogPrinter();
        }
        return printer;
    }
}
