/*
 * Base for the module loggers. It holds the log handle and cache path that subclass constructors
 * fill in, reports a size of zero when there is no handle, and queues flushes on one shared
 * background thread.
 */
package com.aliyun.cache.log;

import com.alivc.conan.log.AlivcLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaseLogger {
    /**
     * Static and single-threaded, so flushes from every logger instance run one at a time, in the
     * order they were submitted.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    protected AlivcLog log;
    protected String cachePath;
    public long getLogSize() {
       return log == null? 0: log.b();
    }

    public void flush() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Checked when the task runs rather than when it is queued, so a logger built
                // without a handle queues a task that does nothing.
                if (log != null) {
                    log.a(cachePath, "");
                }
            }
        });
    }
}
