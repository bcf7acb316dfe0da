package com.uber.autodispose.observers;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

/**
 * A disposable single observer that wraps a delegate observer.
 */
public interface ScopedSingleObserver<T> extends SingleObserver<T>, Disposable {

  /**
   * @return the wrapped delegate observer.
   */
  SingleObserver<? super T> delegateObserver();
}
