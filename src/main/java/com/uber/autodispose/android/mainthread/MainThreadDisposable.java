/*
 * Runs a subclass's onDispose cleanup at most once, on the Android main thread: it runs directly
 * when already there and is otherwise posted to the main-thread scheduler.
 */
package com.uber.autodispose.android.mainthread;

import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public abstract class MainThreadDisposable implements Disposable {

  private final AtomicBoolean disposed = new AtomicBoolean();

  protected abstract void onDispose();

  @Override
  public final void dispose() {
    // compareAndSet lets only the first dispose call, from any thread, run the cleanup, and
    // isDisposed turns true at once.
    if (disposed.compareAndSet(false, true)) {
      if (MainThreadUtil.isMainThread()) {
        onDispose();
      } else {
        AndroidSchedulers.mainThread()
            .scheduleDirect(this::onDispose);
      }
    }
  }

  @Override
  public final boolean isDisposed() {
    return disposed.get();
  }

}
