package com.uber.autodispose.observers;

import io.reactivex.FlowableSubscriber;
import io.reactivex.disposables.Disposable;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * A disposable subscriber that wraps a delegate subscriber.
 */
public interface ScopedSubscriber<T> extends Disposable, FlowableSubscriber<T>, Subscription {

  /**
   * @return the wrapped delegate subscriber.
   */
  Subscriber<? super T> delegateSubscriber();
}
