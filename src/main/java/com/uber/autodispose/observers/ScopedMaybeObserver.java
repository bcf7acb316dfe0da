package com.uber.autodispose.observers;

import io.reactivex.MaybeObserver;
import io.reactivex.disposables.Disposable;

/**
 * A disposable maybe observer that wraps a delegate observer.
 */
public interface ScopedMaybeObserver<T> extends Disposable, MaybeObserver<T> {

  /**
   * @return the wrapped delegate observer.
   */
  MaybeObserver<? super T> delegateObserver();
}
