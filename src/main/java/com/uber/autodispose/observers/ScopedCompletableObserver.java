package com.uber.autodispose.observers;

import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;

/**
 * A disposable completable observer that wraps a delegate observer.
 */
public interface ScopedCompletableObserver extends CompletableObserver, Disposable {

  /**
   * @return the wrapped delegate observer.
   */
  CompletableObserver delegateObserver();
}
