package com.uber.autodispose.observers;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * A disposable observer that wraps a delegate observer.
 */
public interface ScopedObserver<T> extends Observer<T>, Disposable {

  /**
   * @return the wrapped delegate observer.
   */
  Observer<? super T> delegateObserver();
}
