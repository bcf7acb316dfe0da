/*
 * Adapts an RxJava Observer to a two-method callback. Each emitted value goes to onSuccess, and
 * every error reaches onFailure as an OkHttpException. Subscription and completion events are
 * ignored.
 */
package com.dorvania.yicamera.http.okhttp;

import com.syvolin.base.http.okhttp.exception.OkHttpException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class HttpObserver<T> implements Observer<T> {

    public abstract void onSuccess(T t);

    public abstract void onFailure(OkHttpException okHttpException);

    @Override
    public void onError(Throwable e) {
        if (e instanceof OkHttpException) {
            onFailure((OkHttpException) e);
        } else {
            // Any other throwable is wrapped with code 0 and its own message, which may be null.
            onFailure(new OkHttpException(0, e.getMessage()));
        }
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T value) {
        onSuccess(value);
    }

    @Override
    public void onComplete() {
    }
}
