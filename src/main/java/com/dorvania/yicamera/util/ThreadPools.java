/*
 * Holds one shared ThreadPoolExecutor created when the class loads and hands work to it through
 * execute or getExecutor. NamedThreadFactory names its threads with a prefix and a running count,
 * such as "CommonThreadPool #1".
 */
package com.dorvania.yicamera.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPools {
    private static final String TAG = "ThreadPoolUtil";

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * With 4 processors the pool keeps up to 5 core threads and grows to 9. Extra threads start
     * only once the 128-slot queue is full, and a task offered when both are full is rejected by
     * the executor's default policy, which throws.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;
    public static final long KEEP_ALIVE_SECONDS = 5;
    private static final TimeUnit KEEP_ALIVE_UNIT = TimeUnit.SECONDS;
    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(CORE_POOL_SIZE,
            MAX_POOL_SIZE, KEEP_ALIVE_SECONDS,
            KEEP_ALIVE_UNIT, new LinkedBlockingQueue<Runnable>(128),
            new NamedThreadFactory("CommonThreadPool"));

    static {
        // Lets core threads end after 5 idle seconds as well, so an idle pool holds no threads.
        ThreadPools.executor.allowCoreThreadTimeOut(true);
    }

    static class NamedThreadFactory implements ThreadFactory {
        private final AtomicInteger counter = new AtomicInteger(1);
        private final String prefix;

        public NamedThreadFactory(final String prefix) {
            this.prefix = prefix;
        }

        @Override
        public Thread newThread(final Runnable r) {
            return new Thread(r, this.prefix + " #" + this.counter.getAndIncrement());
        }
    }

    public static ThreadPoolExecutor getExecutor() {
        return ThreadPools.executor;
    }

    public static void execute(final Runnable command) {
        ThreadPools.executor.execute(command);
    }
}
