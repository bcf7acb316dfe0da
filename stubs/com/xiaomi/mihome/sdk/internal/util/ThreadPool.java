// Stands for the MiHome SDK's worker pool (part of Xiaomi's MiHome SDK that is not in the tree and
// not served): runs a task off the caller's thread.
package com.xiaomi.mihome.sdk.internal.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "MiHomeSdk-pool");
        thread.setDaemon(true);
        return thread;
    });

    public static void execute(Runnable task) {
        POOL.execute(task);
    }
}
