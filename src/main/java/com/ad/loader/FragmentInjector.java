/*
 * A lazily created shared instance owns a single-thread scheduled executor whose threads run at
 * background priority. scheduleReport uses it to send a reporter's aggregated response data ten
 * seconds later.
 */
package com.ad.loader;

import com.ad.report.AdEventReporter;
import com.ad.util.AdLog;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class FragmentInjector {
    public ScheduledExecutorService executor;
    public static FragmentInjector instance;

    public FragmentInjector() {
        executor = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
            @Override
            public Thread newThread(final Runnable r) {
                return new Thread(r) {
                    @Override
                    public void run() {
                        // Set inside run so the priority applies to the worker thread itself, not
                        // to the thread that creates it.
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                        super.run();
                    }

                };
            }
        });
    }

    public static FragmentInjector getInstance() {
        if (instance == null) {
            instance = new FragmentInjector();
        }
        return instance;
    }

    public void scheduleReport(final AdEventReporter reporter) {
        // 10秒后上报已有的数据
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                // A null reporter is skipped, but the log line is still written.
                if (reporter != null) {
                    reporter.reportAdResponseAggregate();
                }
                AdLog.debug("超时时间      超时后上传");
            }
        }, 10 * 1000, TimeUnit.MILLISECONDS);
    }
}
