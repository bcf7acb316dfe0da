// Stands for Huawei's task library Task (not served by the registry): the result of work done in the
// background, handed to the listeners added with a(...) on the main thread.
package com.huawei.a.a;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

public class f<T> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private i<T> onSuccess;
    private h onFailure;
    private boolean done;
    private T result;
    private Exception error;

    /** Runs the work on a background thread. */
    public static <T> f<T> call(final Callable<T> work) {
        final f<T> task = new f<>();
        new Thread(() -> {
            try {
                task.finish(work.call(), null);
            } catch (Exception e) {
                task.finish(null, e);
            }
        }, "hms-task").start();
        return task;
    }

    private synchronized void finish(T value, Exception e) {
        done = true;
        result = value;
        error = e;
        deliver();
    }

    private synchronized void deliver() {
        if (!done) {
            return;
        }
        if (error == null && onSuccess != null) {
            final i<T> listener = onSuccess;
            final T value = result;
            onSuccess = null;
            mainHandler.post(() -> listener.a(value));
        } else if (error != null && onFailure != null) {
            final h listener = onFailure;
            final Exception e = error;
            onFailure = null;
            mainHandler.post(() -> listener.a(e));
        }
    }

    public synchronized f<T> a(i<T> listener) {
        onSuccess = listener;
        deliver();
        return this;
    }

    public synchronized f<T> a(h listener) {
        onFailure = listener;
        deliver();
        return this;
    }
}
